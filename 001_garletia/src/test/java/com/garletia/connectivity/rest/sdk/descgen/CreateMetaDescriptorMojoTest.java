/*
 * Runs the meta-descriptor goal directly by setting its private fields through reflection, with no
 * Maven build around it. It then checks that the written descriptor starts with the descriptor
 * header and names the spec's paginated operation and its offset pagination. Other tests in this
 * package reuse the set helper.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateMetaDescriptorMojoTest {

  @Test
  void writesAMetaDescriptorWithThePaginationOfTheSpec(@TempDir Path dir) throws Exception {
    Path descriptor = dir.resolve("meta-generated-descriptor.yaml");
    CreateMetaDescriptorMojo mojo = new CreateMetaDescriptorMojo();
    set(mojo, "apiSpec", new File("src/test/resources/paginated-api.yaml"));
    set(mojo, "metaGeneratedDescriptorFile", descriptor.toFile());
    set(mojo, "writeLocationInformation", "false");

    mojo.execute();

    String yaml = Files.readString(descriptor);
    System.out.println(yaml);
    assertTrue(yaml.startsWith("#% Rest Connector Descriptor 1.0"), yaml);
    assertTrue(yaml.contains("offsetStrategy-listPetsPaged"), yaml);
    assertTrue(yaml.contains("listPetsPaged:"), yaml);
  }

  /**
   * Looks the field up among those declared by the target's own class, so a field inherited from a
   * superclass raises NoSuchFieldException; setAccessible lets a private field be written.
   */
  static void set(Object target, String name, Object value) throws ReflectiveOperationException {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
