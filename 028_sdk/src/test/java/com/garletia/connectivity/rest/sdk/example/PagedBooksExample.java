/*
 * Builds a connector model in code instead of from a spec and descriptor, generates its project
 * with SdkConnectorTemplateEntity, and starts a JDK HttpServer that replays fixed JSON pages.
 * model() creates the four paginations first and hands each one to an operation built by
 * operation(). That method gives every operation a GET, an unsecured scheme and the same object
 * output schema, while query() builds the optional paging parameters. The server looks up its
 * answers in PAGES by path plus one query pair, using the parameter names the paginations use.
 */
package com.garletia.connectivity.rest.sdk.example;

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
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.PaginationKind;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.templating.SdkConnectorTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

/**
 * The README example of paged operations: a "Paged Books" connector model with one paged operation of each
 * pagination kind, built with the model's own builders, and a local server that answers each of them with two
 * pages. Arguments: the output folder of the project and the port of the server, which keeps serving.
 */
public class PagedBooksExample {

  /**
   * Output schema shared by every operation: an object whose items array of objects is what each
   * pagination's items expression reads.
   */
  private static final String PAGE_SCHEMA =
      "{\"type\":\"object\",\"properties\":{\"items\":{\"type\":\"array\",\"items\":{\"type\":\"object\"}}}}";

  /**
   * The answer to each paged path, by the paging query parameter it was given (none for a first page).
   */
  private static final Map<String, String> PAGES = Map.of(
      "/api/books/offset?offset=0", "{\"items\":[{\"title\":\"Dune\"},{\"title\":\"Emma\"}]}",
      "/api/books/offset?offset=2", "{\"items\":[{\"title\":\"Ulysses\"}]}",
      "/api/books/offset?offset=3", "{\"items\":[]}",
      "/api/books/page?page=1", "{\"items\":[{\"title\":\"Dune\"},{\"title\":\"Emma\"}],\"totalPages\":2}",
      "/api/books/page?page=2", "{\"items\":[{\"title\":\"Ulysses\"}],\"totalPages\":2}",
      "/api/books/marker", "{\"items\":[{\"title\":\"Dune\"},{\"title\":\"Emma\"}],\"next\":\"m2\"}",
      "/api/books/marker?marker=m2", "{\"items\":[{\"title\":\"Ulysses\"}],\"next\":null}",
      "/api/books/link", "{\"items\":[{\"title\":\"Dune\"},{\"title\":\"Emma\"}],\"links\":{\"next\":\"/api/books/link?cursor=c2\"}}",
      "/api/books/link?cursor=c2", "{\"items\":[{\"title\":\"Ulysses\"}],\"links\":{}}");

  /**
   * Generation runs before the server starts, so a bad output folder fails before any port is
   * bound. Both arguments are required, and a non-numeric port makes Integer.parseInt throw
   * NumberFormatException.
   */
  public static void main(String[] args) throws Exception {
    new SdkConnectorTemplateEntity(model(), Collections.emptyList(), RestSdkRunConfiguration.builder().build(),
                                   Paths.get(args[0])).applyTemplates();
    // The port is printed from getAddress because passing 0 lets the system pick a free port.
    HttpServer server = server(Integer.parseInt(args[1]));
    System.out.println("Wrote " + Paths.get(args[0], "PagedBooks") + "; serving http://localhost:"
        + server.getAddress().getPort() + "/api");
  }

  public static ConnectorModel model() {
    TypeSchemaPool pool = new TypeSchemaPool();
    // The constructor arguments are positional. The offset pagination names offset with "0", and
    // the page-number one names page with "1" and a totalPages expression. The marker one reads
    // payload.next. The hypermedia one names no parameter and reads payload.links.next instead.
    List<Pagination> paginations = List.of(
        new Pagination("by-offset", PaginationKind.OFFSET, "offset", null, "0", null, "#[payload.items]", null, null),
        new Pagination("by-page", PaginationKind.PAGE_NUMBER, "page", null, null, "1", "#[payload.items]",
                       "#[payload.totalPages]", null),
        new Pagination("by-marker", PaginationKind.MARKER, "marker", "#[payload.next]", null, null, "#[payload.items]",
                       null, null),
        new Pagination("by-link", PaginationKind.HYPERMEDIA, null, null, null, null, "#[payload.items]", null,
                       "#[payload.links.next]"));
    // Each operation's query parameters use the names its pagination uses, which are also the
    // query names in the PAGES keys. The link operation takes none because its next address comes
    // from the response. Paginations are picked by list index, so reordering that list changes
    // which operation pages how.
    List<ConnectorOperation> operations = List.of(
        operation(pool, "list-books-offset", "/books/offset",
                  List.of(query(pool, "offset", PrimitiveTypeDefinition.PrimitiveType.INTEGER),
                          query(pool, "limit", PrimitiveTypeDefinition.PrimitiveType.INTEGER)), paginations.get(0)),
        operation(pool, "list-books-page", "/books/page",
                  List.of(query(pool, "page", PrimitiveTypeDefinition.PrimitiveType.INTEGER)), paginations.get(1)),
        operation(pool, "list-books-marker", "/books/marker",
                  List.of(query(pool, "marker", PrimitiveTypeDefinition.PrimitiveType.STRING)), paginations.get(2)),
        operation(pool, "list-books-link", "/books/link", List.of(), paginations.get(3)));
    List<Protocol> protocols = List.of(Protocol.HTTP);
    // The base URI is on port 8081, but the server binds whatever port it is given, so the
    // generated connector reaches this server only when the two agree.
    return new ConnectorModel("Paged Books", "Lists books page by page.", "com.garletia.connectors", "paged-books",
                              "1.0.0-SNAPSHOT", "com.garletia.connectors.pagedbooks", ConnectorCategory.COMMUNITY,
                              new BaseUri("http://localhost:8081/api", BaseUri.Type.PARAMETER, null, protocols), protocols,
                              operations, paginations, "paged-books", List.of(), List.of(), new ConnectorConfiguration(false));
  }

  /**
   * Answers each known path and paging query parameter with its page, anything else with 404.
   */
  public static HttpServer server(int port) throws IOException {
    // Binds the loopback address only, and a backlog of 0 leaves the queue size to the system
    // default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    // One root context receives every path, so unknown paths also reach this handler and get the
    // 404 below.
    server.createContext("/", exchange -> {
      // The bare path covers first pages requested without a query, such as /api/books/marker.
      String page = PAGES.get(exchange.getRequestURI().getPath());
      String query = exchange.getRequestURI().getQuery();
      // Each query pair replaces the page when path plus that pair is a key, and the last matching
      // pair wins. With /api/books/offset?offset=2&limit=2 the offset=2 page is kept because
      // limit=2 has no key. With offset=5 nothing matches, and since the bare offset path is not a
      // key either, the answer is a 404.
      for (String parameter : query == null ? new String[0] : query.split("&")) {
        page = PAGES.getOrDefault(exchange.getRequestURI().getPath() + "?" + parameter, page);
      }
      byte[] body = (page == null ? "{\"message\":\"Not found\"}" : page).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      // The length sent is the byte length of the UTF-8 body, not the string length, so any
      // multi-byte characters are framed correctly.
      exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
      exchange.getResponseBody().write(body);
      // Closing the exchange ends the response, so the client does not keep waiting on an open
      // body.
      exchange.close();
    });
    // start returns at once and the server keeps handling requests on its own thread, so the
    // caller gets the running server back.
    server.start();
    return server;
  }

  private static Parameter query(TypeSchemaPool pool, String name, PrimitiveTypeDefinition.PrimitiveType type) {
    // Both name arguments get the same string. required(false) lets a first page be requested
    // without the paging parameter.
    ParameterBuilder builder = new ParameterBuilder(ParameterType.QUERY, name, name).displayName(name).required(false);
    builder.getTypeDefinitionBuilder().primitive(type);
    // Every parameter and the output types are built against the one pool created in model().
    return builder.buildParameter(pool, Optional.empty());
  }

  private static ConnectorOperation operation(TypeSchemaPool pool, String name, String path, List<Parameter> query,
                                              Pagination pagination) {
    // A separate unsecured scheme is built for each operation, so no operation needs credentials.
    ConnectorSecurityScheme unsecured =
        ConnectorSecurityScheme.builder("unsecured", List.of(), List.of(), null).buildUnsecuredScheme();
    // Apart from the name, path, query list and pagination, every argument is the same for all
    // four operations. That includes the GET method and the required JSON object output typed by
    // PAGE_SCHEMA.
    return new ConnectorOperation(name, name, name, null, path, null, List.of(), HTTPMethod.GET, List.of(), query,
                                  List.of(), null, null, null, null, null,
                                  new TypeDefinitionBuilder().object().typeSchema(() -> PAGE_SCHEMA)
                                      .mediaType(MediaType.APPLICATION_JSON_TYPE).required(true).build(pool, null),
                                  null, List.of(unsecured), null, pagination, false, false, QueryParamArrayFormat.MULTIMAP,
                                  false, false, false, false, null, false, false, null);
  }
}
