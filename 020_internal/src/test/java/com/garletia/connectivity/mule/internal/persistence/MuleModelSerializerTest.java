package com.garletia.connectivity.mule.internal.persistence;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.mule.internal.loader.MuleConnectorLoaderFactory;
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
import java.util.NoSuchElementException;

import org.jspecify.annotations.NonNull;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mockito.Mockito;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;

class MuleModelSerializerTest {

  private final DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine();
  private final LanguageModelLoader<@NonNull MuleConnectorModel, MuleConnectorModel.@NonNull Builder> muleLoader =
      new LanguageModelLoader<>(
          dataWeaveEngine,
          new MuleConnectorLoaderFactory().create(),
          NameIdentifier.fromFQN(
              "com::mulesoft::connectivity::mule::Metadata::MuleConnectorElement"));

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

    Exception exception =
        Assertions.assertThrows(
            NoSuchElementException.class,
            () -> {
              new MuleModelSerializer().serialize(connectorModel);
            });
    Assertions.assertEquals(
        "Every connector should have a model reference", exception.getMessage());
  }

  private void doSerializedModelVerification(
      String moduleReference, String serializedModelResource) throws IOException {
    MuleConnectorModel connectorModel = muleLoader.loadModule(moduleReference);
    MuleModelSerializer muleModelSerializer = new MuleModelSerializer();
    String actualSerializedModel = muleModelSerializer.serialize(connectorModel);
    URL resourceUrl = getResource(serializedModelResource);
    Reader expectedSerializedModel = getResourceAsReader(resourceUrl);
    // Comparing parsed JSON trees rather than raw strings means whitespace and formatting
    // differences in the resource never fail the test.
    JsonElement expected = JsonParser.parseReader(expectedSerializedModel);
    JsonElement actual = JsonParser.parseString(actualSerializedModel);
    if (!expected.equals(actual)) {
      // Write the actual model next to the expected resource in the source tree for comparison
      try {
        String actualFile = Paths.get(resourceUrl.toURI()) + ".actual";
        // This maps the compiled class-path copy back to the source resource so the output lands
        // beside the file it should replace. If the path lacks this segment, the file stays beside
        // the copy.
        actualFile = actualFile.replace("/target/test-classes/", "/src/test/resources/");
        Files.writeString(
            Paths.get(actualFile), new GsonBuilder().setPrettyPrinting().create().toJson(actual));
      } catch (URISyntaxException e) {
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
      throw new FileNotFoundException("Can't find resource '" + fileName + "'");
    }
    return resourceUrl;
  }

  private static InputStreamReader getResourceAsReader(URL resourceUrl) throws IOException {
    return new InputStreamReader(resourceUrl.openStream(), StandardCharsets.UTF_8);
  }
}
