/*
 * Stand-in for the extension host's metadata type model: implementation of FunctionType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class DefaultFunctionType extends BaseMetadataType implements FunctionType {

  private final List<MetadataType> parameters;
  private final MetadataType returnType;

  public DefaultFunctionType(List<MetadataType> parameters, MetadataType returnType, MetadataFormat metadataFormat,
                             Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.parameters = List.copyOf(parameters);
    this.returnType = returnType;
  }

  @Override
  public List<MetadataType> getParameters() {
    return parameters;
  }

  @Override
  public Optional<MetadataType> getReturnType() {
    return Optional.ofNullable(returnType);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitFunction(this);
  }
}
