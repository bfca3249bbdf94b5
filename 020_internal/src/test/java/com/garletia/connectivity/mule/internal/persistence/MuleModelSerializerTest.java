/*
 * Tests that the serializer turns connector models into JSON of the expected shape. One path loads
 * a connector module through a DataWeave-backed loader and compares the serialized JSON tree with
 * a stored resource, writing the actual output beside that resource when they differ. Another
 * builds a model by hand, with one named record type shared by a connection and an operation, and
 * checks that it is written once into a catalog and referred to by key. A third uses a mostly
 * unstubbed mock to check the error when the model reference is absent.
 */
package com.garletia.connectivity.mule.internal.persistence;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.mule.internal.loader.MuleConnectorLoaderFactory;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.NoSuchElementException;

import org.jspecify.annotations.NonNull;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.Mockito;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.LiteralReference;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

class MuleModelSerializerTest {

  /**
   * Declared before the loader so that it is already set when the loader's field initializer reads
   * it.
   */
  private final DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine();
  /**
   * Combines the engine above, the factory's output and a fully qualified DataWeave name. Its
   * loadModule call is the only way the parameterized test gets a model.
   */
  private final LanguageModelLoader<@NonNull MuleConnectorModel, MuleConnectorModel.@NonNull Builder> muleLoader =
      new LanguageModelLoader<>(
          dataWeaveEngine,
          new MuleConnectorLoaderFactory().create(),
          NameIdentifier.fromFQN(
              "com::mulesoft::connectivity::mule::Metadata::MuleConnectorElement"));

  /**
   * JUnit runs this once per listed value. The expected resource path is fixed, so any added
   * connector name would be compared against the same file.
   */
  @ParameterizedTest
  @ValueSource(strings = {"com::mulesoft::connectivity::pulseconnector::anypoint"})
  void testMuleModelSerializer(String connectorName) throws IOException {
    // Module references are DataWeave FQNs. For example,
    // "com::mulesoft::connectivity::pulseconnector::anypoint" becomes "...::anypoint::Connector".
    doSerializedModelVerification(connectorName + "::Connector", "/META-INF/pulseconnector.ic");
  }

  @Test
  void testMuleModelSerializerWithException() {
    // Only name and category are stubbed. Every other getter keeps Mockito's default, so the model
    // has no model reference and the serializer must throw.
    MuleConnectorModel connectorModel = Mockito.mock(MuleConnectorModel.class);
    Mockito.when(connectorModel.getName()).thenReturn("PULSE");
    Mockito.when(connectorModel.getCategory()).thenReturn(Category.COMMUNITY);

    // assertThrows fails if nothing is thrown or the exception is not a NoSuchElementException or
    // a subclass of it, and it returns the exception so its message can be checked.
    Exception exception =
        Assertions.assertThrows(
            NoSuchElementException.class,
            () -> {
              new MuleModelSerializer().serialize(connectorModel);
            });
    // The text must match exactly, so changing the serializer's message breaks this test.
    Assertions.assertEquals(
        "Every connector should have a model reference", exception.getMessage());
  }

  @Test
  void testMuleModelSerializerWithModelBuiltInCode() {
    // A connection whose input fields carry a label and semantic terms, and an operation whose input and output
    // are that same named record type: the type goes to the catalog once and every place refers to it.
    WeaveType fields = new ObjectType(
        JavaConverters.asScalaBuffer(List.of(
            field("baseUri", new Metadata("label", literal("Base Uri"), null)),
            field("password", new Metadata("semanticTerms",
                new ArrayMetadataValue(JavaConverters.asScalaBuffer(List.<MetadataValue>of(literal("password"))), null),
                null)))), false, false);
    // Wrapping the object type in a reference named pulse::Types::Record gives it a name, which
    // lets the serializer put it in the catalog instead of writing it inline.
    WeaveType record = new SimpleReferenceType(NameIdentifier.fromFQN("pulse::Types::Record"), Option.empty(),
                                               new LiteralReference(fields, Option.empty()));
    // This one instance is used for the connection input and for the operation's input and output,
    // so all three should resolve to the same catalog key.
    TypeModel recordModel = new TypeModel.Builder().withDataType(record).build();
    MuleConnectorModel connectorModel = new MuleConnectorModel.Builder()
        .withName("pulse").withDisplayName("Pulse").withVersion("1.0.0").withDescription("Pulse connector")
        .withVendor("Example").withCategory(Category.SELECT).withModelReference("pulse::Connector::connector")
        .withConnections(List.of(new MuleConnectionProviderModel.Builder()
            .inputType(recordModel)
            .authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
            .withModelReference("pulse::Connector::connector.connections.basic")
            .name("basic")
            .build()))
        .withTestConnection(new TestConnectionModel.Builder().withModelReference("pulse::Connector::connector.testConnection").build())
        .withOperations(List.of(new OperationModel.Builder()
            .withName("getRecord").withDisplayName("Get record")
            .withInputType(recordModel).withOutputType(recordModel)
            .withErrorOutputType(new TypeModel.Builder().withDataType(new StringType(Option.empty())).build())
            .withModelReference("pulse::Connector::connector.operations.getRecord")
            .build()))
        .build();

    // The output is parsed so the checks can walk it by key instead of matching raw text.
    JsonObject json = JsonParser.parseString(new MuleModelSerializer().serialize(connectorModel)).getAsJsonObject();

    JsonObject connection = json.getAsJsonArray("connections").get(0).getAsJsonObject();
    // A catalogued type appears as the string "@ref:" plus its catalog key, here the first key
    // "0x1", not as an inline object.
    Assertions.assertEquals("@ref:0x1", connection.get("inputType").getAsString());
    Assertions.assertEquals("basic", connection.getAsJsonObject("authenticationType").get("type").getAsString());
    JsonObject operation = json.getAsJsonArray("operations").get(0).getAsJsonObject();
    Assertions.assertEquals("@ref:0x1", operation.get("inputType").getAsString());
    Assertions.assertEquals("@ref:0x1", operation.get("outputType").getAsString());
    // The unnamed String type is written inline as an object with a "type" member. It is not
    // catalogued, which is why the catalog holds exactly one entry.
    Assertions.assertEquals("String", operation.getAsJsonObject("errorOutputType").get("type").getAsString());
    JsonObject catalog = json.getAsJsonObject("catalog");
    Assertions.assertEquals(1, catalog.size());
    // Fields keep their declared order: baseUri at index 0 and password at index 1.
    JsonArray recordFields = catalog.getAsJsonObject("0x1").getAsJsonArray("fields");
    Assertions.assertEquals("Base Uri",
        recordFields.get(0).getAsJsonObject().getAsJsonObject("annotations").get("label").getAsString());
    // Gson's toString on a JSON array prints it compactly, so the expected text has no spaces.
    Assertions.assertEquals("[\"password\"]",
        recordFields.get(1).getAsJsonObject().getAsJsonObject("annotations").get("semanticTerms").toString());
  }

  /**
   * Builds a string-typed literal for metadata values such as a label or a semantic term.
   */
  private static LiteralMetadataValue literal(String value) {
    return new LiteralMetadataValue(value, new StringType(Option.empty()), null);
  }

  /**
   * Builds a String-valued field whose key is the given name with no namespace and no key
   * attributes, then attaches the metadata before returning it.
   */
  private static KeyValuePairType field(String name, Metadata metadata) {
    KeyValuePairType field = new KeyValuePairType(
        new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))), JavaConverters.asScalaBuffer(List.of())),
        new StringType(Option.empty()), false, false);
    field.withMetadata(metadata);
    return field;
  }

  private void doSerializedModelVerification(
      String moduleReference, String serializedModelResource) throws IOException {
    // Resolves the DataWeave module by its fully qualified name and builds the connector model
    // from it.
    MuleConnectorModel connectorModel = muleLoader.loadModule(moduleReference);
    MuleModelSerializer muleModelSerializer = new MuleModelSerializer();
    String actualSerializedModel = muleModelSerializer.serialize(connectorModel);
    // A missing resource throws FileNotFoundException before any comparison is made.
    URL resourceUrl = getResource(serializedModelResource);
    Reader expectedSerializedModel = getResourceAsReader(resourceUrl);
    // Comparing parsed JSON trees rather than raw strings means whitespace and formatting
    // differences in the resource never fail the test.
    JsonElement expected = JsonParser.parseReader(expectedSerializedModel);
    JsonElement actual = JsonParser.parseString(actualSerializedModel);
    // Gson's JsonObject equality ignores member order but JsonArray equality does not, so
    // reordered keys still pass while reordered list entries fail.
    if (!expected.equals(actual)) {
      // Write the actual model next to the expected resource in the source tree for comparison
      try {
        // For example, .../target/test-classes/META-INF/pulseconnector.ic gives
        // .../target/test-classes/META-INF/pulseconnector.ic.actual before the rewrite below.
        String actualFile = Paths.get(resourceUrl.toURI()) + ".actual";
        // This maps the compiled class-path copy back to the source resource so the output lands
        // beside the file it should replace. If the path lacks this segment, the file stays beside
        // the copy.
        actualFile = actualFile.replace("/target/test-classes/", "/src/test/resources/");
        // Pretty printing keeps the file readable in a diff. writeString with no options creates
        // the file or truncates an existing one.
        Files.writeString(
            Paths.get(actualFile), new GsonBuilder().setPrettyPrinting().create().toJson(actual));
      } catch (URISyntaxException e) {
        // The method declares only IOException, so the checked URI error is wrapped in an
        // unchecked one.
        throw new RuntimeException(e);
      }
      // Only reached on a mismatch, after the actual file is written. Equal models write nothing.
      Assertions.assertEquals(expected, actual);
    }
  }

  private static URL getResource(String fileName) throws FileNotFoundException {
    // A leading "/" resolves from the class-path root, not this class's package.
    URL resourceUrl = MuleModelSerializerTest.class.getResource(fileName);
    if (resourceUrl == null) {
      // Getting null from getResource here becomes a checked error that includes the name that was
      // searched for.
      throw new FileNotFoundException("Can't find resource '" + fileName + "'");
    }
    return resourceUrl;
  }

  private static InputStreamReader getResourceAsReader(URL resourceUrl) throws IOException {
    // Decodes as UTF-8 whatever the platform default charset is.
    return new InputStreamReader(resourceUrl.openStream(), StandardCharsets.UTF_8);
  }
}
