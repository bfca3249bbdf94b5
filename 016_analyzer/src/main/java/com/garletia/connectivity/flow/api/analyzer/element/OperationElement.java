package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.BaseElement;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

/**
 * Representation of an operation element for analysis purposes.
 *
 * <p>This class wraps an {@link OperationModel} and provides access to all elements within the operation,
 * including input and output types.</p>
 *
 * <p>An operation element is a non-root element for operation-level analysis.
 * It aggregates all elements defined within the operation.</p>
 */
public class OperationElement extends BaseElement<OperationModel, FlowElementType> {

  /**
   * Creates a new operation element.
   *
   * @param api The Revapi API instance for the connector version.
   * @param archive The archive containing the connector artifact.
   * @param parent The parent element.
   * @param model The operation model to wrap.
   */
  public OperationElement(API api, @Nullable Archive archive, Element<FlowElementType> parent, OperationModel model) {
    // The archive may be null, unlike on the root connector element.
    super(api, archive, parent, model);
  }

  @Override
  public List<Element<FlowElementType>> discoverElements() {
    List<Element<FlowElementType>> elements = new ArrayList<>();
    // Every operation always has exactly two type children, input first and output second, told
    // apart only by their role.
    elements.add(new TypeElement(this.getApi(), this.getArchive(), this, getModel().getInputType(), TypeRole.INPUT));
    elements.add(new TypeElement(this.getApi(), this.getArchive(), this, getModel().getOutputType(), TypeRole.OUTPUT));
    return elements;
  }

  @Override
  public String getLocalPathName() {
    // For an operation named "getUser" this yields "operations.getUser", and its input type then
    // has the local name "input.type".
    return "operations." + getModel().getName();
  }

  @Override
  public FlowElementType getType() {
    return FlowElementType.OPERATION;
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    // The keys match those of the other element kinds, with only the kind value differing.
    attachments.put("elementKind", "operation");
    attachments.put("elementName", getModel().getName());
  }

}
