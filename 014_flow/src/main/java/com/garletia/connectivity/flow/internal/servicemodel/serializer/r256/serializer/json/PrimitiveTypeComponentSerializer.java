/*
 * Writes primitive type components with the common fields only.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;

public class PrimitiveTypeComponentSerializer extends AbstractComponentSerializer<PrimitiveTypeComponent> {

}
