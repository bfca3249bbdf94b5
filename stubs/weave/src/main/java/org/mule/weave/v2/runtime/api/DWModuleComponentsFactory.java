/*
 * Stand-in for the DataWeave runtime API: what the engine needs to find modules.
 */
package org.mule.weave.v2.runtime.api;

import org.mule.weave.v2.sdk.ClassLoaderWeaveResourceResolver;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

public class DWModuleComponentsFactory {

  private final WeaveResourceResolver weaveResourceResolver;

  private DWModuleComponentsFactory(WeaveResourceResolver weaveResourceResolver) {
    this.weaveResourceResolver = weaveResourceResolver;
  }

  public WeaveResourceResolver getWeaveResourceResolver() {
    return weaveResourceResolver;
  }

  public static Builder createSimpleDWModuleComponentsFactoryBuilder() {
    return new Builder();
  }

  public static class Builder {

    private WeaveResourceResolver resolver = ClassLoaderWeaveResourceResolver.apply();

    public Builder withWeaveResourceResolver(WeaveResourceResolver resolver) {
      this.resolver = resolver;
      return this;
    }

    public DWModuleComponentsFactory build() {
      return new DWModuleComponentsFactory(resolver);
    }
  }
}
