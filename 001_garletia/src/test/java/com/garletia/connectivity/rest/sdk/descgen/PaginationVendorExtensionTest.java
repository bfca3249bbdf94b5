/*
 * Checks three ways the meta-descriptor goal handles the pagination extension of an API spec. A
 * paginated operation whose base operation id is absent fails the goal, and the message names both
 * ids and the source position. An operation that is left out keeps its pagination out of the
 * descriptor as well. A location prefix on the pagination parameter name is stripped for query and
 * refused for header. The mojo helpers build the goal the same way as
 * CreateMetaDescriptorMojoTest, through its reflective set.
 */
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

  @Test
  void locationPrefixOfThePaginationParameterIsStrippedOrRefused(@TempDir Path dir) throws Exception {
    String spec = Files.readString(Path.of("src/test/resources/paginated-api.yaml"));
    Path descriptor = dir.resolve("descriptor.yaml");
    // The spec is copied with only the parameter name changed, so the same pagination is read once
    // with a query prefix and once with a header prefix.
    mojo(write(dir, "query.yaml", spec.replace("parameterName: offset", "parameterName: query.offset")), descriptor)
        .execute();
    String yaml = Files.readString(descriptor);
    // The query prefix is dropped from the name written into the descriptor.
    assertTrue(yaml.contains("offsetParamName: offset"), yaml);
    assertFalse(yaml.contains("query.offset"), yaml);

    RuntimeException e = assertThrows(RuntimeException.class,
        () -> mojo(write(dir, "header.yaml", spec.replace("parameterName: offset", "parameterName: header.offset")),
                   dir.resolve("header-descriptor.yaml")).execute());
    // the loader wraps what the pagination's constructor throws
    String message = e.getCause().getCause().getMessage();
    assertTrue(message.contains("'offset' is a 'header' parameter"), message);
  }

  /**
   * Writes the text into the temporary directory, replacing any file of that name, and returns it
   * as a File for the mojo helper.
   */
  private static File write(Path dir, String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text).toFile();
  }

  private static CreateMetaDescriptorMojo mojo(File apiSpec, Path descriptor) throws ReflectiveOperationException {
    CreateMetaDescriptorMojo mojo = new CreateMetaDescriptorMojo();
    CreateMetaDescriptorMojoTest.set(mojo, "apiSpec", apiSpec);
    CreateMetaDescriptorMojoTest.set(mojo, "metaGeneratedDescriptorFile", descriptor.toFile());
    CreateMetaDescriptorMojoTest.set(mojo, "writeLocationInformation", "false");
    return mojo;
  }

  /**
   * Resolves a spec name against src/test/resources, relative to the working directory the tests
   * run in.
   */
  private static CreateMetaDescriptorMojo mojo(String apiSpec, Path descriptor) throws ReflectiveOperationException {
    return mojo(new File("src/test/resources/" + apiSpec), descriptor);
  }
}
