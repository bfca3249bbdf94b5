/*
 * Stand-in for the extension host's metadata type model: builder of a function type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultFunctionType;

import java.util.ArrayList;
import java.util.List;

public class FunctionTypeBuilder extends AbstractBuilder<FunctionType, FunctionTypeBuilder> {

  private final List<MetadataType> parameters = new ArrayList<>();
  private MetadataType returnType;

  public FunctionTypeBuilder(MetadataFormat format) {
    super(format);
  }

  public FunctionTypeBuilder addParameter(MetadataType parameter) {
    parameters.add(parameter);
    return this;
  }

  public FunctionTypeBuilder returnType(MetadataType returnType) {
    this.returnType = returnType;
    return this;
  }

  @Override
  public FunctionType build() {
    return new DefaultFunctionType(parameters, returnType, format, annotations);
  }
}
