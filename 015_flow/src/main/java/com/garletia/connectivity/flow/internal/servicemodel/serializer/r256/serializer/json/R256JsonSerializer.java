/*
 * Holds one Gson instance with a custom serializer for each component class and uses it to write a
 * whole Service Model as indented JSON. Gson walks the model by reflection and hands each value
 * whose class matches a registered adapter to that adapter, so the component classes come out in
 * their custom shape while other values are written field by field.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.internal.servicemodel.model.ArrayTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.InParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ParameterTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PrimitiveTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;

import java.io.Writer;
import java.lang.reflect.Modifier;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * The constructor is package-private, so code outside this package gets instances through the
 * builder.
 */
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class R256JsonSerializer {
  /**
   * registerTypeAdapter matches the exact declared class, not subclasses; a component class
   * missing from this list falls back to Gson's reflective output, and transient fields are
   * skipped.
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
      .setPrettyPrinting().create();

  /**
   * Gson takes the type from the model's runtime class; it does not close the writer, and I/O
   * failures surface as Gson's unchecked JsonIOException.
   */
  public void serialize(ServiceModel serviceModel, Writer writer) {
    gson.toJson(serviceModel, writer);
  }
}
