/* Stand-in for the extension host API type Host: only the members this project calls, written from its callers. */
package org.mule.sdk.api.annotation.semantics.connectivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Host {
}
