/* Stand-in for the extension host API type OAuthParameter: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface OAuthParameter {
  String requestAlias() default "";
}
