/*
 * Static helpers that wrap a field path in an ObjectFieldSelector, always with false as its first
 * argument, and ask an ExecutableComponentModel for the value, input metadata or output metadata
 * provider reference at that path. Each returns the model's Optional unchanged, so an empty result
 * means the model has no such provider there.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.util.List;
import java.util.Optional;

public class R256ProviderReferenceResolver {

  /**
   * No instances; every member is static.
   */
  private R256ProviderReferenceResolver() {
  }

  public static Optional<ProviderReference> getValueProviderReference(ExecutableComponentModel<?> componentModel, List<String> path) {
    return componentModel.getValueProviderReferenceFor(new ObjectFieldSelector(false, path));
  }

  public static Optional<ProviderReference> getInputTypeProviderReference(ExecutableComponentModel<?> componentModel,
                                                                          List<String> path) {
    return componentModel.getInputMetadataProviderReferenceFor(new ObjectFieldSelector(false, path));
  }

  public static Optional<ProviderReference> getOutputTypeProviderReference(ExecutableComponentModel<?> componentModel,
                                                                           List<String> path) {
    return componentModel.getOutputMetadataProviderReferenceFor(new ObjectFieldSelector(false, path));
  }
}
