package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.BaseElement;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

/**
 * Representation of a trigger element for analysis purposes.
 *
 * <p>This class wraps a {@link TriggerModel} and provides access to all elements within the trigger,
 * including input and output types.</p>
 *
 * <p>A trigger element is a non-root element for trigger-level analysis.
 * It aggregates all elements defined within the trigger.</p>
 */
public class TriggerElement extends BaseElement<TriggerModel, FlowElementType> {

  /**
   * Creates a new trigger element.
   *
   * @param api The Revapi API instance for the connector version.
   * @param archive The archive containing the connector artifact.
   * @param parent The parent element.
   * @param model The trigger model to wrap.
   */
  public TriggerElement(API api, @Nullable Archive archive, Element<FlowElementType> parent, TriggerModel model) {
    // The archive may be null, unlike on the root connector element.
    super(api, archive, parent, model);
  }

  @Override
  public List<Element<FlowElementType>> discoverElements() {
    List<Element<FlowElementType>> elements = new ArrayList<>();
    // Every trigger always has exactly two type children, input first and output second, told
    // apart only by their role.
    elements.add(new TypeElement(this.getApi(), this.getArchive(), this, getModel().getInputType(), TypeRole.INPUT));
    elements.add(new TypeElement(this.getApi(), this.getArchive(), this, getModel().getOutputType(), TypeRole.OUTPUT));
    return elements;
  }

  @Override
  public FlowElementType getType() {
    return FlowElementType.TRIGGER;
  }

  @Override
  public String getLocalPathName() {
    // For a trigger named "onEvent" this yields "triggers.onEvent", and its output type then has
    // the local name "output.type".
    return "triggers." + getModel().getName();
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    // The keys match those of the other element kinds, with only the kind value differing.
    attachments.put("elementKind", "trigger");
    attachments.put("elementName", getModel().getName());
  }

}
