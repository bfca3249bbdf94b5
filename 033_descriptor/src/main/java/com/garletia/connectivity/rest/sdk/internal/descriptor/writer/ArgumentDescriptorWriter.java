/*
 * Writes one argument as YAML: a block keyed by the argument's name holds its location and, when a
 * value exists, a nested value block carrying the weave expression string.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;

import java.io.IOException;

public class ArgumentDescriptorWriter extends ElementWriter<ArgumentDescriptor> {

  private final ArgumentDescriptor argumentDescriptor;

  public ArgumentDescriptorWriter(ArgumentDescriptor argumentDescriptor,
                                  YamlWriter yamlWriter,
                                  WriterOptions options) {
    super(argumentDescriptor, yamlWriter, options);
    this.argumentDescriptor = argumentDescriptor;
  }


  @Override
  public void write() throws IOException {
    // A null descriptor produces no output at all, not even the name key.
    if (argumentDescriptor == null) {
      return;
    }
    block(argumentDescriptor.getName(), () -> {
      writeLocation();

      WeaveExpressionDescriptor value = argumentDescriptor.getValue();

      // Without a value, the argument block still appears and holds only its location.
      if (value != null) {
        block("value", () -> {
          writeLocation();
          yamlWriter.addKeyValueLine("expression", value.getExpression());
        });
      }
    });
  }
}
