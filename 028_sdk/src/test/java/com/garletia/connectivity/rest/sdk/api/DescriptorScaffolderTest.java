/*
 * Tests the scaffolder against one OAS 3 YAML spec. The full path writes a descriptor file that is
 * parsed back and validated against the spec's API model. The model-only path is checked for how a
 * bodyless POST is scaffolded. A spec file that does not exist must raise InvalidSourceException.
 * All three tests use the same DescriptorMode with every flag on.
 */
package com.garletia.connectivity.rest.sdk.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.validation.RestSdkValidator;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.InvalidSourceException;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scaffolder's job: a spec gives a descriptor that the parser reads back and the validator accepts.
 */
class DescriptorScaffolderTest {

  private static final File API = new File("src/test/resources/scaffold/api.yaml");
  /**
   * All ten mode flags are true, so each test scaffolds with every option switched on, and the
   * assertions below depend on that output shape.
   */
  private static final DescriptorMode ALL = new DescriptorMode(true, true, true, true, true, true, true, true, true, true);

  @Test
  void scaffoldedDescriptorIsReadBackAndAccepted(@TempDir Path outputDir) throws Exception {
    // The last argument is false in every call here, and the output goes to the per-test temporary
    // folder.
    DescriptorScaffolder.scaffoldDescriptor(API, SpecFormat.YAML_OAS3, outputDir, ALL, false);
    Path descriptorFile = outputDir.resolve("descriptor.yaml");
    System.out.println(new String(Files.readAllBytes(descriptorFile), StandardCharsets.UTF_8));

    ConnectorDescriptor descriptor = new DescriptorParser().parseConnectorDescriptor(descriptorFile);
    // failOnErrors throws if the scaffolded descriptor disagrees with the spec, so reaching the
    // assertions means the validator accepted it.
    RestSdkValidator.failOnErrors(new RestSdkValidator().validateDescriptors(
        new AMFAPIModelFactory(Collections.emptyList()).build(API.toPath(), false), Collections.singletonList(descriptor)));

    assertEquals("Notes", descriptor.getConnectorName());
    assertEquals("http://localhost:8081/notes-api", descriptor.getBaseUri().getValue());
    // Counts operations across all endpoints, so the spec's four operations must each appear once
    // however they are grouped.
    assertEquals(4, descriptor.getEndpoints().stream().mapToInt(e -> e.getOperations().size()).sum());
    // The second endpoint's first operation must carry noteId as its first URI parameter, so this
    // check depends on endpoint and operation order.
    assertEquals("noteId", descriptor.getEndpoints().get(1).getOperations().get(0).getExpects().getUriParameter().get(0).getParamName());
  }

  /**
   * The POST of the spec answers 201 without a body: it is scaffolded void and skips the output type validation.
   */
  @Test
  void bodylessPostIsScaffoldedVoid() throws Exception {
    ConnectorDescriptor descriptor = DescriptorScaffolder.scaffoldDescriptorModel(API, SpecFormat.YAML_OAS3, ALL, false);
    // Index 1 of the first endpoint expects the POST to be scaffolded after another operation on
    // the same path.
    OperationDescriptor createNote = descriptor.getEndpoints().get(0).getOperations().get(1);

    assertEquals("post", createNote.getMethod());
    assertEquals(Boolean.TRUE, createNote.getVoidOperation());
    assertEquals(Boolean.TRUE, createNote.getSkipOutputTypeValidation());
  }

  @Test
  void missingSpecIsAnInvalidSource(@TempDir Path outputDir) {
    assertThrows(InvalidSourceException.class, () -> DescriptorScaffolder.scaffoldDescriptor(
        new File("src/test/resources/scaffold/missing.yaml"), SpecFormat.YAML_OAS3, outputDir, ALL, false));
  }
}
