/*
 * Stand-in for the DataWeave runtime: module components that look modules up on the class path
 * of the thread that asks (ClassLoaderWeaveResourceResolver reads the context class loader on
 * each lookup).
 */
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.sdk.ClassLoaderWeaveResourceResolver;
import org.mule.weave.v2.sdk.WeaveResourceResolver;

public class DynamicModuleComponentFactory implements ModuleComponentsFactory {

  private final WeaveResourceResolver resolver = ClassLoaderWeaveResourceResolver.apply();

  public static DynamicModuleComponentFactory apply() {
    return new DynamicModuleComponentFactory();
  }

  @Override
  public WeaveResourceResolver resourceResolver() {
    return resolver;
  }
}
