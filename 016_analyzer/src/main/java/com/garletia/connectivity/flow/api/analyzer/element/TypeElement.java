package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.BaseElement;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

/**
 * Representation of a Type element for analysis purposes.
 */
public class TypeElement extends BaseElement<TypeModel, FlowElementType> {

  /**
   * The role is the only part of the local path that separates a parent's input type from its
   * output type.
   */
  private final TypeRole typeRole;

  /**
   * Creates a new type element.
   *
   * @param api The Revapi API instance for the connector version.
   * @param archive The archive containing the connector artifact.
   * @param parent The parent element.
   * @param model The type model to wrap.
   * @param typeRole The role of the type within an operation or trigger.
   */
  public TypeElement(API api, @Nullable Archive archive, Element<FlowElementType> parent, TypeModel model,
      TypeRole typeRole) {
    super(api, archive, parent, model);
    this.typeRole = typeRole;
  }

  @Override
  public List<Element<FlowElementType>> discoverElements() {
    // Type elements are leaves, so discovery stops here.
    return List.of();
  }

  @Override
  public String getLocalPathName() {
    // INPUT yields "input.type" and OUTPUT yields "output.type".
    return typeRole.getPathComponent() + ".type";
  }

  @Override
  public FlowElementType getType() {
    return FlowElementType.TYPE;
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    attachments.put("elementKind", "type");
    // The name is the data type's string form, so this attachment changes whenever that rendering
    // changes.
    attachments.put("elementName", getModel().getDataType().toString());
  }

}
