package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.loader.CanonicalConnectivityModelLoader;
import com.garletia.connectivity.linkweave.api.loader.ConnectionProviderLoader;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.loader.ReferencesAnnotationProcessor;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.api.tooling.annotation.DWAbstractParsingAnnotationProcessor;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationContext;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.internal.DefaultDWAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ParsingPhaseAnnotationContext;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Reads the elements of the modules annotated as connections, operations and connection tests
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
      for (String reference : annotated(module, "ConnectionElement")) {
        connections.add(connectionLoader.loadModel(LanguageModelLoader.read(engine, reference), name(reference)));
      }
      for (String reference : annotated(module, "OperationElement")) {
        operations.add(operationLoader.loadModel(LanguageModelLoader.read(engine, reference), name(reference)));
      }
      for (String reference : annotated(module, "TestConnectionElement")) {
        tests.add(testConnectionLoader.loadModel(LanguageModelLoader.read(engine, reference), name(reference)));
      }
    }
    if (tests.size() > 1) {
      throw new InvalidConnectorException("Expected at most one connection test in " + modules + " but found " + tests.size(), null);
    }
    return new CanonicalConnectivityModel(connections, operations, tests.isEmpty() ? null : tests.get(0));
  }

  /**
   * The references of the module's elements that carry the annotation: {@code module::var} for an annotated var,
   * {@code module::var.key.key} for an object or call inside one (as {@code connections.basic} or
   * {@code operations."/stations".get} of the generated modules). The engine parses the module and hands each
   * annotated node, as the parser's node with the parsing phase's context, to a {@link ReferencesAnnotationProcessor}.
   */
  private List<String> annotated(String module, String element) {
    ReferencesAnnotationProcessor references = new ReferencesAnnotationProcessor();
    LanguageModelLoader.parse(engine, module, NameIdentifier.fromFQN(METADATA + element), new DWAbstractParsingAnnotationProcessor() {
      @Override
      public void run(DWAstNode annotatedNode, DWAstNode annotation, DWAnnotationContext context) {
        references.run(((DefaultDWAstNode) annotatedNode).node(), (AnnotationNode) ((DefaultDWAstNode) annotation).node(),
                       (ParsingPhaseAnnotationContext) context);
      }
    });
    return references.getReferences();
  }

  /** The last key of a reference, unquoted: the name of the element (a connection's key). */
  private static String name(String reference) {
    List<String> parts = CodeSourceLocation.from(reference).getVariableParts();
    return parts.get(parts.size() - 1).replace("\"", "");
  }
}
