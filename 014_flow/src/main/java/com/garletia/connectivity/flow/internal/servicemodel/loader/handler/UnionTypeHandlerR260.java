/*
 * Union handler that leaves references unresolved when the union belongs to a property. After
 * unification it copies description and label from the unified member onto the enclosing component
 * when those are blank. A single remaining member is returned without unification.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.handler;

import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Arrays;
import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

class UnionTypeHandlerR260 extends UnionTypeHandler {

  UnionTypeHandlerR260(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  @Override
  protected DWType[] unionElements(DWType type, boolean isPropertyComponent) {
    // Only nested union nodes are expanded here, so a reference, even one to a union, stays a
    // single element.
    if (isPropertyComponent) {
      // Properties keep their reference types unresolved
      if (type instanceof UnionType union) {
        return Arrays.stream(union.unionOf())
            .flatMap(e -> Arrays.stream(unionElements(e, true))).toArray(DWType[]::new);
      }
      return new DWType[]{type};
    } else {
      return super.unionElements(type, false);
    }
  }

  @Override
  void onComponentResolution(DWType resolvedUnion, Component outer) {
    addMissingMetadata(resolvedUnion, outer);
  }

  /**
   * Fills only missing or blank values, so text already on the outer component wins. When the
   * member has none, the field is set to null.
   */
  private void addMissingMetadata(DWType type, Component outer) {
    if (outer.getDescription() == null || outer.getDescription().isBlank()) {
      outer.setDescription(MetadataUtils.getDescription(type).orElse(null));
    }
    if (outer.getLabel() == null || outer.getLabel().isBlank()) {
      outer.setLabel(MetadataUtils.getLabel(type).orElse(null));
    }
  }

  @Override
  protected DWType resolveUnionFromSeq(List<DWType> of) {
    // A lone member needs no unification and is returned as is.
    if (of.size() == 1) {
      return of.get(0);
    }
    return super.resolveUnionFromSeq(of);
  }
}
