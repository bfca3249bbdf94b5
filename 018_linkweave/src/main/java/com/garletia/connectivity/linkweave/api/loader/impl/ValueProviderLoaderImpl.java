/*
 * Fills a value provider builder in two steps. ProviderLoaderSupport first sets the shared
 * provider data. Then the value-specific types come from type arguments 1 and 2, and pagination is
 * decided by the shape of the executor's success type.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Loads a value provider: its input, provided value and display properties types are the type
 * arguments of its declaration; it is paginated when its executor's success value has
 * {@code items} and {@code nextPage}.
 */
public class ValueProviderLoaderImpl extends ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> {

  @Override
  protected ValueProviderModel.Builder createBuilder() {
    return new ValueProviderModel.Builder();
  }

  @Override
  protected ValueProviderModel.Builder configureBuilder(ValueProviderModel.Builder builder, DataWeaveReference<?> provider,
                                                        @Nullable String name) {
    // The builder is changed in place, so the return value is not needed. A missing name or input
    // type fails here, before the value type is checked.
    ProviderLoaderSupport.configure(builder, provider, name);
    // The second type argument is required. For example, a declaration with only an Input argument
    // throws here.
    builder.providedValueType(ProviderLoaderSupport.typeArgument(provider, 1).orElseThrow(() -> new InvalidConnectorException(
        "The value provider '" + name + "' must declare the type of its values", provider.getType().getLocation())));
    // Display properties are optional and set only when a third argument exists.
    ProviderLoaderSupport.typeArgument(provider, 2).ifPresent(builder::displayPropertiesType);
    TypeModel success = TypeUtils.getOperationResult(ProviderLoaderSupport.executor(provider)).getSuccessOperationExecutorReturnType();
    // The success type is resolved through references so that a named object type can be inspected
    // by its fields.
    DWType value = TypeUtils.resolveReferenceType(success.getDataType());
    boolean paginated;
    // Paginated only when both items and nextPage exist. An IllegalStateException from either
    // lookup counts as not paginated.
    try {
      paginated = TypeUtils.getObjectProperty(value, "items").isPresent() && TypeUtils.getObjectProperty(value, "nextPage").isPresent();
    } catch (IllegalStateException notAnObject) {
      paginated = false;
    }
    return builder.isPaginated(paginated);
  }
}
