package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;

/**
 * Writes only the common component properties from the base class.
 */
public class ObjectTypeComponentSerializer extends AbstractComponentSerializer<ObjectTypeComponent> {
  // Doesn't have extra properties  for now
}
