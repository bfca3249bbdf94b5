/*
 * Extends the inherited array handling so that resolving an element type name yields null, and
 * R262TypeFactory registers it as its array handler.
 */
package com.garletia.connectivity.flow.internal.servicemodel.r262;

import com.garletia.connectivity.flow.internal.servicemodel.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.handler.ArrayTypeHandler;

public class AnonymousElementArrayTypeHandler extends ArrayTypeHandler {

  public AnonymousElementArrayTypeHandler(ComponentRegistry componentRegistry) {
    super(componentRegistry);
  }

  // Array element types are left without a name.
  @Override
  protected String resolveElementTypeName(String typeName) {
    // The incoming typeName is ignored, so every array gets the same null result whatever its
    // element type.
    return null;
  }
}
