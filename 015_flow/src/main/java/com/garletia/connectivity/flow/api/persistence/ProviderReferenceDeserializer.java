/*
 * Turns an untyped map into a ProviderReference made of a name and a list of arguments. Each
 * argument pairs a parameter field selector with an input expression. An input entry that carries
 * a "name" becomes a context variable, and any other input is read as a field selector. The class
 * holds static methods only.
 */
package com.garletia.connectivity.flow.api.persistence;

import com.garletia.connectivity.linkweave.api.model.provider.ContextReferenceVariable;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;

import java.util.List;
import java.util.Map;

public class ProviderReferenceDeserializer {

  private ProviderReferenceDeserializer() {}

  public static ProviderReference createReference(Map<?, ?> value) {
    return new ProviderReference((String) value.get("name"), getProviderArguments(value));
  }

  private static List<ProviderArgument> getProviderArguments(Map<?, ?> value) {
    // "arguments" must be a list of maps. Stream.toList returns an unmodifiable list.
    return ((List<?>) value.get("arguments")).stream()
        .map(m -> (Map<?, ?>) m)
        .map(m -> new ProviderArgument(deserializeObjectFieldSelector(m.get("parameterSelector")),
                                       deserializeTypeReferenceExpression(m.get("inputSelector"))))
        .toList();
  }

  private static ObjectFieldSelector deserializeObjectFieldSelector(Object o) {
    Map<?, ?> map = (Map<?, ?>) o;
    // "relative" is unboxed, so it must be present and Boolean; "path" must be a list of strings.
    return ObjectFieldSelector.create(
        (boolean) map.get("relative"),
        (List<String>) map.get("path"));
  }

  private static TypeReferenceExpression deserializeTypeReferenceExpression(Object o) {
    Map<?, ?> ref = (Map<?, ?>) o;
    String name = (String) ref.get("name");
    // The presence of "name" alone decides the expression kind.
    return name != null
        ? ContextReferenceVariable.create(name)
        : deserializeObjectFieldSelector(ref);
  }
}
