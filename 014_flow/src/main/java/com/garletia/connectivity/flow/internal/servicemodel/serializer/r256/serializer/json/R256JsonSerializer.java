/*
 * Holds one Gson instance that writes a whole ServiceModel as indented JSON. A custom serializer
 * is registered for each component class. Gson walks the model reflectively and hands every
 * component whose class is registered to its serializer. The Lombok builder has no settable
 * fields, because the only field is final and already initialized, so every instance is set up the
 * same way.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.servicemodel.ArrayTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.EnumComponent;
import com.garletia.connectivity.flow.api.servicemodel.InParameterComponent;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;
import com.garletia.connectivity.flow.api.servicemodel.OutParameterComponent;
import com.garletia.connectivity.flow.api.servicemodel.ParameterTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.PropertyComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceModel;

import java.io.Writer;
import java.lang.reflect.Modifier;

import lombok.Builder;

@Builder
public class R256JsonSerializer {

  /**
   * registerTypeAdapter matches the exact class, so a component class missing from this list is
   * written by Gson's reflective field output instead. Transient fields are left out of that
   * reflective output.
   */
  private final Gson gson = new GsonBuilder()
      .excludeFieldsWithModifiers(Modifier.TRANSIENT)
      .registerTypeAdapter(ServiceComponent.class, new ServiceComponentSerializer())
      .registerTypeAdapter(OperationComponent.class, new OperationComponentSerializer())
      .registerTypeAdapter(InParameterComponent.class, new InParameterComponentSerializer())
      .registerTypeAdapter(ParameterTypeComponent.class, new ParameterTypeComponentSerializer())
      .registerTypeAdapter(PrimitiveTypeComponent.class, new PrimitiveTypeComponentSerializer())
      .registerTypeAdapter(PropertyComponent.class, new PropertyComponentSerializer())
      .registerTypeAdapter(ObjectTypeComponent.class, new ObjectTypeComponentSerializer())
      .registerTypeAdapter(OutParameterComponent.class, new OutParameterComponentSerializer())
      .registerTypeAdapter(ArrayTypeComponent.class, new ArrayTypeComponentSerializer())
      .registerTypeAdapter(EnumComponent.class, new EnumComponentSerializer())
      .setPrettyPrinting()
      .create();

  /**
   * Writes to the caller's Writer and does not close it.
   */
  public void serialize(ServiceModel serviceModel, Writer writer) {
    gson.toJson(serviceModel, writer);
  }

}
