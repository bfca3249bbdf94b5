/* Stand-in for the extension host API type SampleData: only the members this project calls, written from its callers. */
package org.mule.sdk.api.annotation.data.sample;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SampleData {
  Class<? extends org.mule.sdk.api.data.sample.SampleDataProvider> value();
}
