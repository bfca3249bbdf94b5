/*
 * Checks that the descriptor parser rejects YAML outside its dialect with a message naming the
 * offending property. It also checks that nested trigger, adapter, interceptor and configuration
 * properties land in the descriptor model, that a parameter keeps its summary apart from its
 * display name, and that a base URI mapping survives a write by DescriptorWriter and a second
 * parse. Each test builds its own DescriptorParser and reads fixtures under src/test/resources.
 * The two tests that need altered or regenerated files write them into a JUnit temporary directory
 * first, so the fixtures themselves stay untouched.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.descriptor.exception.DescriptorParsingException;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.writer.DescriptorWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DescriptorParserTest {

  @Test
  void descriptorThatDoesNotConformToTheDialectStopsWithTheFinding() {
    // The parser throws instead of returning a partial descriptor. The assertion only needs the
    // unknown property's name somewhere in the message, and passing the message as the failure
    // text shows the whole finding when the name is absent.
    DescriptorParsingException e = assertThrows(DescriptorParsingException.class,
        () -> new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/secured/unknown-property.yaml")));
    assertTrue(e.getMessage().contains("connectorColour"), e.getMessage());
  }

  /**
   * The dialect maps what the parsers read beyond endpoints: triggers with their bindings and overrides, an operation
   * adapter's auxiliary parameters and bindings, the response interceptor, the configuration and body fields.
   */
  @Test
  void dialectMapsEveryPropertyTheParsersRead() throws Exception {
    // Each assertion below walks to the first element of a list (first trigger, first query
    // binding, first adapter parameter, first interceptor condition). Reordering entries in the
    // dialect fixture therefore breaks these paths even when parsing is correct.
    ConnectorDescriptor descriptor = new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/dialect/descriptor.yaml"));
    assertEquals("payload.items", descriptor.getTriggers().get(0).getItemsExpression());
    assertEquals("watermark", descriptor.getTriggers().get(0).getParameterBindings().getQueryParameters().get(0).getValue());
    OperationAdapterDescriptor adapter = descriptor.getOperationAdapterDescriptors().get(0);
    assertEquals("size", adapter.getParameters().get(0).getName());
    // A path several levels below responseBindings.bodyBinding shows that the override resolver's
    // request is mapped too, not only the top of the binding.
    assertEquals("/schemas/book", adapter.getResponseBindings().getBodyBinding().getOverrideResolver().getRequest().getPath());
    assertEquals("payload.error != null", descriptor.getInterceptors().get(0).getInterceptorOnError().getConditions().get(0).getExpression());
    assertTrue(descriptor.getConfiguration().getRefined());
  }

  /**
   * A parameter that declares a display name and a summary keeps each.
   */
  @Test
  void parameterSummaryIsReadApartFromItsDisplayName(@TempDir Path outputDir) throws Exception {
    // The summary line is spliced in right after the display name with the same 14-space indent,
    // so YAML reads it as a sibling key of that parameter. If the fixture's displayName line
    // changes, replace finds nothing and only the summary assertion fails.
    Path descriptorFile = Files.writeString(outputDir.resolve("descriptor.yaml"),
        Files.readString(Paths.get("src/test/resources/petstore/descriptor.yaml"))
            .replace("displayName: Pet id\n", "displayName: Pet id\n              summary: The id of the pet\n"));
    // First endpoint, first operation, first URI parameter: the parameter whose display name was
    // matched in the splice above.
    ParameterDescriptor petId = new DescriptorParser().parseConnectorDescriptor(descriptorFile)
        .getEndpoints().get(0).getOperations().get(0).getExpects().getUriParameter().get(0);
    assertEquals("Pet id", petId.getDisplayName());
    assertEquals("The id of the pet", petId.getSummary());
  }

  /**
   * A base URI with several named URIs is written with its mapping inside the baseUri block, and read back whole.
   */
  @Test
  void writtenBaseUriMappingIsReadBack(@TempDir Path outputDir) throws Exception {
    ConnectorDescriptor descriptor =
        new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/dialect/base-uri-mapping.yaml"));
    // generate returns YAML text, which is written to a file because the parser reads from a path.
    Path written = Files.writeString(outputDir.resolve("descriptor.yaml"), DescriptorWriter.generate(descriptor));
    ConnectorDescriptor readBack = new DescriptorParser().parseConnectorDescriptor(written);
    // The written YAML is the failure message, so a mapping placed outside the baseUri block shows
    // up directly when the count is not 2.
    assertEquals(2, readBack.getBaseUri().getMapping().size(), Files.readString(written));
    // Index 1 checks the second named URI, so both entries survive the round trip, not just the
    // first.
    assertEquals("http://us.localhost:8081/api", readBack.getBaseUri().getMapping().get(1).getValue());
  }
}
