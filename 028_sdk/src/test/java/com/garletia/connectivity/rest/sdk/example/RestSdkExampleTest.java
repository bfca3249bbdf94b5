package com.garletia.connectivity.rest.sdk.example;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.validation.RestSdkValidator;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The first steps of the README example (RestSdkExample): a descriptor that breaks a validation
 * rule stops the generation with that rule's message before any model is built.
 */
class RestSdkExampleTest {

  private static final Path API = Paths.get("src/test/resources/petstore/api.yaml");

  @Test
  void descriptorThatBreaksARuleStopsTheGenerationWithTheRulesMessage() throws Exception {
    APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(API, false);
    ConnectorDescriptor descriptor =
        new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/petstore/bad-descriptor.yaml"));
    RestSdkValidator validator = new RestSdkValidator();

    ModelGenerationException e = assertThrows(ModelGenerationException.class,
        () -> RestSdkValidator.failOnErrors(validator.validateDescriptors(apiModel, Collections.singletonList(descriptor))));
    System.out.println(e.getMessage());
    assertTrue(e.getMessage().contains("All security schemes used in the descriptor must be supported by the API specification"),
               e.getMessage());
    assertTrue(e.getMessage().contains("'oauth'"), e.getMessage());
  }
}
