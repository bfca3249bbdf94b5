/*
 * Writes an auxiliary body binding as a YAML body block with three optional parts: the type schema
 * path, an override resolver, and a schema block with one entry per auxiliary field holding that
 * field's own resolver. Each resolver is written by OverrideResolverDescriptorWriter inside an
 * overrideResolver block, and it shares this writer's YamlWriter and options.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyFieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;

import java.io.IOException;
import java.util.List;

public class AuxiliarBodyBindingDescriptorWriter extends ElementWriter<AuxiliarBodyBindingDescriptor> {

  private final AuxiliarBodyBindingDescriptor bodyBinding;

  public AuxiliarBodyBindingDescriptorWriter(AuxiliarBodyBindingDescriptor bodyBinding,
                                             YamlWriter yamlWriter,
                                             WriterOptions options) {
    super(bodyBinding, yamlWriter, options);
    this.bodyBinding = bodyBinding;
  }


  @Override
  public void write() throws IOException {
    if (bodyBinding == null) {
      return;
    }
    block("body", () -> {
      // Only the schema's relative path is written, as a string. When the schema is null, no
      // typeSchema key appears.
      if (bodyBinding.getTypeSchema() != null) {
        yamlWriter.addKeyValueLine("typeSchema", bodyBinding.getTypeSchema().getRelativePath().toString());
      }

      writeOverrideResolver(yamlWriter, bodyBinding.getOverrideResolver());

      writeAuxiliarFields(yamlWriter);

    });
  }

  private void writeAuxiliarFields(YamlWriter yamlWriter) throws IOException {
    List<AuxiliarBodyFieldDescriptor> auxiliarBodyField = bodyBinding.getAuxiliarBodyField();
    // A null or empty field list omits the schema key entirely instead of writing an empty block.
    if (auxiliarBodyField == null || auxiliarBodyField.isEmpty()) {
      return;
    }

    block("schema", () -> {
      for (AuxiliarBodyFieldDescriptor auxiliarBodyFieldDescriptor : auxiliarBodyField) {
        // Each field is keyed by its parameter name. A field with no override resolver still gets
        // its key, with nothing written inside it.
        block(auxiliarBodyFieldDescriptor.getParamName(), () -> {
          writeOverrideResolver(yamlWriter, auxiliarBodyFieldDescriptor.getOverrideResolver());
        });
      }
    });
  }

  private void writeOverrideResolver(YamlWriter yamlWriter, OverrideResolverDescriptor overrideResolver) throws IOException {
    if (overrideResolver != null) {
      block("overrideResolver", () -> {
        new OverrideResolverDescriptorWriter(overrideResolver, yamlWriter, options).write();
      });
    }
  }
}
