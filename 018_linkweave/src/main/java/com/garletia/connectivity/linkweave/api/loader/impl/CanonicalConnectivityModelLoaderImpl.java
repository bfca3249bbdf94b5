package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.loader.CanonicalConnectivityModelLoader;
import com.garletia.connectivity.linkweave.api.loader.ConnectionProviderLoader;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Reads the variables of the modules annotated as connections, operations and connection tests
 * (the {@code ConnectionElement}, {@code OperationElement} and {@code TestConnectionElement}
 * annotations of the connectivity metadata module) through the DataWeave engine and loads them.
 * A model has at most one connection test.
 */
public class CanonicalConnectivityModelLoaderImpl implements CanonicalConnectivityModelLoader {

  private static final String METADATA = "com::mulesoft::connectivity::Metadata::";

  private final DWScriptingEngine engine = DWScriptingEngine.builder().build();
  private final TestConnectionLoaderImpl testConnectionLoader = new TestConnectionLoaderImpl();
  private final OperationLoaderImpl operationLoader = new OperationLoaderImpl();
  private final ConnectionProviderLoader<ConnectionProviderModel, ConnectionProviderModel.Builder> connectionLoader =
      new ConnectionProviderLoader<>(testConnectionLoader) {
        @Override
        protected ConnectionProviderModel.Builder createBuilder() {
          return new ConnectionProviderModel.Builder();
        }
      };

  @Override
  public CanonicalConnectivityModel load(List<String> modules) {
    List<ConnectionProviderModel> connections = new ArrayList<>();
    List<OperationModel> operations = new ArrayList<>();
    List<TestConnectionModel> tests = new ArrayList<>();
    for (String module : modules) {
      for (String name : annotated(module, "ConnectionElement")) {
        connections.add(connectionLoader.loadModel(LanguageModelLoader.read(engine, module + "::" + name), name));
      }
      for (String name : annotated(module, "OperationElement")) {
        operations.add(operationLoader.loadModel(LanguageModelLoader.read(engine, module + "::" + name), name));
      }
      for (String name : annotated(module, "TestConnectionElement")) {
        tests.add(testConnectionLoader.loadModel(LanguageModelLoader.read(engine, module + "::" + name), name));
      }
    }
    if (tests.size() > 1) {
      throw new InvalidConnectorException("Expected at most one connection test in " + modules + " but found " + tests.size(), null);
    }
    return new CanonicalConnectivityModel(connections, operations, tests.isEmpty() ? null : tests.get(0));
  }

  private List<String> annotated(String module, String element) {
    return LanguageModelLoader.discover(engine, module, NameIdentifier.fromFQN(METADATA + element));
  }
}
