package com.garletia.connectivity.rest.sdk.descgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pagination extension of the API spec as the meta-descriptor goal reads it. */
class PaginationVendorExtensionTest {

  @Test
  void paginatedOperationOnAMissingBaseOperationFailsTheGoal(@TempDir Path dir) throws Exception {
    MojoExecutionException e = assertThrows(MojoExecutionException.class,
        () -> mojo("pagination-missing-base.yaml", dir.resolve("descriptor.yaml")).execute());
    assertTrue(e.getMessage().contains("Paginated operation with id 'listPetsPaged'"), e.getMessage());
    assertTrue(e.getMessage().contains("base operation with id 'listAnimals'"), e.getMessage());
    // the "operationId: listAnimals" line of the x-paginationsMetadata extension
    assertTrue(e.getMessage().contains("pagination-missing-base.yaml:17:22 17:33"), e.getMessage());
  }

  @Test
  void paginatedOperationLeftOutAddsNoOperationNorPagination(@TempDir Path dir) throws Exception {
    Path descriptor = dir.resolve("descriptor.yaml");
    mojo("pagination-excluded.yaml", descriptor).execute();

    String yaml = Files.readString(descriptor);
    assertTrue(yaml.contains("listPets:"), yaml);
    assertFalse(yaml.contains("listPetsPaged"), yaml);
  }

  private static CreateMetaDescriptorMojo mojo(String apiSpec, Path descriptor) throws ReflectiveOperationException {
    CreateMetaDescriptorMojo mojo = new CreateMetaDescriptorMojo();
    CreateMetaDescriptorMojoTest.set(mojo, "apiSpec", new File("src/test/resources/" + apiSpec));
    CreateMetaDescriptorMojoTest.set(mojo, "metaGeneratedDescriptorFile", descriptor.toFile());
    CreateMetaDescriptorMojoTest.set(mojo, "writeLocationInformation", "false");
    return mojo;
  }
}
