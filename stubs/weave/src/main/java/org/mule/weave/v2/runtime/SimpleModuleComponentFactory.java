/*
 * Stand-in for the DataWeave runtime: module components over one resource resolver (the class
 * loader one by default).
 */
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.sdk.ClassLoaderWeaveResourceResolver;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

public class SimpleModuleComponentFactory implements ModuleComponentsFactory {

  private final WeaveResourceResolver resolver;

  public SimpleModuleComponentFactory(WeaveResourceResolver resolver) {
    this.resolver = resolver;
  }

  public static SimpleModuleComponentFactory apply() {
    return new SimpleModuleComponentFactory(ClassLoaderWeaveResourceResolver.apply());
  }

  public static SimpleModuleComponentFactory apply(WeaveResourceResolver resolver) {
    return new SimpleModuleComponentFactory(resolver);
  }

  @Override
  public WeaveResourceResolver resourceResolver() {
    return resolver;
  }
}
