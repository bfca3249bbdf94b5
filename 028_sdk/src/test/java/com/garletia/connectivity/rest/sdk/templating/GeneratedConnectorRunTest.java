/*
 * Generates connector projects, compiles them and runs their operations through HostRunner against
 * a local HTTP file server. Each test checks both the host's printed output and the raw requests
 * the server recorded. The Books project is built in code from a ConnectorModel by generateBooks;
 * the others come from API and descriptor fixtures through RestSdkExample.generate. Compilation,
 * and some host runs, go through SdkPaginationOperationTest. HostRunner.RECEIVED is a static list
 * shared by the tests in this JVM that holds recorded requests in arrival order, so each test
 * clears it before starting its server and addresses requests by their position.
 */
package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.example.RestSdkExample;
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
import com.garletia.connectivity.rest.sdk.example.RestSdkExample;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import com.garletia.connectivity.standin.host.HostRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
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

  /**
   * JSON schema of a book with string isbn and title, used as the input and output type of the
   * book operations.
   */
  private static final String BOOK_SCHEMA =
      "{\"type\":\"object\",\"properties\":{\"isbn\":{\"type\":\"string\"},\"title\":{\"type\":\"string\"}}}";

  @Test
  void generatedConnectorRunsInTheHost(@TempDir Path outputDir) throws Exception {
    generateBooks(outputDir);
    // Compiles the generated sources under Books/src/main into a classes directory that the loader
    // below is built from.
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Books/src/main"), outputDir.resolve("classes"));

    HostRunner.RECEIVED.clear(); // other tests of this JVM may have used a file server before
    // Answers come from files under src/test/resources/books. HostRunner.baseUri gives the address
    // handed to the connector as provider.baseUri, which takes the place of the model's localhost
    // default.
    HttpServer server = HostRunner.fileServer(Paths.get("src/test/resources/books"), 0);
    // try-with-resources closes the loader after all runs, and finally stops the server even when
    // an assertion fails.
    try (URLClassLoader loader = loader(classes)) {
      // This string holds two arguments: run joins all arguments with spaces and splits them
      // again, so no argument value may contain a space.
      String books = "extension=com.garletia.connectors.books.internal.extension.Books provider.baseUri="
          + HostRunner.baseUri(server);
      // Runs expected to succeed pass 0 as the status, and runs expected to print an error pass 1.
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=getBook", "param.isbn=978-0",
                     "param.format=json").contains("Output (application/json): {\"isbn\":\"978-0\",\"title\":\"Dune\"}"));
      // Request 0: the URI parameter fills the path and the optional query parameter is appended.
      assertTrue(HostRunner.RECEIVED.get(0).startsWith("GET /books/978-0?format=json\n"));
      assertTrue(HostRunner.RECEIVED.get(0).contains("\nAuthorization: Bearer token-1\n"));
      // The JSON body is passed as the parameter createBookBody; request 1.
      run(loader, 0, books, "provider.bearerToken=token-1", "operation=createBook", "param.createBookBody={\"title\":\"Emma\"}");
      assertTrue(HostRunner.RECEIVED.get(1).startsWith("POST /books\n"));
      assertTrue(HostRunner.RECEIVED.get(1).contains("\nContent-type: application/json\n"));
      // The recorded text ends with a blank line followed by the body, so endsWith shows the body
      // arrives unchanged.
      assertTrue(HostRunner.RECEIVED.get(1).endsWith("\n\n{\"title\":\"Emma\"}"));
      run(loader, 0, books, "provider.bearerToken=token-1", "operation=deleteBook", "param.isbn=978-0");
      assertTrue(HostRunner.RECEIVED.get(2).startsWith("DELETE /books/978-0\n"));
      // Requests 3 to 5 are a delete of a missing book, a read with a wrong token and a read of a
      // missing book. The server's answers give a 404, a 401 and an empty read that prints as null
      // with no media type.
      assertTrue(run(loader, 1, books, "provider.bearerToken=token-1", "operation=deleteBook", "param.isbn=none")
                     .startsWith("Error NOT_FOUND: 404"));
      assertTrue(run(loader, 1, books, "provider.bearerToken=wrong", "operation=getBook", "param.isbn=978-0")
                     .startsWith("Error UNAUTHORIZED: 401"));
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=getBook", "param.isbn=none")
                     .startsWith("Output (no media type): null"));
      // The body binding payload.items picks the items array out of the answer, so only the list
      // of books is printed.
      assertTrue(run(loader, 0, books, "provider.bearerToken=token-1", "operation=listBooks", "param.tags=a,b")
                     .startsWith("Output (application/json): [{\"title\":\"Dune\"}]"));
      // Request 6, because each of the six earlier runs sent one. With QueryParamArrayFormat.PIPES
      // the values a and b are joined by a pipe, percent-encoded as %7C.
      assertTrue(HostRunner.RECEIVED.get(6).startsWith("GET /books?tags=a%7Cb\n"));
    } finally {
      server.stop(0);
    }
  }

  /**
   * The status spec and descriptor (src/test/resources/connection): a connector-level test connection (GET /health)
   * and the bearer scheme's own (GET /status, codes 200 and 204, payload.status == "up" or "The service is not up"),
   * a custom scheme whose provider, the author's, is added to the written project, ignoreOperations with getGreeting
   * (text/plain string) and getCount (JSON integer) not ignored. The host tests each provider's connection and runs
   * both operations with the author's provider.
   */
  @Test
  void descriptorTestConnectionsCustomSchemeAndPrimitiveResponses(@TempDir Path outputDir) throws Exception {
    // Generates the Status project from the connection fixtures into the temporary directory.
    RestSdkExample.generate(Path.of("src/test/resources/connection/api.yaml"),
                            Path.of("src/test/resources/connection/descriptor.yaml"), outputDir);
    Path java = outputDir.resolve("Status/src/main/java/com/garletia/connectors/status");
    // No operation class may be written for the status endpoint, while getGreeting and getCount,
    // run below, must exist.
    assertFalse(Files.exists(outputDir.resolve("Status/src/main/generated/com/garletia/connectors/status/internal/operation/GetStatusOperation.java")));
    // The custom scheme's provider is copied into the project's custom package before compiling.
    // It is then compiled with the generated code, and the host can select it as provider=apiKey.
    Files.copy(Path.of("src/test/resources/connection/custom/ApiKeyConnectionProvider.java"),
               Files.createDirectories(java.resolve("custom")).resolve("ApiKeyConnectionProvider.java"));
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Status/src/main"), outputDir.resolve("classes"));

    HostRunner.RECEIVED.clear();
    HttpServer server = HostRunner.fileServer(Path.of("src/test/resources/connection/server"), 0);
    try {
      String status = "extension=com.garletia.connectors.status.internal.extension.Status";
      String baseUri = "provider.baseUri=" + HostRunner.baseUri(server);
      // The bearer arguments are reused for three connection tests that differ only in base URI.
      String[] bearer = {"provider=bearer", "provider.bearerToken=t", "testConnection=true"};
      assertTrue(host(classes, status, baseUri, bearer).contains("Connection valid"));
      // The /down and /none prefixes move every request to a place where the server reports a down
      // status or has nothing. That gives the scheme's error message and the unexpected status
      // code.
      assertTrue(host(classes, status, baseUri + "/down", bearer).contains("not valid, error CONNECTIVITY: The service is not up"));
      // 404 lies outside the scheme's expected codes 200 and 204, so the message lists both.
      assertTrue(host(classes, status, baseUri + "/none", bearer)
                     .contains("status code 404. Expected status code were: [200, 204]"));
      // The basic provider is tested through the connector-level GET /health, which is request 3
      // after the three bearer tests.
      assertTrue(host(classes, status, baseUri, "provider=basic", "provider.username=u", "provider.password=p",
                      "testConnection=true").contains("Connection valid"));
      assertTrue(HostRunner.RECEIVED.get(3).startsWith("GET /health\n"));
      // The text/plain string is printed as is after the media type; 42 below is the JSON integer.
      assertTrue(host(classes, status, baseUri, "provider=apiKey", "provider.apiKey=k-1", "operation=getGreeting")
                     .contains("): Hello\n"));
      assertTrue(host(classes, status, baseUri, "provider=apiKey", "provider.apiKey=k-1", "operation=getCount")
                     .contains("): 42\n"));
      // Request 5, following getGreeting at 4; the custom provider sends its key in the X-api-key
      // header.
      String count = HostRunner.RECEIVED.get(5);
      assertTrue(count.startsWith("GET /count\n") && count.contains("\nX-api-key: k-1\n"), count);
    } finally {
      // Both static lists are emptied so later tests in the JVM start without these requests.
      server.stop(0);
      HostRunner.RECEIVED.clear();
      HostRunner.REQUESTS.clear();
    }
  }

  /**
   * Puts the extension and base URI ahead of the other arguments and runs the host from the
   * classes directory, not through a loader built here.
   */
  private static String host(Path classes, String extension, String baseUri, String... arguments) throws Exception {
    List<String> all = new ArrayList<>(List.of(extension, baseUri));
    all.addAll(List.of(arguments));
    return SdkPaginationOperationTest.host(classes, all.toArray(new String[0]));
  }

  /**
   * The descriptor in src/test/resources/interceptors: response interceptors (a 200 whose body.status is 'failed'
   * becomes 500, a 400 whose body.code is "MISSING" becomes 404), a client-credentials scheme whose refresh
   * condition is attributes.statusCode == 401, an operation with an array of integers as query parameter, and one with
   * a number, a date, a date-time and an array of numbers (sent as given; a number that does not convert sends nothing).
   */
  @Test
  void descriptorInterceptorsRefreshConditionAndIntegerArray(@TempDir Path outputDir) throws Exception {
    // Generates the Orders project from the interceptor fixtures and compiles it below.
    RestSdkExample.generate(Path.of("src/test/resources/interceptors/api.yaml"),
                            Path.of("src/test/resources/interceptors/descriptor.yaml"), outputDir);
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Orders/src/main"), outputDir.resolve("classes"));
    HostRunner.RECEIVED.clear();
    HttpServer server = HostRunner.fileServer(Paths.get("src/test/resources/interceptors/server"), 0);
    try (URLClassLoader loader = loader(classes)) {
      // Every run shares the extension, the access token and the base URI.
      String orders = "extension=com.garletia.connectors.orders.internal.extension.Orders accessToken=t provider.baseUri="
          + HostRunner.baseUri(server);
      // o1 answers 200 with a failed status, which the first interceptor turns into 500. o2's
      // shipped status passes unchanged, and o3's 400 with code MISSING becomes 404.
      assertTrue(run(loader, 1, orders, "operation=getOrder", "param.id=o1").startsWith("Error INTERNAL_SERVER_ERROR: 500"));
      assertTrue(run(loader, 0, orders, "operation=getOrder", "param.id=o2").contains("{\"status\":\"shipped\"}"));
      assertTrue(run(loader, 1, orders, "operation=deleteOrder", "param.id=o3").startsWith("Error NOT_FOUND: 404"));
      // With the refresh condition attributes.statusCode == 401, o4 is reported as an expired
      // token and not as a status error. o5's 403 passes through as FORBIDDEN.
      assertTrue(run(loader, 1, orders, "operation=getOrder", "param.id=o4").startsWith("Error AccessTokenExpiredException"));
      assertTrue(run(loader, 1, orders, "operation=getOrder", "param.id=o5").startsWith("Error FORBIDDEN: 403"));
      // Index 5 below holds only if each of the five earlier runs recorded one request. The
      // integer array is sent as one repeated ids parameter per element.
      run(loader, 0, orders, "operation=getOrders", "param.ids=1,2");
      assertTrue(HostRunner.RECEIVED.get(5).startsWith("GET /orders?ids=1&ids=2\n"));
      // Values are sent as given: 1.5 stays 1.5, the date keeps its text, and the date-time's
      // colons are percent-encoded as %3A.
      run(loader, 0, orders, "operation=searchOrders", "param.min=1.5", "param.day=2026-01-02",
          "param.after=2026-01-02T10:15:00Z", "param.ids=1.5,2.25");
      assertTrue(HostRunner.RECEIVED.get(6).startsWith(
          "GET /orders/search?min=1.5&day=2026-01-02&after=2026-01-02T10%3A15%3A00Z&ids=1.5&ids=2.25\n"));
      // Method.invoke wraps what the host throws in InvocationTargetException, so the
      // NumberFormatException for abc is the cause. A size of 7 shows the refused run sent no
      // request.
      Exception refused = assertThrows(Exception.class, () -> run(loader, 1, orders, "operation=searchOrders", "param.min=abc"));
      assertTrue(refused.getCause() instanceof NumberFormatException && HostRunner.RECEIVED.size() == 7, refused.toString());
    } finally {
      server.stop(0);
    }
  }

  /**
   * The multipart spec and descriptor (src/test/resources/multipart): a text part and a file part (the descriptor's
   * expects.parts says so) arrive as one body delimited by the boundary that the content-type header names; the
   * adapter uploadNote's bound body (output multipart/form-data boundary='note-b1') is what arrives, its file part with
   * its own headers.
   */
  @Test
  void multipartUploadArrivesWhole(@TempDir Path outputDir) throws Exception {
    // Generates the Uploads project from the multipart fixtures and compiles it below.
    RestSdkExample.generate(Path.of("src/test/resources/multipart/api.yaml"),
                            Path.of("src/test/resources/multipart/descriptor.yaml"), outputDir);
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Uploads/src/main"), outputDir.resolve("classes"));
    // A real file for the file part: param.file=@ followed by this path makes the part's content
    // line one, as the endsWith check shows.
    Path file = Files.writeString(outputDir.resolve("notes.txt"), "line one");
    HostRunner.RECEIVED.clear();
    HttpServer server = HostRunner.fileServer(Path.of("src/test/resources/multipart/server"), 0);
    try {
      // filePartFilename supplies the filename that the file part's Content-Disposition carries.
      String output = SdkPaginationOperationTest.host(classes, "extension=com.garletia.connectors.uploads.internal.extension.Uploads",
                                                      "provider.baseUri=" + HostRunner.baseUri(server), "operation=upload",
                                                      "param.note=hello", "param.file=@" + file,
                                                      "param.filePartFilename=notes.txt");
      String received = HostRunner.RECEIVED.get(0);
      assertTrue(output.contains("{\"id\":\"u1\"}") && received.startsWith("POST /uploads\n"), output);
      // The boundary named in the content-type header opens each part, and with two trailing
      // hyphens it closes the body.
      assertTrue(received.contains("\nContent-type: multipart/form-data; boundary=__rc2_34b212\n"), received);
      // Part lines end in CRLF while the recorded request headers use plain newlines. The text
      // part comes before the file part.
      assertTrue(received.contains("\n\n--__rc2_34b212\r\nContent-Disposition: form-data; name=\"note\"\r\n")
                 && received.contains("\r\n\r\nhello\r\n--__rc2_34b212\r\nContent-Disposition: form-data; name=\"file\"; "
                                      + "filename=\"notes.txt\"\r\n")
                 && received.endsWith("\r\n\r\nline one\r\n--__rc2_34b212--\r\n"), received);
      // uploadNote's adapter binds its own body, so the boundary note-b1 comes from the
      // descriptor's output type. The one text value fills both parts, the file part with its own
      // Content-Type header.
      SdkPaginationOperationTest.host(classes, "extension=com.garletia.connectors.uploads.internal.extension.Uploads",
                                      "provider.baseUri=" + HostRunner.baseUri(server), "operation=uploadNote", "param.text=hi",
                                      "param.fileName=notes.txt");
      received = HostRunner.RECEIVED.get(1);
      assertTrue(received.contains("\nContent-type: multipart/form-data; boundary=note-b1\n") && received.endsWith(
          "\n\n--note-b1\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n--note-b1\r\nContent-Disposition: "
          + "form-data; name=\"file\"; filename=\"notes.txt\"\r\nContent-Type: text/plain\r\n\r\nhi\r\n--note-b1--\r\n"), received);
    } finally {
      server.stop(0);
      HostRunner.RECEIVED.clear();
    }
  }

  /**
   * The custom fields spec and descriptor (src/test/resources/customfields): the output resolver of each adapter asks
   * GET /schemas/{type} with the metadata key as the type, bound as request.query.type and as queryParameters.type,
   * and the paged adapter's (offset pagination) GET /schemas/{kind} bound as #[request.query.kind]; merging the
   * fetched fields into the static type is the DataWeave engine's, where the stand-in stops. The paged adapter pages.
   */
  @Test
  void customFieldResolversRequestTheKeysSchema(@TempDir Path outputDir) throws Exception {
    // Generates the Records project from the custom fields fixtures and compiles it below.
    RestSdkExample.generate(Path.of("src/test/resources/customfields/api.yaml"),
                            Path.of("src/test/resources/customfields/descriptor.yaml"), outputDir);
    Path classes = SdkPaginationOperationTest.compile(outputDir.resolve("Records/src/main"), outputDir.resolve("classes"));
    HostRunner.RECEIVED.clear();
    HttpServer server = HostRunner.fileServer(Path.of("src/test/resources/customfields/server"), 0);
    String records = "extension=com.garletia.connectors.records.internal.extension.Records";
    try {
      // Each adapter is asked for its output metadata with key person. Resolution fails after the
      // fetch, but the schema request it made is still checked.
      for (String operation : List.of("listTypedRecords", "listTypedRecordsByQuery", "listPagedRecords")) {
        String output = host(classes, records, "provider.baseUri=" + HostRunner.baseUri(server), "metadata=" + operation,
                             "key=person");
        assertTrue(output.contains("Error MetadataResolvingException: Error generating metadata output type"), output);
        // remove(0) consumes the request, so with one request per run the next adapter's fetch is
        // again at index 0 and the paged run starts from an empty list.
        assertTrue(HostRunner.RECEIVED.remove(0).startsWith("GET /schemas/person\n"), operation);
      }
      String pages = host(classes, records, "provider.baseUri=" + HostRunner.baseUri(server),
                          "operation=listPagedRecords", "param.kind=person");
      // Two pages: the first holds r1 and r2, the second r3.
      assertTrue(pages.contains("Page 1: 2 items\n  {\"id\":\"r1\"}\n  {\"id\":\"r2\"}\nPage 2: 1 items\n  {\"id\":\"r3\"}\n"), pages);
      // The first page is asked for from offset 0.
      assertTrue(HostRunner.RECEIVED.get(0).startsWith("GET /records/pages?kind=person&offset=0\n"), pages);
    } finally {
      server.stop(0);
      HostRunner.RECEIVED.clear();
    }
  }

  /**
   * A loader that holds the compiled connector and this module's class path.
   */
  private static URLClassLoader loader(Path classes) throws Exception {
    // The compiled connector comes first, then every entry of this JVM's class path.
    List<URL> path = new ArrayList<>(List.of(classes.toUri().toURL()));
    for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
      path.add(Paths.get(entry).toUri().toURL());
    }
    // With the platform loader as parent, application classes are not delegated. HostRunner and
    // its dependencies are loaded anew here, where they can see the connector classes.
    return new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
  }

  /**
   * The host run in the loader that holds the compiled connector.
   */
  private static String run(ClassLoader loader, int status, String... args) throws Exception {
    // HostRunner is looked up by name in the given loader, and its static run(int, String[]) is
    // invoked with a null target. The joined arguments are split at single spaces.
    return (String) loader.loadClass(HostRunner.class.getName()).getMethod("run", int.class, String[].class)
        .invoke(null, status, String.join(" ", args).split(" "));
  }

  /**
   * Builds the Books model in code instead of from a descriptor. One schema pool serves every type
   * and one bearer scheme serves all four operations. applyTemplates writes the project with the
   * default run configuration, under Books in outputDir.
   */
  static void generateBooks(Path outputDir) throws Exception {
    TypeSchemaPool pool = new TypeSchemaPool();
    // The scheme is named bearer; the token reaches it from provider.bearerToken in each run.
    BearerAuthScheme bearer = new BearerAuthScheme("bearer", null, null, null, false);
    // isbn is required because it fills the path, while the format query parameter is optional.
    List<Parameter> isbn = List.of(parameter(pool, ParameterType.URI, "isbn", true));
    List<Parameter> format = List.of(parameter(pool, ParameterType.QUERY, "format", false));
    // list-books uses the full constructor for its body binding payload.items and the PIPES array
    // format. The three others go through operation(), which fixes MULTIMAP.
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
    // The base URI has the PARAMETER type, so each run replaces its localhost default with
    // provider.baseUri.
    ConnectorModel model = new ConnectorModel("Books", "Reads, creates and deletes books.", "com.garletia.connectors",
                                              "books", "1.0.0-SNAPSHOT", "com.garletia.connectors.books",
                                              ConnectorCategory.COMMUNITY,
                                              new BaseUri("http://localhost:8081/api", BaseUri.Type.PARAMETER, null, protocols),
                                              protocols, operations, List.of(), "books", List.of(), List.of(),
                                              new ConnectorConfiguration(false));
    new SdkConnectorTemplateEntity(model, List.of(), RestSdkRunConfiguration.builder().build(), outputDir).applyTemplates();
  }

  /**
   * Every plain parameter here is a string primitive; the name also serves as the builder's first
   * two identifiers and as the display name.
   */
  private static Parameter parameter(TypeSchemaPool pool, ParameterType type, String name, boolean required) {
    ParameterBuilder builder = new ParameterBuilder(type, name, name).displayName(name).required(required);
    builder.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    return builder.buildParameter(pool, Optional.empty());
  }

  /**
   * A query parameter typed as an array of strings; listBooks sends it joined by pipes.
   */
  private static Parameter tags(TypeSchemaPool pool) {
    ParameterBuilder builder = new ParameterBuilder(ParameterType.QUERY, "tags", "tags").displayName("tags");
    builder.getTypeDefinitionBuilder()
        .array(new TypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING));
    return builder.buildParameter(pool, Optional.empty());
  }

  /**
   * Each call builds a new required JSON object type from BOOK_SCHEMA in the shared pool.
   */
  private static TypeDefinition book(TypeSchemaPool pool) {
    return new TypeDefinitionBuilder().object().typeSchema(() -> BOOK_SCHEMA).mediaType(MediaType.APPLICATION_JSON_TYPE)
        .required(true).build(pool, null);
  }

  /**
   * Fills the long ConnectorOperation constructor with URI and query parameters, an optional input
   * and output, and a single security scheme. The flag output == null is true only for
   * delete-book.
   */
  private static ConnectorOperation operation(String name, String path, HTTPMethod method, List<Parameter> uriParameters,
                                              List<Parameter> queryParameters, TypeDefinition input, TypeDefinition output,
                                              BearerAuthScheme security) {
    return new ConnectorOperation(name, name, name, null, path, null, List.of(), method, uriParameters, queryParameters,
                                  List.of(), null, null, null, null, input, output, null, List.of(security), null, null,
                                  false, output == null, QueryParamArrayFormat.MULTIMAP, false, false, false, false, null,
                                  false, false, null);
  }
}
