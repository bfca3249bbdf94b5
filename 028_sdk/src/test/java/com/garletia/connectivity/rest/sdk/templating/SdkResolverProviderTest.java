/*
 * Tests that generated value-provider and sample-data classes compile and behave as expected, and
 * that a reference whose arguments don't match its declaration is refused. The first test builds a
 * connector model by hand from a parsed descriptor, writes the project, compiles it and runs
 * HostRunner against a local file server to read the values and the sample. The second and third
 * tests go through RestSdkExample.generate with an API spec and a descriptor. Compiling and
 * hosting go through static helpers on SdkPaginationOperationTest, and `query` gives each
 * hand-built parameter the same optional string shape.
 */
package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata.SampleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ConnectorValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.expression.DataWeaveExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.standin.host.HostRunner;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A descriptor with a value provider on a query parameter and sample data on its operation is read; the model
 * built from it (the descriptor's value provider and sample data given to the model's own builders, plus a second
 * parameter whose value provider references a declared one) gives provider classes that compile; the stand-in host
 * gives the genre parameter's values and the operation's sample from a local server.
 */
class SdkResolverProviderTest {

  /**
   * Flow: parse the descriptor, check what it holds, build two query parameters with value
   * providers and an operation with sample data, write and compile the project, then run the
   * compiled classes against a local HTTP server.
   */
  @Test
  void descriptorValueProviderAndSampleDataGiveClassesThatCompile(@TempDir Path outputDir) throws Exception {
    // The descriptor is expected to list the book operation as the first operation of its first
    // endpoint; reordering the YAML breaks this lookup.
    OperationDescriptor listBooks = new DescriptorParser()
        .parseConnectorDescriptor(Paths.get("src/test/resources/valueprovider/descriptor.yaml"))
        .getEndpoints().get(0).getOperations().get(0);
    // The value provider is read from the operation's first query parameter and cast, so that
    // parameter must carry an inline provider definition and not a reference.
    ValueProviderDefinitionDescriptor genres =
        (ValueProviderDefinitionDescriptor) listBooks.getExpects().getQueryParameter().get(0).getValueProvider();
    // These checks pin the parsed values that later show up in the generated genre provider and
    // the sample provider, so a parsing change fails here before any code is generated.
    assertEquals("/shelves/{shelf}/genres", genres.getRequest().getPath());
    assertEquals("#[item.name]", genres.getItemDisplayNameExpression());
    assertEquals("#[payload.books]", ((SampleDataDefinitionDescriptor) listBooks.getSampleDataExpressionDescriptor())
        .getTransform());

    // One pool is shared by all four parameter builds and by the output type build below, so every
    // type of the operation ends up in the same pool.
    TypeSchemaPool pool = new TypeSchemaPool();
    ParameterBuilder genre = query("genre");
    // The genre provider is the descriptor's definition turned into a model definition, so its
    // request path and display expression come straight from the YAML.
    genre.getValueProviderBuilder().valueProvider(new ConnectorValueProviderBuilder().buildValueProvider(genres));
    ParameterBuilder author = query("author");
    // A declared provider named authors with one required string parameter, shelf; its definition
    // reads `#[parameters.shelf]`, so the value must come from the reference's argument.
    ResolverDeclaration<ValueProviderDefinition> authorsDeclaration =
        new ResolverDeclaration<>("authors", List.of(new ResolverParameter("shelf", ParameterDataType.STRING, true)),
                                  new ValueProviderDefinition(null, "#[payload]", "#[item.id]", null,
                                                              "#[parameters.shelf]", null));
    // The reference binds the declaration's shelf parameter to the operation's shelf query
    // parameter through the expression `#[queryParameters.shelf]`.
    author.getValueProviderBuilder().valueProvider(
        new ResolverReference<>(authorsDeclaration,
                                List.of(new Argument("shelf", new DataWeaveExpression("#[queryParameters.shelf]")))));
    // shelf must exist as a query parameter for the author argument to resolve. shel is added as a
    // near-miss name, which the assertion further down uses to check that binding matches the
    // whole name and not a prefix.
    List<Parameter> query = List.of(genre.buildParameter(pool, Optional.empty()), author.buildParameter(pool, Optional.empty()),
                                    query("shelf").buildParameter(pool, Optional.empty()), query("shel").buildParameter(pool, Optional.empty()));
    // A GET on /books with the four query parameters, a required object output in JSON and one
    // unsecured scheme; every other constructor slot is left null, empty or false.
    ConnectorOperation operation =
        new ConnectorOperation("list-books", "List books", "List books", null, "/books", null, List.of(), HTTPMethod.GET,
                               List.of(), query, List.of(), null, null, null, null, null,
                               new TypeDefinitionBuilder().object().typeSchema(() -> "{\"type\":\"object\"}")
                                   .mediaType(MediaType.APPLICATION_JSON_TYPE).required(true).build(pool, null),
                               null, List.of(ConnectorSecurityScheme.builder("unsecured", List.of(), List.of(), null)
                                                 .buildUnsecuredScheme()),
                               null, null, false, false, QueryParamArrayFormat.MULTIMAP, false, false, false, false, null,
                               false, false, null);
    // Sample data is set after construction because its builder takes the finished operation, from
    // which it reads what the descriptor's sample definition needs.
    operation.setSampleData(new SampleDataBuilder().descriptor(listBooks.getSampleDataExpressionDescriptor()).build(operation));
    List<Protocol> protocols = List.of(Protocol.HTTP);
    // The base URI is of type PARAMETER, so the host can replace it at run time with the local
    // server's address through `provider.baseUri`.
    ConnectorModel model = new ConnectorModel("Book Shelf", "Lists books.", "com.garletia.connectors", "book-shelf",
                                              "1.0.0-SNAPSHOT", "com.garletia.connectors.bookshelf", ConnectorCategory.COMMUNITY,
                                              new BaseUri("http://localhost:8081/api", BaseUri.Type.PARAMETER, null, protocols),
                                              protocols, List.of(operation), List.of(), "book-shelf", List.of(), List.of(),
                                              new ConnectorConfiguration(false));
    // Writes the project under outputDir/BookShelf with a default run configuration and no
    // descriptors.
    new SdkConnectorTemplateEntity(model, List.of(), RestSdkRunConfiguration.builder().build(), outputDir).applyTemplates();

    Path sources = outputDir.resolve("BookShelf/src/main/generated/com/garletia/connectors/bookshelf/internal");
    // Compiles everything under src/main into outputDir/classes, the directory the host runs from
    // below.
    SdkPaginationOperationTest.compile(outputDir.resolve("BookShelf/src/main"), outputDir.resolve("classes"));
    // The operation class must point to its sample data provider through the annotation, or the
    // host could not find a sample for listBooks.
    assertTrue(Files.readString(sources.resolve("operation/ListBooksOperation.java"))
                   .contains("@SampleData(ListBooksOperationSampleDataProvider.class)"));
    String authorProvider = Files.readString(sources.resolve("metadata/values/ListBooksOperationAuthorValueProvider.java"));
    // The parent class name comes from the declaration name: authors gives AuthorsValueProvider.
    assertTrue(authorProvider.contains("extends AuthorsValueProvider"));
    // The argument reads queryParameters.shelf only: shel, whose name begins shelf's, is not bound.
    assertFalse(authorProvider.contains("shel;"), authorProvider);
    assertTrue(Files.exists(sources.resolve("metadata/values/ListBooksOperationGenreValueProvider.java")));

    // Port 0 lets the system pick a free port; the server answers requests with the files in the
    // given directory.
    HttpServer server = HostRunner.fileServer(Paths.get("src/test/resources/valueprovider/server"), 0);
    try {
      // The host receives settings as key=value strings; this one points the connector at the
      // server just started.
      String bookShelf = "provider.baseUri=" + HostRunner.baseUri(server);
      String extension = "extension=com.garletia.connectors.bookshelf.internal.extension.BookShelf";
      // The genre provider's path holds {shelf}, so `param.shelf=s1` supplies it. The request then
      // goes to /shelves/s1/genres on the local server.
      String values = SdkPaginationOperationTest.host(outputDir.resolve("classes"), extension, bookShelf,
                                                      "values=listBooks.genre", "param.shelf=s1");
      // The expected text lists two values, each an id followed by its display name from
      // `#[item.name]`, so both the request and the display expression are checked.
      assertTrue(values.contains("Values of listBooks.genre: 2\n  1 (Fiction)\n  2 (History)"), values);
      String sample = SdkPaginationOperationTest.host(outputDir.resolve("classes"), extension, bookShelf, "sampleData=listBooks");
      assertTrue(sample.contains("Sample (application/json"), sample);
      // title and Dune must appear but the word books must not, which shows the `#[payload.books]`
      // transform was applied rather than the whole response being returned.
      assertTrue(sample.contains("\"title\"") && sample.contains("\"Dune\"") && !sample.contains("books"), sample);
    } finally {
      // Stopping in finally frees the port even when an assertion or the host run fails.
      server.stop(0);
    }
  }

  /**
   * The descriptor declares a value provider and a sample data resolver and references each with arguments: the
   * generator writes a parent class per declaration and a reference class per use, and they compile.
   */
  @Test
  void declaredResolversReferencedFromTheDescriptorGiveClassesThatCompile(@TempDir Path outputDir) throws Exception {
    // Both generate calls in this class read the same resources directory; only the descriptor
    // file differs between them.
    Path resources = Paths.get("src/test/resources/valueprovider");
    RestSdkExample.generate(resources.resolve("api.yaml"), resources.resolve("descriptor.yaml"), outputDir);
    // Compiling is the check that the parent classes and their reference classes fit together.
    SdkPaginationOperationTest.compile(outputDir.resolve("BookShelf/src/main"), outputDir.resolve("classes"));
    Path sources = outputDir.resolve("BookShelf/src/main/generated/com/garletia/connectors/bookshelf/internal");
    assertTrue(Files.readString(sources.resolve("metadata/values/ListBooksOperationAuthorValueProvider.java"))
                   .contains("extends AuthorsValueProvider"));
    String sample = Files.readString(sources.resolve("operation/sample/data/GetBookOperationSampleDataProvider.java"));
    // The reference class passes its argument as the expression text `#[uriParameters.id]`, quoted
    // as a Java string in the generated code.
    assertTrue(sample.contains("extends BookSampleDataProvider") && sample.contains("\"#[uriParameters.id]\""));
    // The declaration's id parameter is written as a string-typed parameter of the parent
    // provider.
    assertTrue(Files.readString(sources.resolve("operation/sample/data/BookSampleDataProvider.java"))
                   .contains(".parameter(\"id\", p -> p.type(DataType.STRING))"));
  }

  /**
   * A reference passing an argument that its declaration lacks (and leaving out one it declares) is refused.
   */
  @Test
  void referenceWithAnArgumentTheDeclarationLacksIsRefused(@TempDir Path outputDir) {
    // The bad descriptor references the book sample data declaration with an isbn argument and
    // without the id it declares.
    Path resources = Paths.get("src/test/resources/valueprovider");
    ModelGenerationException refused = assertThrows(ModelGenerationException.class, () -> RestSdkExample.generate(
        resources.resolve("api.yaml"), resources.resolve("bad-reference-descriptor.yaml"), outputDir));
    // Both problems must appear in the one exception's message, so the test fails if generation
    // stops after the first of them.
    assertTrue(refused.getMessage().contains("Argument 'isbn' does not exist in the 'book' sample data declaration."));
    assertTrue(refused.getMessage().contains("Parameter 'id' is not referenced in the 'book' sample data reference."));
  }

  /**
   * Every parameter it builds is an optional string query parameter whose display name and second
   * constructor argument both equal the given name.
   */
  private static ParameterBuilder query(String name) {
    ParameterBuilder builder = new ParameterBuilder(ParameterType.QUERY, name, name).displayName(name).required(false);
    builder.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    return builder;
  }
}
