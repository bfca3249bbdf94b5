/*
 * Root of the element tree for one module. It is built with a supplied qualified name and no
 * parent. It walks the direct children of its AST node and wraps each variable, type, function or
 * annotation directive in the matching leaf element, with itself as parent. Nodes of other kinds
 * are skipped, and the children list keeps the AST order.
 */
package com.garletia.connectivity.weave.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.RootElement;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;

import java.util.LinkedList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.API;
import org.revapi.Archive;

/**
 * Represents a DataWeave module.
 */
public class ModuleElement extends DwBaseElement implements RootElement {

  public ModuleElement(API api, @Nullable Archive archive, DWAstNode model, String fullQualifiedName) {
    // Passes null as parent and the given qualified name, so no name identifier child is read from
    // the module node.
    super(api, archive, null, model, fullQualifiedName);
  }

  @Override
  public List<Element<DwElementType>> discoverElements() {
    List<Element<DwElementType>> children = new LinkedList<>();
    // Only direct children are scanned; nodes nested below them are not visited here.
    DWAstNode[] astNodes = getModel().getChildren();
    for (DWAstNode node : astNodes) {
      // Each node matches at most one branch and a node of any other kind adds nothing, so a
      // module without directives yields an empty list.
      if (node.getKind().equals(DWAstNodeKind.VAR_DIRECTIVE_NODE())) {
        children.add(new VariableDirectiveElement(getApi(), getArchive(), this, node));
      }
      else if (node.getKind().equals(DWAstNodeKind.TYPE_DIRECTIVE_NODE())) {
        children.add(new TypeDirectiveElement(getApi(), getArchive(), this, node));
      }
      else if (node.getKind().equals(DWAstNodeKind.FUNCTION_DIRECTIVE_NODE())) {
        children.add(new FunctionDirectiveElement(getApi(), getArchive(), this, node));
      }
      // annotation directives are matched by their kind name
      else if (node.getKind().equals("AnnotationDirectiveNode")) {
        children.add(new AnnotationDirectiveElement(getApi(), getArchive(), this, node));
      }
    }
    return children;
  }

  @Override
  public String getLocalPathName() {
    // The path is the qualified name from the constructor with no prefix, unlike the directive
    // elements.
    return getName();
  }

  @Override
  public DwElementType getType() {
    return DwElementType.MODULE;
  }
}
