/*
 * Holds per-service patch settings, read from a JSON resource, that name the component paths
 * needing special treatment while types are built. fromResource parses the file with Gson, using
 * ComponentPath's type adapter for path entries. Each query method reads the current service's
 * name and the outer component's path from the TypeFactory's ComponentRegistry, then tests
 * membership in that service's entry. A service absent from the map answers false to every query.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.servicemodel.Component;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class Patch {

  private final Map<String, ServicePatch> services = new HashMap<>();

  /**
   * Throws RuntimeException when the resource is not on the class path, and wraps any IOException
   * from reading or closing the stream; the text is decoded as UTF-8.
   */
  public static Patch fromResource(String patchResourcePath) {
    try (InputStream inputStream = Patch.class.getClassLoader().getResourceAsStream(patchResourcePath)) {
      if (inputStream == null) {
        throw new RuntimeException("Patch file not found: " + patchResourcePath);
      }

      Gson gson = new GsonBuilder()
          .registerTypeAdapter(ComponentPath.class, new ComponentPath.ComponentPathTypeAdapter())
          .create();

      try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
        return gson.fromJson(reader, Patch.class);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public ServicePatch getServicePatch(String serviceName) {
    // Stores and returns an empty ServicePatch when the name is unknown, so afterwards the service
    // counts as present in the query methods, which still answer false until entries are added.
    return services.computeIfAbsent(serviceName, k -> new ServicePatch());
  }

  public boolean shouldExplodeReferenceType(String shortName, Component outer, TypeFactory typeFactory) {
    ComponentRegistry componentRegistry = typeFactory.getComponentRegistry();
    String serviceName = componentRegistry.getServiceComponent().getName();

    if (!services.containsKey(serviceName)) {
      return false;
    }

    ComponentPath path = componentRegistry.getPath(outer);
    Map<String, Set<ComponentPath>> dereferences = services.get(serviceName).dereferences();

    // Needs both a key for the short name and the outer component's path in its set; e.g. with
    // dereferences {"Address": [p]} the answer is true only for shortName Address and an outer
    // whose path equals p.
    return dereferences != null && dereferences.containsKey(shortName) && dereferences.get(shortName).contains(path);
  }

  public boolean shouldApplySoftIntersectionResolution(Component outer, TypeFactory typeFactory) {
    ComponentRegistry componentRegistry = typeFactory.getComponentRegistry();
    String serviceName = componentRegistry.getServiceComponent().getName();

    if (!services.containsKey(serviceName)) {
      return false;
    }

    ComponentPath path = componentRegistry.getPath(outer);

    Set<ComponentPath> softIntersectionResolution = services.get(serviceName).softIntersectionResolution();

    return softIntersectionResolution != null && softIntersectionResolution.contains(path);
  }

  public boolean shouldApplyOutParameterSoftIntersectionResolution(Component outer, TypeFactory typeFactory) {
    ComponentRegistry componentRegistry = typeFactory.getComponentRegistry();
    String serviceName = componentRegistry.getServiceComponent().getName();

    if (!services.containsKey(serviceName)) {
      return false;
    }

    ComponentPath path = componentRegistry.getPath(outer);

    Set<ComponentPath> outParameterIntersectionResolution = services.get(serviceName).outParameterIntersectionResolution();

    return outParameterIntersectionResolution != null && outParameterIntersectionResolution.contains(path);
  }

  public record ServicePatch(
      Map<String, Set<ComponentPath>> dereferences,
      Set<ComponentPath> softIntersectionResolution,
      Set<ComponentPath> outParameterIntersectionResolution) {

    public ServicePatch() {
      this(new HashMap<>(), new HashSet<>(), new HashSet<>());
    }

    public boolean isEmpty() {
      return dereferences.isEmpty() && softIntersectionResolution.isEmpty() && outParameterIntersectionResolution.isEmpty();
    }
  }

}
