/*
 * Turns a DataWeave reference type into a component by resolving it and building the target
 * through the TypeFactory, so a named type reached from several places is built once per handler.
 * Both make paths take the same steps in order. An optional Patch may expand the reference inline.
 * Otherwise the cache keyed by the full reference name is consulted, a short name is derived and
 * checked against components already registered under the service, and the resolved type is built
 * under that short name. The full name stays in visiting until the result is cached.
 */
package com.garletia.connectivity.flow.internal.servicemodel.handler;

import com.garletia.connectivity.flow.api.servicemodel.Component;
import com.garletia.connectivity.flow.api.servicemodel.ComponentType;
import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.TypeFactory;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

public class ReferenceTypeHandler extends ProviderCapableTypeHandler {

  /**
   * Cache from full reference name to the built component; a hit returns the same instance
   * whatever typeName or outer the caller passes.
   */
  private final Map<String, Component> resolvedTypes = new HashMap<>();
  /**
   * Names whose component is still being built. validateUniqueness skips any registered component
   * whose name is the short name of one in this set.
   */
  private final Set<String> visiting = new HashSet<>();

  private final Patch patch;

  public ReferenceTypeHandler(ComponentRegistry componentRegistry, Patch patch) {
    super(componentRegistry);
    this.patch = patch;
  }

  @Override
  public Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    assert dwType instanceof ReferenceType;
    ReferenceType referenceType = (ReferenceType)dwType;
    // When the patch asks to explode this reference, the resolved type is built under the caller's
    // typeName and outer. The cache, the short name and the uniqueness check are all skipped, so
    // each such use gets its own component.
    if (patch != null && patch.shouldExplodeReferenceType(this.extractCandidate(referenceType.getReferenceTypeName()), outer, typeFactory)) {
      return typeFactory.make(referenceType.resolveType(), typeName, outer);
    }
    DWType resolvedType = referenceType.resolveType();
    DWMetadata[] typeMetadata = dwType.getTypeMetadata();

    String referenceTypeName = referenceType.getReferenceTypeName();
    if (this.resolvedTypes.containsKey(referenceTypeName)) {
      return this.resolvedTypes.get(referenceTypeName);
    }
    String shortTypeName = this.getShortTypeName(referenceTypeName);
    this.visiting.add(referenceTypeName);
    DWType referenceOrCloneType = this.getWeaveType((WeaveType)dwType, typeMetadata, resolvedType);
    Component type;
    // Routes through makeWithProvider when any provider-capable handler accepts the base type of
    // the resolved type, so componentModel reaches that handler; otherwise the plain make path is
    // used.
    if (typeFactory.getProviderCapableTypeHandlers().stream().anyMatch(x -> x.handles(referenceOrCloneType.getBaseType()))) {
      type = typeFactory.makeWithProvider(componentModel, referenceOrCloneType, shortTypeName, outer);
    } else {
      type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    }
    this.resolvedTypes.put(referenceTypeName, type);
    this.visiting.remove(referenceTypeName);
    return type;
  }

  @Override
  public boolean handles(DWType dwType) {
    return dwType instanceof ReferenceType;
  }

  @Override
  public String getTypeName() {
    return "ReferenceType";
  }

  @Override
  public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    assert dwType instanceof ReferenceType;
    ReferenceType referenceType = (ReferenceType)dwType;
    if (patch != null && patch.shouldExplodeReferenceType(this.extractCandidate(referenceType.getReferenceTypeName()), outer, typeFactory)) {
      return typeFactory.make(referenceType.resolveType(), typeName, outer);
    }
    DWType resolvedType = referenceType.resolveType();
    DWMetadata[] typeMetadata = dwType.getTypeMetadata();

    String referenceTypeName = referenceType.getReferenceTypeName();
    if (this.resolvedTypes.containsKey(referenceTypeName)) {
      return this.resolvedTypes.get(referenceTypeName);
    }
    String shortTypeName = this.getShortTypeName(referenceTypeName);
    this.visiting.add(referenceTypeName);
    DWType referenceOrCloneType = this.getWeaveType((WeaveType)dwType, typeMetadata, resolvedType);
    Component type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    this.resolvedTypes.put(referenceTypeName, type);
    this.visiting.remove(referenceTypeName);
    return type;
  }

  private String getShortTypeName(String referenceTypeName) {
    String candidate = this.extractCandidate(referenceTypeName);
    if (candidate == null) {
      return referenceTypeName;
    }
    this.validateUniqueness(candidate);
    return candidate;
  }

  /**
   * Characters < > , space { } and : first become underscores. Then the last piece split on "_T_"
   * gets a "T_" prefix; failing that, the last piece split on "_O_" gets an "O_" prefix; failing
   * that, the last piece split on "Types_" is used; otherwise the whole rewritten name is
   * returned. For example, "Api_O_Order" has no "_T_", splits on "_O_" into "Api" and "Order", and
   * yields "O_Order".
   */
  private String extractCandidate(String referenceTypeName) {
    referenceTypeName = referenceTypeName.replaceAll("[<>, {}:]", "_");

    if (referenceTypeName.contains("_T_")) {
      return this.extractType(referenceTypeName, "_T_", "T_");
    } else if (referenceTypeName.contains("_O_")) {
      return this.extractType(referenceTypeName, "_O_", "O_");
    } else if (referenceTypeName.contains("Types_")) {
      String[] parts = referenceTypeName.split("Types_");
      return parts[parts.length - 1];
    }
    return referenceTypeName;
  }

  private String extractType(String referenceTypeName, String delimiter, String prefix) {
    String[] parts = referenceTypeName.split(delimiter);
    return prefix + parts[parts.length - 1];
  }

  /**
   * Throws when an OBJECT component whose outer is the service component already has the candidate
   * name, unless some name in visiting reduces to the same candidate. This lets a reference still
   * under construction be reached again without failing. Two different full names with one short
   * name, such as "A_O_Order" and "B_O_Order", are rejected once the first is registered.
   */
  private void validateUniqueness(String candidate) {
    Component serviceComponent = super.componentRegistry.getServiceComponent();

    super.componentRegistry.getComponents().values().stream()
            .filter(x -> ComponentType.OBJECT.equals(x.getComponentType()))
            .filter(x -> serviceComponent.getId().equals(x.getOuter()))
            .filter(x -> candidate.equals(x.getName()))
            .filter(x -> this.visiting.stream().noneMatch(v -> candidate.equals(this.extractCandidate(v))))
            .findFirst()
            .ifPresent(x -> {throw new RuntimeException("Duplicate reference type: " + x.getName());});
  }

  /**
   * With metadata on the reference, that metadata is copied onto a clone of the resolved type
   * rather than onto the resolved type itself. With null or empty metadata the resolved type is
   * returned as is.
   */
  private DWType getWeaveType(WeaveType metadataType, DWMetadata[] typeMetadata, DWType resolvedType) {
    if (typeMetadata != null && typeMetadata.length > 0) {
      WeaveType weaveType = (WeaveType)resolvedType;
      WeaveType clonedType = weaveType.cloneType();
      metadataType.copyMetadataTo(clonedType);
      return clonedType;
    } else {
      return resolvedType;
    }
  }
}
