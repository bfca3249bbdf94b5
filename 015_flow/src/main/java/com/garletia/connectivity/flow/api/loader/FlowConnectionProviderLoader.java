/*
 * Adapts the generic connection-provider loader to flow connectors. It hands the test-connection
 * loader to the base class, and createBuilder gives the base class a
 * FlowConnectionProviderModel.Builder to configure.
 */
package com.garletia.connectivity.flow.api.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectionProviderLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

public class FlowConnectionProviderLoader extends
    ConnectionProviderLoader<FlowConnectionProviderModel, FlowConnectionProviderModel.Builder> {

  public FlowConnectionProviderLoader(
                                      ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader) {
    super(testConnectionLoader);
  }

  @Override
  public FlowConnectionProviderModel.Builder createBuilder() {
    // A new builder on every call, so no state carries over between loaded providers.
    return new FlowConnectionProviderModel.Builder();
  }

}
