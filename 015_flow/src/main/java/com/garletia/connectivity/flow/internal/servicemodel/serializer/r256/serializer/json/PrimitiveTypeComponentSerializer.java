/*
 * Primitive types carry no extra keys, so the output holds only the shared component fields.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;

public class PrimitiveTypeComponentSerializer extends AbstractComponentSerializer<PrimitiveTypeComponent> {
  // No extra properties for now
}
