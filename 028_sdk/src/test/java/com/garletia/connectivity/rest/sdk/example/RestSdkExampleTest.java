package com.garletia.connectivity.rest.sdk.example;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestSdkExampleTest {

  private static final Path API = Paths.get("src/test/resources/petstore/api.yaml");

  @Test
  void descriptorThatBreaksARuleStopsTheGenerationWithTheRulesMessage(@TempDir Path outputDir) {
    ModelGenerationException e = assertThrows(ModelGenerationException.class,
        () -> RestSdkExample.generate(API, Paths.get("src/test/resources/petstore/bad-descriptor.yaml"), outputDir));
    assertTrue(e.getMessage().contains("All security schemes used in the descriptor must be supported by the API specification"),
               e.getMessage());
    assertTrue(e.getMessage().contains("'oauth'"), e.getMessage());
  }
}
