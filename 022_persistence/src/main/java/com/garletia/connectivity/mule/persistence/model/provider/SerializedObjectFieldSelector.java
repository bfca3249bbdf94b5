package com.garletia.connectivity.mule.persistence.model.provider;

import lombok.Value;

/**
 * Selects a field by its path, from the root ({@code relative} false) or from the current object.
 */
@Value
public class SerializedObjectFieldSelector implements SerializedTypeReferenceExpression {

  boolean relative;
  String[] path;

  /**
   * The selector as written in the model, e.g. "/recordId" from the root or "state" relative; it names the
   * selector where it is a key of a serialized map.
   */
  @Override
  public String toString() {
    return (relative ? "" : "/") + String.join("/", path);
  }
}
