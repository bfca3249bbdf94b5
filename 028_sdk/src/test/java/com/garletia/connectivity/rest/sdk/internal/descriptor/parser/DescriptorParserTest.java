package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.descriptor.exception.DescriptorParsingException;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class DescriptorParserTest {

  @Test
  void descriptorThatDoesNotConformToTheDialectStopsWithTheFinding() {
    DescriptorParsingException e = assertThrows(DescriptorParsingException.class,
        () -> new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/secured/unknown-property.yaml")));
    assertTrue(e.getMessage().contains("connectorColour"), e.getMessage());
  }
}
