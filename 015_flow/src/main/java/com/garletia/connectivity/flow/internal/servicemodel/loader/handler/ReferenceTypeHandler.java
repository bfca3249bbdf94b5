/*
 * Turns named reference types into components. When the patch asks for it, the reference is
 * expanded in place; otherwise one component is built per full reference name and cached, so later
 * references to that name return the same component. The component is named with a short name
 * derived from the reference name, which must not clash with an object component sitting directly
 * under the service. When the reference carries metadata, a clone of the target type receives that
 * metadata before it is made.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

class ReferenceTypeHandler extends ProviderCapableTypeHandler {

  /**
   * Keyed by the full reference name; a component cached under one outer is returned unchanged for
   * any later outer.
   */
  private final Map<String, Component> resolvedTypes = new HashMap<>();
  private final Patch patch;

  ReferenceTypeHandler(ComponentRegistry componentRegistry, Patch patch) {
    super(componentRegistry);
    this.patch = patch;
  }

  @Override
  public Component makeWithProvider(ExecutableComponentModel<?> componentModel,
      DWType dwType, String typeName, Component outer,
      TypeFactory typeFactory) {
    assert dwType instanceof ReferenceType;
    ReferenceType referenceType = (ReferenceType) dwType;
    // The explode check comes before the cache lookup, so expanded references are made afresh each
    // time and never cached.
    if (patch.shouldExplodeReferenceType(extractCandidate(referenceType.getReferenceTypeName()), outer, typeFactory)) {
      return typeFactory.make(referenceType.resolveType(), typeName, outer);
    }
    DWType resolvedType = referenceType.resolveType();
    DWMetadata[] typeMetadata = dwType.getTypeMetadata();
    String referenceTypeName = referenceType.getReferenceTypeName();
    if (resolvedTypes.containsKey(referenceTypeName)) {
      return resolvedTypes.get(referenceTypeName);
    }
    String shortTypeName = getShortTypeName(referenceTypeName);
    DWType referenceOrCloneType = getWeaveType((WeaveType) dwType, typeMetadata, resolvedType);
    Component type;
    // Goes through the provider-aware factory path only when some provider-capable handler accepts
    // the base type of the target; otherwise it falls back to a plain make.
    if (typeFactory.getProviderCapableTypeHandlers().stream()
        .anyMatch(x -> x.handles(referenceOrCloneType.getBaseType()))) {
      type = typeFactory.makeWithProvider(componentModel, referenceOrCloneType, shortTypeName, outer);
    } else {
      type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    }
    resolvedTypes.put(referenceTypeName, type);
    return type;
  }

  @Override
  public boolean handles(DWType type) {
    return type instanceof ReferenceType;
  }

  @Override
  public String getTypeName() {
    return "ReferenceType";
  }

  @Override
  public Component make(DWType dwType, String typeName, Component outer, TypeFactory typeFactory) {
    assert dwType instanceof ReferenceType;
    ReferenceType referenceType = (ReferenceType) dwType;
    if (patch.shouldExplodeReferenceType(extractCandidate(referenceType.getReferenceTypeName()), outer, typeFactory)) {
      return typeFactory.make(referenceType.resolveType(), typeName, outer);
    }
    DWType resolvedType = referenceType.resolveType();
    DWMetadata[] typeMetadata = dwType.getTypeMetadata();
    String referenceTypeName = referenceType.getReferenceTypeName();
    if (resolvedTypes.containsKey(referenceTypeName)) {
      return resolvedTypes.get(referenceTypeName);
    }
    String shortTypeName = getShortTypeName(referenceTypeName);
    DWType referenceOrCloneType = getWeaveType((WeaveType) dwType, typeMetadata, resolvedType);
    // Unlike makeWithProvider, this path always uses the plain make on the target type.
    Component type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    resolvedTypes.put(referenceTypeName, type);
    return type;
  }

  /**
   * Because the cache is consulted first, a repeated full name never reaches validation, but two
   * different full names that shrink to the same short name throw once the first has produced an
   * object under the service.
   */
  private String getShortTypeName(String referenceTypeName) {
    String candidate = extractCandidate(referenceTypeName);
    if (candidate == null) {
      return referenceTypeName;
    }
    validateUniqueness(candidate);
    return candidate;
  }

  /**
   * Example: "Page<T:Item>" becomes "Page_T_Item_", contains "_T_", and yields "T_Item_";
   * "Box<O:Pet>" yields "O_Pet_". Names matching no pattern come back with only the character
   * replacement applied.
   */
  private String extractCandidate(String referenceTypeName) {
    referenceTypeName = referenceTypeName.replaceAll("[<>, {}:]", "_");
    if (referenceTypeName.contains("_T_")) {
      return extractType(referenceTypeName, "_T_", "T_");
    }
    if (referenceTypeName.contains("_O_")) {
      return extractType(referenceTypeName, "_O_", "O_");
    }
    if (referenceTypeName.contains("Types_")) {
      String[] parts = referenceTypeName.split("Types_");
      return parts[parts.length - 1];
    }
    return referenceTypeName;
  }

  /**
   * Only the segment after the last delimiter is kept, so "A_T_B_T_C" gives "T_C"; String.split
   * drops trailing empty segments.
   */
  private String extractType(String referenceTypeName, String delimiter, String prefix) {
    String[] parts = referenceTypeName.split(delimiter);
    return prefix + parts[parts.length - 1];
  }

  /**
   * Throws when an OBJECT component whose outer is the service component already carries the
   * candidate name.
   */
  private void validateUniqueness(String candidate) {
    Component serviceComponent = componentRegistry.getServiceComponent();
    componentRegistry.getComponents()
        .values()
        .stream()
        .filter(x -> ComponentType.OBJECT.equals(x.getComponentType()))
        .filter(x -> serviceComponent.getId().equals(x.getOuter()))
        .filter(x -> candidate.equals(x.getName()))
        .findFirst()
        .ifPresent(x -> {
          throw new RuntimeException("Duplicate reference type: " + x.getName());
        });
  }

  /**
   * Metadata on the reference is copied onto a clone of the target type, and the target itself is
   * returned unchanged when there is no metadata.
   */
  private DWType getWeaveType(WeaveType metadataType, DWMetadata[] typeMetadata, DWType resolvedType) {
    if (typeMetadata != null && typeMetadata.length > 0) {
      WeaveType weaveType = (WeaveType) resolvedType;
      WeaveType clonedType = weaveType.cloneType();
      metadataType.copyMetadataTo(clonedType);
      return clonedType;
    }
    return resolvedType;
  }

}
