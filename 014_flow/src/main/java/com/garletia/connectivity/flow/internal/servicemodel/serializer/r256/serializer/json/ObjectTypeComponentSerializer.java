/*
 * Writes object type components with the common fields only.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;

public class ObjectTypeComponentSerializer extends AbstractComponentSerializer<ObjectTypeComponent> {

}
