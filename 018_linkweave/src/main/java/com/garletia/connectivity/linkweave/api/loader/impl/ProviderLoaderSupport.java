/*
 * Static helpers that fill the shared part of a provider model builder from a DataWeave reference.
 * configure sets the name, the model reference, the input type from type argument 0 and the error
 * output type from the executor's result. typeArgument and executor are also called on their own
 * by the value provider loader, for its later type arguments and its paging check.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderModel;

import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

/**
 * What the value and metadata provider loaders share. A provider is declared with a generic type
 * ({@code ValueProvider<Input, Value, DisplayProperties>}, {@code MetadataProvider<Input>}) whose
 * type arguments give its types; its {@code executor} gives its error output.
 */
final class ProviderLoaderSupport {

  private ProviderLoaderSupport() {
  }

  static <B extends ProviderModel.ProviderBuilder<?, B>> B configure(B builder, DataWeaveReference<?> provider, @Nullable String name) {
    // The name is required: a null name throws a NullPointerException with this message before
    // anything is set.
    builder.name(Objects.requireNonNull(name, "A provider must have a name"));
    builder.withModelReference(provider.getPath());
    // A missing first type argument raises InvalidConnectorException, located at the declaration's
    // type.
    builder.inputType(typeArgument(provider, 0).orElseThrow(() -> new InvalidConnectorException(
        "The provider '" + name + "' must declare its input type", provider.getType().getLocation())));
    builder.errorOutputType(TypeUtils.getOperationResult(executor(provider)).errorOutputType());
    return builder;
  }

  static Optional<TypeModel> typeArgument(DataWeaveReference<?> provider, int index) {
    // Only a SimpleReferenceType carries type arguments, so any other declared type yields empty.
    // An index past the arguments also yields empty: MetadataProvider<Input> has one argument, so
    // index 1 gives empty.
    if (provider.getType() instanceof SimpleReferenceType reference) {
      return reference.getTypeParameters()
          .filter(arguments -> arguments.length > index)
          .map(arguments -> new TypeModel.Builder().withDataType(arguments[index]).build());
    }
    return Optional.empty();
  }

  static FunctionType executor(DataWeaveReference<?> provider) {
    // The declared reference type is resolved to its definition before executor is looked up as a
    // property of it.
    DWType executor = TypeUtils.requireObjectPropertyType(TypeUtils.resolveReferenceType(provider.getType()), "executor");
    return TypeUtils.resolveFunctionType(executor);
  }
}
