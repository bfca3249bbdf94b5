/*
 * Writes only the common component fields; the base class hook is left as a no-op.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.garletia.connectivity.flow.internal.servicemodel.model.ParameterTypeComponent;

public class ParameterTypeComponentSerializer extends AbstractComponentSerializer<ParameterTypeComponent> {
 // Doesn't have extra properties for now
}
