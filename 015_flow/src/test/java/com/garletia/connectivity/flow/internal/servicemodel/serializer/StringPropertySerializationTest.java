/*
 * Checks how R256Serializer writes a ServiceComponent's name. A non-empty name is written as a
 * "name" key, while an empty or null name leaves the key out entirely. Each test builds a
 * one-component ServiceModel and serializes it through a fresh local R256Serializer, then through
 * the shared field typed as ServiceModelSerializer, expecting identical JSON both times. The
 * "componentType":"Service" entry is never set on the builder, so it comes from the component
 * itself.
 */
package com.garletia.connectivity.flow.internal.servicemodel.serializer;

import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceModel;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;

import java.io.StringWriter;
import java.util.Collections;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class StringPropertySerializationTest {


  /**
   * Typed as the interface, so the second pass in each test goes through ServiceModelSerializer's
   * serialize method.
   */
  private final ServiceModelSerializer serializer = new R256Serializer();

  @Test
  public void testSerializeEmptyString() {
    ServiceComponent serviceComponent = ServiceComponent.builder()
      .name("")
      .id("1")
      .build();
    ServiceModel serviceModel = ServiceModel.builder()
      .components(Collections.singletonList(serviceComponent))
      .build();

    StringWriter writer = new StringWriter();
    R256Serializer r256Serializer = new R256Serializer();
    r256Serializer.serialize(serviceModel, writer);

    String json = writer.toString();
    // All whitespace is removed before comparing, so indentation and line breaks in the output do
    // not matter; key order still does, since the strings are compared as text.
    Assertions.assertEquals("{\"components\":[{\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));

    // A new writer is needed because the old one still holds the first output, and a second
    // serialize would be appended to it.
    writer = new StringWriter();
    serializer.serialize(serviceModel, writer);
    json = writer.toString();
    Assertions.assertEquals("{\"components\":[{\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));
  }

  @Test
  public void testSerializeNonEmptyString() {
    ServiceComponent serviceComponent = ServiceComponent.builder()
      .name("test")
      .id("1")
      .build();
    ServiceModel serviceModel = ServiceModel.builder()
      .components(Collections.singletonList(serviceComponent))
      .build();

    StringWriter writer = new StringWriter();
    R256Serializer r256Serializer = new R256Serializer();
    r256Serializer.serialize(serviceModel, writer);

    String json = writer.toString();
    Assertions.assertEquals("{\"components\":[{\"name\":\"test\",\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));

    writer = new StringWriter();
    serializer.serialize(serviceModel, writer);
    json = writer.toString();
    Assertions.assertEquals("{\"components\":[{\"name\":\"test\",\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));
  }

  @Test
  public void testSerializeNullString() {
    ServiceComponent serviceComponent = ServiceComponent.builder()
      .name(null)
      .id("1")
      .build();
    ServiceModel serviceModel = ServiceModel.builder()
      .components(Collections.singletonList(serviceComponent))
      .build();

    StringWriter writer = new StringWriter();
    R256Serializer r256Serializer = new R256Serializer();
    r256Serializer.serialize(serviceModel, writer);

    String json = writer.toString();
    // The null name yields the same JSON as the empty name in the first test.
    Assertions.assertEquals("{\"components\":[{\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));

    writer = new StringWriter();
    serializer.serialize(serviceModel, writer);
    json = writer.toString();
    Assertions.assertEquals("{\"components\":[{\"componentType\":\"Service\",\"id\":\"1\"}]}",
      json.replaceAll("\\s+", ""));
  }

}
