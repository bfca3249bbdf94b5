package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.api.DWModuleComponentsFactory;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.runtime.api.DWScriptingEngineBuilder;

/**
 * Loads a connector written in DataWeave: the DataWeave engine gives the type and the value of
 * the connector variable, and the language's {@link ConnectorLoader} turns them into a model.
 *
 * @param <M> the connector model of the language
 * @param <B> its builder
 */
public class LanguageModelLoader<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>> {

  private final DWScriptingEngine engine;
  private final ConnectorLoader<M, B, DataWeaveObjectReference> connectorLoader;
  private final NameIdentifier connectorElement;

  /**
   * @param connectorElement the annotation that marks the connector variable of a module
   */
  public LanguageModelLoader(DWScriptingEngine engine, ConnectorLoader<M, B, DataWeaveObjectReference> connectorLoader,
                             NameIdentifier connectorElement) {
    this.engine = engine;
    this.connectorLoader = connectorLoader;
    this.connectorElement = connectorElement;
  }

  public LanguageModelLoader(DWScriptingEngine engine, ConnectorLoader<M, B, DataWeaveObjectReference> connectorLoader,
                             String connectorElement) {
    this(engine, connectorLoader, NameIdentifier.fromFQN(connectorElement));
  }

  /**
   * Loads the connector held by a variable, named {@code module::variable} (e.g.
   * {@code connectors::twilio::Connector::connector}).
   */
  public M loadConnector(String reference) {
    return loadConnector(reference, null);
  }

  public M loadConnector(String reference, @Nullable Object extraData) {
    DataWeaveObjectReference connector = read(engine, reference);
    return connectorLoader.loadModel(connector, NameIdentifier.fromFQN(reference).localName(), extraData);
  }

  /**
   * Reads the type and the value of the variable named {@code module::variable} through the
   * engine. The value must be an object.
   */
  public static DataWeaveObjectReference read(DWScriptingEngine engine, String reference) {
    NameIdentifier identifier = NameIdentifier.fromFQN(reference);
    if (identifier.parent().isEmpty()) {
      throw new IllegalArgumentException("A reference must be of the form module::variable, but got: " + reference);
    }
    String script = "%dw 2.0\nimport * from " + identifier.parent().get() + "\n---\n" + identifier.localName();
    DWType type = engine.inferDWTypeOf(script)
        .orElseThrow(() -> new InvalidConnectorException("The type of '" + reference + "' could not be inferred.", null));
    Object value = engine.compileDWScript(script)
        .writeDWResult(DWScriptingBindings.builder().build(), ServiceManager.apply(), "application/java")
        .getContent();
    if (!(value instanceof Map<?, ?> objectValue)) {
      throw new InvalidConnectorException("Invalid connector type. Expected Object but " + type.getBaseType() + " found", type.getLocation());
    }
    return new DataWeaveObjectReference(reference, type, objectValue);
  }

  /**
   * The names of the variables of the module that carry the annotation, found while the engine
   * parses the module. The module is looked up where the given engine looks modules up.
   */
  public static List<String> discover(DWScriptingEngine engine, String module, NameIdentifier annotation) {
    ConnectorDiscoveryAnnotationProcessor discovery = new ConnectorDiscoveryAnnotationProcessor(annotation.localName());
    parse(engine, module, annotation, discovery);
    return discovery.getConnectorVariableNames();
  }

  /**
   * Parses the module, looked up where the given engine looks modules up, with the processor run on each node that
   * carries the annotation.
   */
  public static void parse(DWScriptingEngine engine, String module, NameIdentifier annotation, DWAnnotationProcessor processor) {
    DWScriptingEngineBuilder builder = DWScriptingEngine.builder().withAnnotationProcessor(annotation.name(), processor);
    if (engine instanceof DataWeaveScriptingEngine dataWeaveScriptingEngine) {
      builder.withDWModuleComponentsFactory(DWModuleComponentsFactory.createSimpleDWModuleComponentsFactoryBuilder()
                                                .withWeaveResourceResolver(dataWeaveScriptingEngine.moduleComponentsFactory().resourceResolver())
                                                .build());
    }
    builder.build().compileDWScript("%dw 2.0\nimport * from " + module + "\n---\nnull");
  }

  /**
   * Loads the one connector of a module: the variable carrying the connector element annotation.
   */
  public M loadModule(String module) {
    return loadModule(module, null);
  }

  public M loadModule(String module, @Nullable Object extraData) {
    List<String> connectors = discover(engine, module, connectorElement);
    if (connectors.size() != 1) {
      throw new InvalidConnectorException("Expected one variable annotated with @" + connectorElement.localName() + " in module " + module
          + " but found " + connectors, null);
    }
    return loadConnector(module + "::" + connectors.get(0), extraData);
  }
}
