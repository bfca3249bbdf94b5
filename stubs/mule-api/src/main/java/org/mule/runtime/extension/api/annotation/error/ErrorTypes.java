/* Stand-in for the extension host API type ErrorTypes: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.annotation.error;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ErrorTypes {
  Class<? extends org.mule.runtime.extension.api.error.ErrorTypeDefinition> value();
}
