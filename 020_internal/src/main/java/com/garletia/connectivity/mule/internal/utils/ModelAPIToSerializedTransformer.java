/*
 * Converts the model API's provider descriptions into their serialized counterparts.
 * transformResolvedProviders is the entry point: each selector-to-ProviderReferences entry is
 * rebuilt by walking down through provider references, their arguments, field selectors and type
 * reference expressions. Null provider references stay null, while multi-segment parameter
 * selectors and unrecognized expression types are rejected with exceptions.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ContextReferenceVariable;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedContextReferenceVariable;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedObjectFieldSelector;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderArgument;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderReference;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedProviderReferences;
import com.garletia.connectivity.mule.persistence.model.provider.SerializedTypeReferenceExpression;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ModelAPIToSerializedTransformer {

  private ModelAPIToSerializedTransformer() {
    // Empty
  }

  public static Map<SerializedObjectFieldSelector, SerializedProviderReferences> transformResolvedProviders(
      Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> modelApiProviders) {
    // Collectors.toMap throws IllegalStateException if two entries produce equal serialized keys.
    return modelApiProviders.entrySet().stream()
        .collect(Collectors.toMap(
            entry -> transformObjectFieldSelector(entry.getKey()),
            entry -> transformProviderReferences(entry.getValue())));
  }

  private static SerializedProviderReferences transformProviderReferences(
      ExecutableComponentModel.ProviderReferences modelApiProviderReferences) {
    // Value and metadata references are converted independently, so either may be null in the
    // result.
    return new SerializedProviderReferences(
        transformProviderReference(modelApiProviderReferences.getValueProviderReference()),
        transformProviderReference(modelApiProviderReferences.getMetadataProviderReference()));
  }

  private static SerializedProviderReference transformProviderReference(ProviderReference modelApiProviderReference) {
    // A missing reference stays null, for example when only a value provider is configured.
    if (modelApiProviderReference == null) {
      return null;
    }

    // Arguments keep their original order in the list.
    List<SerializedProviderArgument> arguments = modelApiProviderReference.getArguments().stream()
        .map(ModelAPIToSerializedTransformer::transformProviderArgument)
        .collect(Collectors.toList());

    return new SerializedProviderReference(modelApiProviderReference.getName(), arguments);
  }

  private static SerializedProviderArgument transformProviderArgument(ProviderArgument modelApiProviderArgument) {
    return new SerializedProviderArgument(
        transformObjectFieldSelector(modelApiProviderArgument.getParameterSelector()),
        transformTypeReferenceExpression(modelApiProviderArgument.getInputSelector()));
  }

  private static SerializedObjectFieldSelector transformObjectFieldSelector(ObjectFieldSelector modelApiSelector) {
    // Only selectors of zero or one segment pass; a path of {"a", "b"} fails with "Nested
    // Providers not allowed: a.b".
    if (modelApiSelector.getPath().length > 1) {
      throw new RuntimeException("Nested Providers not allowed: " + String.join(".", modelApiSelector.getPath()));
    }

    // The path array is handed over as is, not rebuilt.
    return new SerializedObjectFieldSelector(modelApiSelector.isRelative(), modelApiSelector.getPath());
  }

  private static SerializedTypeReferenceExpression transformTypeReferenceExpression(
      TypeReferenceExpression modelApiTypeRef) {
    if (modelApiTypeRef instanceof ContextReferenceVariable) {
      ContextReferenceVariable contextVar = (ContextReferenceVariable) modelApiTypeRef;
      return new SerializedContextReferenceVariable(contextVar.getName());
    }

    // Unlike parameter selectors, input selectors get no nesting check, so multi-segment paths are
    // accepted here.
    if (modelApiTypeRef instanceof ObjectFieldSelector) {
      ObjectFieldSelector objectFieldSelector = (ObjectFieldSelector) modelApiTypeRef;
      return new SerializedObjectFieldSelector(objectFieldSelector.isRelative(), objectFieldSelector.getPath());
    }

    // A null expression fails neither instanceof test, so getClass throws NullPointerException
    // here instead.
    throw new IllegalArgumentException("Unknown type reference expression: " + modelApiTypeRef.getClass());
  }
}
