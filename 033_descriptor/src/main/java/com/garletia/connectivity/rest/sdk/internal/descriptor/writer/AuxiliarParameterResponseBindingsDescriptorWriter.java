/*
 * Writes an auxiliary parameter's response bindings as a YAML response block holding its location,
 * the output resolver through the IfNotEmpty variant, and the body written by
 * AuxiliarBodyBindingDescriptorWriter.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;

import java.io.IOException;

public class AuxiliarParameterResponseBindingsDescriptorWriter
    extends ElementWriter<AuxiliarParameterResponseBindingsDescriptor> {

  private final AuxiliarParameterResponseBindingsDescriptor descriptor;

  public AuxiliarParameterResponseBindingsDescriptorWriter(AuxiliarParameterResponseBindingsDescriptor descriptor,
                                                           YamlWriter yamlWriter,
                                                           WriterOptions options) {
    super(descriptor, yamlWriter, options);
    this.descriptor = descriptor;
  }

  @Override
  public void write() throws IOException {
    if (descriptor == null) {
      return;
    }

    block("response", () -> {
      writeLocation();
      yamlWriter.addKeyValueLineIfNotEmpty("mule-OutputResolver", descriptor.getMuleOutputResolver());
      // A null body binding is passed straight through. That writer then returns without output,
      // leaving only the location and resolver inside the response block.
      new AuxiliarBodyBindingDescriptorWriter(descriptor.getBodyBinding(), yamlWriter, options).write();
    });
  }
}
