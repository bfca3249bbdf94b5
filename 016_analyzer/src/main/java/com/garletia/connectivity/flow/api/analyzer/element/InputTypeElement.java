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
 * An element which represents a Flow input.
 *
 * @see BaseElement
 */
public class InputTypeElement extends BaseElement<TypeModel, FlowElementType> {

  /**
   * Creates a new instance.
   *
   * @param api      the corresponding revapi api.
   * @param archive  the archive this element originates from
   * @param parent   the parent element where this element is nested.
   * @param model    the corresponding {@link TypeModel}.
   */
  public InputTypeElement(API api, @Nullable Archive archive, Element<FlowElementType> parent, TypeModel model) {
    super(api, archive, parent, model);
  }

  @Override
  public List<Element<FlowElementType>> discoverElements() {
    // A leaf: an input has no nested elements to discover.
    return List.of();
  }

  @Override
  public String getLocalPathName() {
    // Fixed path segment, so every input element gets the same local name.
    return "input";
  }

  @Override
  public FlowElementType getType() {
    return FlowElementType.INPUT_TYPE;
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    attachments.put("elementKind", "input");
    // The element name is the data type's string form, not a field or parameter name.
    attachments.put("elementName", this.getModel().getDataType().toString());
  }
}
