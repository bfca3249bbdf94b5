/*
 * Writes service components with the common fields only, using the base serializer's behaviour.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;

public class ServiceComponentSerializer extends AbstractComponentSerializer<ServiceComponent>
    implements JsonSerializer<ServiceComponent> {
}
