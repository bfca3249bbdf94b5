/* Stand-in for the extension host API type OfValues: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.annotation.values;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface OfValues {
  Class<?> value();
}
