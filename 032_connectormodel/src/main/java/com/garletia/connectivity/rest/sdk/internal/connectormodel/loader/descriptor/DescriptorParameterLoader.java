/*
 * Merges descriptor parameter declarations into an operation's parameter builders, looked up by
 * parameter type and name. loadParameters copies the whole declaration, sets a primitive type when
 * a data type is named, and attaches a value provider. loadOverrideParameters touches only a
 * parameter's value provider and metadata key kind. Both treat a null list as nothing to do.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;

import java.util.List;

/**
 * Applies what the descriptor says of an operation's parameters to their builders.
 */
public class DescriptorParameterLoader {

  private DescriptorParameterLoader() {}

  static void loadParameters(List<ParameterDescriptor> parameterDescriptors, ParameterType parameterType,
                             OperationBuilder operationBuilder) {
    if (parameterDescriptors == null) {
      return;
    }
    for (ParameterDescriptor descriptor : parameterDescriptors) {
      // The builder is looked up by type, the external paramName and the descriptor's name. The
      // name is also stored as the parameter identifier just below.
      ParameterBuilder builder =
          operationBuilder.getOrCreateParameterBuilder(parameterType, descriptor.getParamName(), descriptor.getName());
      builder.parameterIdentifier(descriptor.getName())
          .displayName(descriptor.getDisplayName())
          .description(descriptor.getDescription())
          .muleAlias(descriptor.getAlias())
          .required(descriptor.getRequired())
          .defaultValue(descriptor.getDefaultValue())
          .ignored(descriptor.isIgnored())
          .summary(descriptor.getSummary());
      // The primitive type is set only when a data type is declared. If forName returns null, the
      // type falls back to STRING. Otherwise the ParameterDataType is mapped to the PrimitiveType
      // constant with the same name, so valueOf throws IllegalArgumentException for any data type
      // name that PrimitiveType lacks.
      if (descriptor.getDataType() != null) {
        ParameterDataType dataType = ParameterDataType.forName(descriptor.getDataType().getName());
        builder.getTypeDefinitionBuilder().primitive(dataType == null ? PrimitiveType.STRING : PrimitiveType.valueOf(dataType.name()));
      }
      // Runs for every parameter, whether or not it declares a value provider; whatever
      // getValueProvider returns is handed on.
      DescriptorValueProviderLoader.loadValueProvider(descriptor.getValueProvider(), builder.getValueProviderBuilder());
    }
  }

  static void loadOverrideParameters(List<OverridesParameterDescriptor> overrides, ParameterType parameterType,
                                     OperationBuilder operationBuilder) {
    if (overrides == null) {
      return;
    }
    for (OverridesParameterDescriptor override : overrides) {
      // An override names its parameter by paramName only, so null is passed where loadParameters
      // passes the descriptor's name.
      ParameterBuilder builder = operationBuilder.getOrCreateParameterBuilder(parameterType, override.getParamName(), null);
      DescriptorValueProviderLoader.loadValueProvider(override.getValueProvider(), builder.getValueProviderBuilder());
      // Only the metadata key's kind is copied, and only when the override declares a metadata
      // key.
      if (override.getMetadataKey() != null) {
        builder.getMetadataKeyBuilder().kind(override.getMetadataKey().getKind());
      }
    }
  }
}
