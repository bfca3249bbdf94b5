/*
 * Stand-in for the DataWeave runtime: supplies what the engine needs to find modules.
 */
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.sdk.WeaveResourceResolver;

public interface ModuleComponentsFactory {

  WeaveResourceResolver resourceResolver();
}
