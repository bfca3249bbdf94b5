/*
 * Parses an API specification with AMF, using a dialect loaded from the classpath, and turns it
 * into DataWeave modules through a CodegenEngine. Instances come only from fromContents, because
 * the constructor is private. That method first parses the dialect, then the spec, then transforms
 * the result with the editing pipeline. The queue and generate methods add translation tasks for
 * operations, endpoints, declared types and connections to the one engine. getModules returns the
 * modules that engine holds.
 */
package com.garletia.connectivity.codegen.api.ccm;

import amf.aml.client.platform.AMLConfiguration;
import amf.aml.client.platform.model.document.Dialect;
import amf.apicontract.client.platform.AMFBaseUnitClient;
import amf.apicontract.client.platform.AMFConfiguration;
import amf.apicontract.client.platform.APIConfiguration;
import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.common.transform.PipelineId;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.model.domain.Shape;
import amf.core.client.platform.resource.ClasspathResourceLoader;

import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.internal.CodegenEngine;
import com.garletia.connectivity.codegen.internal.ccm.config.SimpleTranslatorConfig;
import com.garletia.connectivity.codegen.internal.ccm.tasks.FindTestConnectionEndpointTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateConnectionTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateOAuth2ConnectionTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateOperationTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateOperationTypeTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateShapeTask;
import com.garletia.connectivity.codegen.internal.ccm.tasks.TranslateTestConnectionTask;
import com.garletia.connectivity.codegen.internal.contexts.ApiContextImpl;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.mule.weave.v2.parser.ast.module.ModuleNode;

public class SpecTranslator {

  /**
   * Source of the declared types read by queueType and queueAllTypes.
   */
  private final Document document;
  /**
   * The WebApi the document encodes; every endpoint and operation lookup starts here.
   */
  private final WebApi api;
  private final CodegenEngine engine;

  /**
   * The cast to WebApi throws ClassCastException if the document encodes anything else. The
   * context given to the engine carries both the document and the translator config.
   */
  private SpecTranslator(Document document, CcmTranslatorConfig translatorConfig) {
    this.document = document;
    this.api = (WebApi) document.encodes();

    final var codegenContext = new CodegenContext();
    codegenContext.addContext(new ApiContextImpl(document));
    codegenContext.addConfiguration(translatorConfig);
    engine = new CodegenEngine(codegenContext);
  }

  /**
   * Returns a CompletableFuture with a Spec Translator.
   *
   * @param contents contents of the specification.
   * @return A new SpecTranslator.
   */
  public static CompletableFuture<SpecTranslator> fromContents(String contents,
      CcmTranslatorConfig translatorConfig) {
    // The classpath resource loader is what lets the absolute dialect path below resolve from
    // inside the jar.
    final var config = AMLConfiguration.predefined().withResourceLoader(new ClasspathResourceLoader());
    final var client = config.baseUnitClient();
    // The spec parse is chained after the dialect parse so the dialect is known before the content
    // is read; a failure in either step completes the returned future exceptionally.
    return client.parseDialect("/com/garletia/connectivity/codegen/api/ccm/linkweave_dialect.yaml")
        .thenComposeAsync(dialectResult -> {
          final Dialect dialect = dialectResult.dialect();

          final AMFBaseUnitClient unitClient = APIConfiguration.API()
              .withDialect(dialect)
              .baseUnitClient();
          return unitClient.parseContent(contents)
              .thenApply(result -> {
                // A second configuration is built from the spec type AMF detected, so the
                // transform uses the pipeline for that spec type rather than a generic one.
                final AMFConfiguration specConf = APIConfiguration.fromSpec(result.sourceSpec()).withDialect(dialect);
                final AMFBaseUnitClient specClient = specConf.baseUnitClient();
                // If the transformed unit is not a Document, the cast fails inside thenApply and
                // the future completes exceptionally instead of throwing here.
                final BaseUnit base = specClient.transform(result.baseUnit(), PipelineId.Editing()).baseUnit();
                return new SpecTranslator((Document) base, translatorConfig);
              });
        });
  }

  public static CompletableFuture<SpecTranslator> fromContents(String contents) {
    // Uses SimpleTranslatorConfig for callers that have no config of their own.
    return fromContents(contents, new SimpleTranslatorConfig());
  }

  /**
   * Adds tasks to generate all the operations found in the API specification.
   */
  public void queueAllOperations() {
    api.endPoints().forEach(this::queueAllOperations);
  }

  private void queueAllOperations(EndPoint endpoint) {
    endpoint.operations().forEach(operation -> addOperation(endpoint, operation));
  }

  /**
   * Adds the tasks to generate the types and the operation module of the
   * specified operation.
   *
   * @param method       The method of the operation to enqueue.
   * @param endpointPath The endpoint path of the operation to enqueue.
   */
  public void queueOperation(String method, String endpointPath) {
    // The path must match exactly and is case-sensitive, while the method match ignores case. For
    // example, ("get", "/users") queues GET on "/users" but nothing on "/Users". No match adds no
    // tasks and raises no error.
    api.endPoints().stream().filter(endpoint -> endpointPath.equals(endpoint.path().value()))
        .forEach(endpoint -> endpoint.operations().stream()
            .filter(operation -> operation.method().value().equalsIgnoreCase(method))
            .forEach(operation -> addOperation(endpoint, operation)));
  }

  /**
   * Each operation gets two tasks: one for its types and one for its operation module.
   */
  private void addOperation(EndPoint endpoint, Operation operation) {
    this.engine.addTask(new TranslateOperationTypeTask(endpoint, operation));
    this.engine.addTask(new TranslateOperationTask(endpoint, operation));
  }

  /**
   * Adds tasks to generate all operations from the specified endpoint.
   *
   * @param endpointPath The path of the endpoint to enqueue.
   */
  public void queueEndpoint(String endpointPath) {
    // Matches paths exactly, so an unknown path silently queues nothing.
    api.endPoints().stream().filter(endpoint -> endpointPath.equals(endpoint.path().value()))
        .forEach(this::queueAllOperations);
  }

  public void queueType(String typeName) {
    // Shapes without a name are skipped; if several declared shapes share the name, each one gets
    // its own task.
    document.declares().stream()
        .filter(Shape.class::isInstance)
        .map(Shape.class::cast)
        .filter(v -> v.name() != null && typeName.equals(v.name().value()))
        .map(TranslateShapeTask::new)
        .forEach(this.engine::addTask);
  }

  /**
   * Adds tasks to generate all the types declared in the API specification.
   */
  public void queueAllTypes() {
    // Unlike queueType, this also queues declared shapes that have no name.
    document.declares().stream()
        .filter(Shape.class::isInstance)
        .map(Shape.class::cast)
        .map(TranslateShapeTask::new)
        .forEach(this.engine::addTask);
  }

  /**
   * Adds all the necessary tasks to generate the test connection and the
   * connections.
   */
  public void generateConnection() {
    // The test connection goes through engine.getTaskResult rather than addTask, and is handled
    // before the connection tasks are queued.
    generateTestConnection();
    generateConnections();
  }

  /**
   * @deprecated Use {@link #generateConnection()} instead.
   */
  @Deprecated
  public void generateConnector() {
    generateConnection();
  }

  public WebApi getApi() {
    return this.api;
  }

  /**
   * Returns the modules found in the generated model.
   *
   * @return the generated modules.
   */
  public Map<String, ModuleNode> getModules() {
    return engine.getModules();
  }

  private void generateConnections() {
    // Schemes are gathered only from the security requirements of each operation, and are
    // deduplicated so a scheme used by many operations yields one connection.
    final List<SecurityScheme> securitySchemes = api.endPoints().stream()
        .flatMap(v -> v.operations().stream())
        .flatMap(v -> v.security().stream())
        .flatMap(v -> v.schemes().stream())
        .map(ParametrizedSecurityScheme::scheme)
        .distinct()
        .toList();
    // A spec with no referenced scheme still gets one connection, built without a scheme id.
    if (securitySchemes.isEmpty()) {
      engine.addTask(new TranslateConnectionTask());
    }
    for (SecurityScheme scheme : securitySchemes) {
      // An OAuth 2.0 scheme yields one connection per flow. For example, a scheme with
      // authorization-code and client-credentials flows produces two tasks sharing the scheme id.
      if ("OAuth 2.0".equals(scheme.type().value())) {
        final OAuth2Settings settings = (OAuth2Settings) scheme.settings();
        for (OAuth2Flow flow : settings.flows()) {
          engine.addTask(new TranslateOAuth2ConnectionTask(scheme.id(), flow.id()));
        }
      } else {
        // Any other scheme type yields exactly one connection, keyed by its scheme id.
        engine.addTask(new TranslateConnectionTask(scheme.id()));
      }
    }
  }

  private void generateTestConnection() {
    final var findEndpointTask = new FindTestConnectionEndpointTask();
    // The result is an Optional entry; both its key and its value are passed on below, together
    // with the find task's unique id.
    final var findEndpointTaskResult = engine.getTaskResult(findEndpointTask);
    engine.getTaskResult(new TranslateTestConnectionTask(
        // The endpoint may be null so we had to use the map + orElse variant to handle
        // that case
        findEndpointTaskResult.map(Map.Entry::getKey).orElse(null),
        findEndpointTaskResult.map(Map.Entry::getValue).orElse(null),
        findEndpointTask.getUniqueID()));
  }

}
