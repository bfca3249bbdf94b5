/*
 * Sets up a LanguageModelLoader with a DataWeave scripting engine and a connector loader that only
 * reads the "name" property. It then checks that loading a connector or a module by qualified name
 * fails with NoDataWeaveEngineException.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

/**
 * Loading a connector goes to the DataWeave engine for the connector's type and value; the
 * stand-in engine refuses with its message.
 */
class LanguageModelLoaderTest {

  /**
   * The last argument names the element type the loader expects connectors to have.
   */
  private final LanguageModelLoader<TestConnector, TestConnector.Builder> loader =
      new LanguageModelLoader<>(new DataWeaveScriptingEngine(), new ConnectorLoader<TestConnector, TestConnector.Builder, DataWeaveObjectReference>() {
        @Override
        protected TestConnector.Builder createBuilder() {
          return new TestConnector.Builder();
        }

        @Override
        protected TestConnector.Builder configureBuilder(TestConnector.Builder builder, DataWeaveObjectReference reference, @Nullable String name) {
          return builder.withName(reference.requireProperty("name").asString());
        }
      }, "com::example::Metadata::ConnectorElement");

  @Test
  void loadingAConnectorReachesTheEngine() {
    // A fully qualified connector name gets as far as the engine, whose message starts with the
    // fixed prefix.
    NoDataWeaveEngineException e = assertThrows(NoDataWeaveEngineException.class, () -> loader.loadConnector("com::example::Connector::connector"));
    assertTrue(e.getMessage().startsWith("No DataWeave engine is present: "), e.getMessage());
    assertThrows(NoDataWeaveEngineException.class, () -> loader.loadModule("com::example::Connector"));
    // A name with no module path fails with IllegalArgumentException, not the engine exception.
    assertThrows(IllegalArgumentException.class, () -> loader.loadConnector("connector"));
  }

  static class TestConnector extends ConnectorModel {

    TestConnector(String name) {
      // Only the name is set; the other constructor arguments are null.
      super(null, name, null, null);
    }

    static class Builder extends ConnectorModel.Builder<TestConnector, Builder> {

      @Override
      protected Builder getThis() {
        // Returning this as the concrete Builder keeps chained calls such as withName typed as
        // this builder.
        return this;
      }

      @Override
      protected TestConnector createInstance() {
        return new TestConnector(name);
      }
    }
  }
}
