package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.BearerAuthScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import com.garletia.connectivity.standin.host.HostRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connector project written for a four-operation model (GET with a path and a query parameter, POST with a
 * JSON body, DELETE; a GET with an array query parameter sent as pipes and a response body binding; bearer
 * security) compiles against REST commons, and the stand-in host runs its operations against a local server
 * (answers in src/test/resources/books, which wants the bearer token token-1).
 */
class GeneratedConnectorRunTest {

  private static final String BOOK_SCHEMA =
      "{\"type\":\"object\",\"properties\":{\"isbn\":{\"type\":\"string\"},\"title\":{\"type\":\"string\"}}}";

  @Test
  void generatedConnectorRunsInTheHost(@TempDir Path outputDir) throws Exception {
    generateBooks(outputDir);
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Books/src/main"), outputDir.resolve("classes"));

    HostRunner.RECEIVED.clear(); // other tests of this JVM may have used a file server before
    HttpServer server = HostRunner.fileServer(Paths.get("src/test/resources/books"), 0);
    List<URL> path = new ArrayList<>(List.of(classes.toUri().toURL()));
    for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
      path.add(Paths.get(entry).toUri().toURL());
    }
    try (URLClassLoader loader = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
      String books = "extension=com.garletia.connectors.books.internal.extension.Books provider.baseUri="
          + HostRunner.baseUri(server);
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=getBook", "param.isbn=978-0",
                     "param.format=json").contains("Output (application/json): {\"isbn\":\"978-0\",\"title\":\"Dune\"}"));
      assertTrue(HostRunner.RECEIVED.get(0).startsWith("GET /books/978-0?format=json\n"));
      assertTrue(HostRunner.RECEIVED.get(0).contains("\nAuthorization: Bearer token-1\n"));
      run(loader, 0, books, "provider.bearerToken=token-1", "operation=createBook", "param.createBookBody={\"title\":\"Emma\"}");
      assertTrue(HostRunner.RECEIVED.get(1).startsWith("POST /books\n"));
      assertTrue(HostRunner.RECEIVED.get(1).contains("\nContent-type: application/json\n"));
      assertTrue(HostRunner.RECEIVED.get(1).endsWith("\n\n{\"title\":\"Emma\"}"));
      run(loader, 0, books, "provider.bearerToken=token-1", "operation=deleteBook", "param.isbn=978-0");
      assertTrue(HostRunner.RECEIVED.get(2).startsWith("DELETE /books/978-0\n"));
      assertTrue(run(loader, 1, books, "provider.bearerToken=token-1", "operation=deleteBook", "param.isbn=none")
                     .startsWith("Error NOT_FOUND: 404"));
      assertTrue(run(loader, 1, books, "provider.bearerToken=wrong", "operation=getBook", "param.isbn=978-0")
                     .startsWith("Error UNAUTHORIZED: 401"));
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=getBook", "param.isbn=none")
                     .startsWith("Output (no media type): null"));
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=listBooks", "param.tags=a,b")
                     .startsWith("Output (application/json): [{\"title\":\"Dune\"}]"));
      assertTrue(HostRunner.RECEIVED.get(6).startsWith("GET /books?tags=a%7Cb\n"));
    } finally {
      server.stop(0);
    }
  }

  /**
   * The host run in the loader that holds the compiled connector.
   */
  private static String run(ClassLoader loader, int status, String... args) throws Exception {
    return (String) loader.loadClass(HostRunner.class.getName()).getMethod("run", int.class, String[].class)
        .invoke(null, status, String.join(" ", args).split(" "));
  }

  static void generateBooks(Path outputDir) throws Exception {
    TypeSchemaPool pool = new TypeSchemaPool();
    BearerAuthScheme bearer = new BearerAuthScheme("bearer", null, null, null, false);
    List<Parameter> isbn = List.of(parameter(pool, ParameterType.URI, "isbn", true));
    List<Parameter> format = List.of(parameter(pool, ParameterType.QUERY, "format", false));
    List<ConnectorOperation> operations = List.of(
        operation("get-book", "/books/{isbn}", HTTPMethod.GET, isbn, format, null, book(pool), bearer),
        operation("create-book", "/books", HTTPMethod.POST, List.of(), List.of(), book(pool), book(pool), bearer),
        operation("delete-book", "/books/{isbn}", HTTPMethod.DELETE, isbn, List.of(), null, null, bearer),
        new ConnectorOperation("list-books", "list-books", "list-books", null, "/books", null, List.of(), HTTPMethod.GET,
                               List.of(), List.of(tags(pool)), List.of(), null, null,
                               List.of(new ParameterBinding(ParameterType.BODY, null, "payload.items", false, List.of(), null)),
                               null, null, book(pool), null, List.of(bearer), null, null, false, false,
                               QueryParamArrayFormat.PIPES, false, false, false, false, null, false, false, null));
    List<Protocol> protocols = List.of(Protocol.HTTP);
    ConnectorModel model = new ConnectorModel("Books", "Reads, creates and deletes books.", "com.garletia.connectors",
                                              "books", "1.0.0-SNAPSHOT", "com.garletia.connectors.books",
                                              ConnectorCategory.COMMUNITY,
                                              new BaseUri("http://localhost:8081/api", BaseUri.Type.PARAMETER, null, protocols),
                                              protocols, operations, List.of(), "books", List.of(), List.of(),
                                              new ConnectorConfiguration(false));
    new SdkConnectorTemplateEntity(model, List.of(), RestSdkRunConfiguration.builder().build(), outputDir).applyTemplates();
  }

  private static Parameter parameter(TypeSchemaPool pool, ParameterType type, String name, boolean required) {
    ParameterBuilder builder = new ParameterBuilder(type, name, name).displayName(name).required(required);
    builder.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    return builder.buildParameter(pool, Optional.empty());
  }

  private static Parameter tags(TypeSchemaPool pool) {
    ParameterBuilder builder = new ParameterBuilder(ParameterType.QUERY, "tags", "tags").displayName("tags");
    builder.getTypeDefinitionBuilder()
        .array(new TypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING));
    return builder.buildParameter(pool, Optional.empty());
  }

  private static TypeDefinition book(TypeSchemaPool pool) {
    return new TypeDefinitionBuilder().object().typeSchema(() -> BOOK_SCHEMA).mediaType(MediaType.APPLICATION_JSON_TYPE)
        .required(true).build(pool, null);
  }

  private static ConnectorOperation operation(String name, String path, HTTPMethod method, List<Parameter> uriParameters,
                                              List<Parameter> queryParameters, TypeDefinition input, TypeDefinition output,
                                              BearerAuthScheme security) {
    return new ConnectorOperation(name, name, name, null, path, null, List.of(), method, uriParameters, queryParameters,
                                  List.of(), null, null, null, null, input, output, null, List.of(security), null, null,
                                  false, output == null, QueryParamArrayFormat.MULTIMAP, false, false, false, false, null,
                                  false, false, null);
  }
}
