/*
 * Writes a service component with the common fields alone; it restates the JSON serializer
 * interface that the base class already implements.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.JsonSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

public class ServiceComponentSerializer extends AbstractComponentSerializer<ServiceComponent>
    implements JsonSerializer<ServiceComponent> {
  // Doesn't have extra properties  for now

}
