/* Stand-in for the extension host API type OutputResolver: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.annotation.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface OutputResolver {
  Class<?> output() default Void.class;
  Class<?> attributes() default Void.class;
}
