/*
 * Shared base for the DataWeave elements, holding the element name that serves as both the
 * human-readable string and an attachment. Subclasses either let the name be read from the node's
 * name identifier child or pass it in directly, as the module element does with its qualified
 * name. The node kind also goes into the attachments, and visibility is decided by AstUtils from
 * the node.
 */
package com.garletia.connectivity.weave.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.BaseElement;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.API;
import org.revapi.Archive;

public abstract class DwBaseElement extends BaseElement<DWAstNode, DwElementType> {

  private final String name;

  protected DwBaseElement(API api, @Nullable Archive archive, @Nullable Element<DwElementType> parent, DWAstNode model) {
    // The node must carry a name identifier child whose value is present; an empty value makes
    // get() fail before the element is built.
    this(api, archive, parent, model, AstUtils.getChild(model, DWAstNodeKind.NAME_IDENTIFIER()).getValue().get());
  }

  /**
   * Lets a caller supply the name directly, so no name identifier child is read from the node.
   */
  protected DwBaseElement(API api, @Nullable Archive archive, @Nullable Element<DwElementType> parent, DWAstNode model,
                          String name) {
    super(api, archive, parent, model);
    this.name = name;
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    // The kind comes from the wrapped AST node, so elements of different kinds with one name stay
    // distinguishable.
    attachments.put("elementKind", getModel().getKind());
    attachments.put("elementName", getName());
  }

  protected String getName() {
    return name;
  }

  @Override
  public String getFullHumanReadableString() {
    return getName();
  }

  public boolean isPublicVisibility() {
    // Public visibility is judged from the AST node itself, not from the name or path.
    return AstUtils.isPublic(getModel());
  }
}
