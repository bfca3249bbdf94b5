/*
 * Turns a DataWeave reference type into a model Component, either by building its resolved target
 * inline or by building it once under a shortened name and caching the result per full reference
 * name. make and makeWithProvider follow the same steps in the same order. They ask the patch
 * whether to inline, consult the cache, derive and check the short name, build the target through
 * the TypeFactory, then cache it. The visiting set holds names whose build is in progress, which
 * validateUniqueness consults before rejecting a short name.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.WeaveType;

class ReferenceTypeHandler extends ProviderCapableTypeHandler {

  /**
   * Keyed by the full, unnormalized reference name. A hit returns the first Component built for
   * that name, whatever typeName or outer a later caller passes.
   */
  private final Map<String, Component> resolvedTypes = new HashMap<>();
  /**
   * Names currently being built. validateUniqueness skips registered components whose name is the
   * short name of one in this set.
   */
  private final Set<String> visiting = new HashSet<>();
  /**
   * Decides per reference whether it is inlined rather than named and cached.
   */
  private final Patch patch;

  ReferenceTypeHandler(ComponentRegistry componentRegistry, Patch patch) {
    super(componentRegistry);
    this.patch = patch;
  }

  /**
   * Follows the same flow as make. The difference is that when any provider-capable handler
   * accepts the base type of the (possibly cloned) target, building goes through makeWithProvider
   * so the component model reaches that handler.
   */
  @Override
  public Component makeWithProvider(ExecutableComponentModel<?> componentModel, DWType dwType, String typeName,
                                    Component outer,
                                    TypeFactory typeFactory) {
    assert dwType instanceof ReferenceType;
    ReferenceType referenceType = (ReferenceType) dwType;
    // Inlined references bypass the cache and visiting, and build the resolved target under the
    // caller's typeName, so each occurrence yields its own Component.
    if (patch.shouldExplodeReferenceType(extractCandidate(referenceType.getReferenceTypeName()), outer, typeFactory)) {
      return typeFactory.make(referenceType.resolveType(), typeName, outer);
    }
    DWType resolvedType = referenceType.resolveType();
    DWMetadata[] typeMetadata = dwType.getTypeMetadata();
    String referenceTypeName = referenceType.getReferenceTypeName();
    // The cache is checked before the short name is derived, so a repeated reference never runs
    // validateUniqueness again.
    if (resolvedTypes.containsKey(referenceTypeName)) {
      return resolvedTypes.get(referenceTypeName);
    }
    String shortTypeName = getShortTypeName(referenceTypeName);
    // This is added only after getShortTypeName, so the check for this name runs without its own
    // entry. While the target builds, nested references sharing this short name are exempt from
    // the check.
    visiting.add(referenceTypeName);

    DWType referenceOrCloneType = getWeaveType((WeaveType) dwType, typeMetadata, resolvedType);

    Component type;
    if (typeFactory.getProviderCapableTypeHandlers()
        .stream()
        .anyMatch(x -> x.handles(referenceOrCloneType.getBaseType()))) {
      type = typeFactory.makeWithProvider(componentModel, referenceOrCloneType, shortTypeName, outer);
    } else {
      type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    }
    // The short name was used as the Component's type name, but the cache key stays the full
    // reference name.
    resolvedTypes.put(referenceTypeName, type);
    visiting.remove(referenceTypeName);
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

  /**
   * Variant without a component model: the steps are identical, but the target is always built
   * through typeFactory.make.
   */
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
    visiting.add(referenceTypeName);

    DWType referenceOrCloneType =
        getWeaveType((WeaveType) dwType, typeMetadata, resolvedType);
    Component type = typeFactory.make(referenceOrCloneType, shortTypeName, outer);
    resolvedTypes.put(referenceTypeName, type);
    visiting.remove(referenceTypeName);
    return type;
  }

  /**
   * Returns the normalized last segment of the reference name after checking that no service-level
   * object already uses it. The raw reference name is returned only when no candidate comes back.
   */
  private String getShortTypeName(String referenceTypeName) {
    String candidate = extractCandidate(referenceTypeName);
    if (candidate == null) {
      return referenceTypeName;
    } else {
      validateUniqueness(candidate);
      return candidate;
    }
  }

  // Normalizes the reference name and keeps only its last significant segment
  private String extractCandidate(String referenceTypeName) {
    // Each of < > , space { } : becomes an underscore. For example, 'Api_T_Order<Item>' becomes
    // 'Api_T_Order_Item_', which contains '_T_' and yields 'T_Order_Item_'. Markers are tried in
    // the order _T_, _O_, Types_, and the same result drives both the inline decision and the
    // short name.
    referenceTypeName = referenceTypeName.replaceAll("[<>, {}:]", "_");
    if (referenceTypeName.contains("_T_")) {
      return extractType(referenceTypeName, "_T_", "T_");
    } else if (referenceTypeName.contains("_O_")) {
      return extractType(referenceTypeName, "_O_", "O_");
    } else if (referenceTypeName.contains("Types_")) {
      // Keeps only the text after the last 'Types_', e.g. 'pkg_Types_Customer' gives 'Customer'.
      String[] parts = referenceTypeName.split("Types_");
      return parts[parts.length - 1];
    } else {
      return referenceTypeName;
    }
  }

  /**
   * Splits on every occurrence of the delimiter and re-prefixes the last piece, so 'A_O_B_O_C'
   * gives 'O_C'.
   */
  private String extractType(String referenceTypeName, String delimiter, String prefix) {
    String[] parts = referenceTypeName.split(delimiter);
    return prefix + parts[parts.length - 1];
  }

  /**
   * Throws only for an OBJECT component whose outer is the service component, whose name equals
   * the candidate, and whose name is not the short name of one in visiting.
   */
  private void validateUniqueness(String candidate) {
    // Compares the candidate against components already in the registry, before the current name
    // enters visiting. Only the first match is reported.
    Component serviceComponent = componentRegistry.getServiceComponent();
    componentRegistry
        .getComponents()
        .values()
        .stream()
        .filter(x -> ComponentType.OBJECT.equals(x.getComponentType()))
        .filter(x -> serviceComponent.getId().equals(x.getOuter()))
        .filter(x -> candidate.equals(x.getName()))
        .filter(x -> visiting.stream().noneMatch(v -> candidate.equals(extractCandidate(v))))
        .findFirst()
        .ifPresent(x -> {
          throw new RuntimeException("Duplicate reference type: " + x.getName());
        });
  }

  /**
   * When the reference carries its own metadata (non-null and non-empty), that metadata is copied
   * onto a clone of the target rather than onto the resolved target, and the clone is what gets
   * built.
   */
  private DWType getWeaveType(WeaveType metadataType, DWMetadata[] typeMetadata, DWType resolvedType) {
    if (typeMetadata != null && typeMetadata.length > 0) {
      WeaveType weaveType = (WeaveType) resolvedType;
      WeaveType clonedType = weaveType.cloneType();
      metadataType.copyMetadataTo(clonedType);
      return clonedType;
    } else {
      return resolvedType;
    }
  }

}
