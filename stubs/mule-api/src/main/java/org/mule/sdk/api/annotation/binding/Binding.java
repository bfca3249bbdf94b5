/* Stand-in for the extension host API type Binding: only the members this project calls, written from its callers. */
package org.mule.sdk.api.annotation.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface Binding {
  String actingParameter();

  String extractionExpression();
}
