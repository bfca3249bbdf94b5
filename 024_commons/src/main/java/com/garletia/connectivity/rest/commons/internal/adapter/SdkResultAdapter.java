package com.garletia.connectivity.rest.commons.internal.adapter;

import org.mule.runtime.api.metadata.TypedValue;

/**
 * Turns an extension API {@link org.mule.runtime.extension.api.runtime.operation.Result} into an SDK API
 * {@link org.mule.sdk.api.runtime.operation.Result}; an output held in a {@link TypedValue} is unwrapped.
 */
public final class SdkResultAdapter {

  private SdkResultAdapter() {}

  @SuppressWarnings("unchecked")
  public static <T, A> org.mule.sdk.api.runtime.operation.Result<T, A> from(
      org.mule.runtime.extension.api.runtime.operation.Result<?, A> result) {
    Object output = result.getOutput() instanceof TypedValue ? ((TypedValue<?>) result.getOutput()).getValue()
        : result.getOutput();
    return org.mule.sdk.api.runtime.operation.Result.<T, A>builder().output((T) output)
        .attributes(result.getAttributes().orElse(null)).mediaType(result.getMediaType().orElse(null)).build();
  }
}
