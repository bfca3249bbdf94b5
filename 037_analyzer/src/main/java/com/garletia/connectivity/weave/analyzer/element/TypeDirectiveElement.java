/*
 * Wraps one type directive node of a module's AST as a leaf element: it has no children, reports
 * the TYPE type, and builds its path segment from the name the base class reads from the node's
 * name identifier child.
 */
package com.garletia.connectivity.weave.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.revapi.API;
import org.revapi.Archive;

/**
 * Represents a type directive of a DataWeave module.
 */
public class TypeDirectiveElement extends DwBaseElement {

  public TypeDirectiveElement(API api, @Nullable Archive archive, ModuleElement parent, DWAstNode model) {
    super(api, archive, parent, model);
  }

  @Override
  public List<Element<DwElementType>> discoverElements() {
    // Returns an empty list, so element discovery ends at this element.
    return List.of();
  }

  @Override
  public String getLocalPathName() {
    // For example, a directive named "Order" yields "types.Order".
    return "types." + getName();
  }

  @Override
  public DwElementType getType() {
    return DwElementType.TYPE;
  }
}
