package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.analyzer.api.element.BaseElement;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.RootElement;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.revapi.API;
import org.revapi.Archive;

/**
 * Representation of a connector element for analysis purposes.
 *
 * <p>This class wraps a {@link FlowConnectorModel} and provides access to all elements within the connector,
 * including operations and triggers.</p>
 *
 * <p>A connector element is the root element for connector-level analysis. It aggregates all operations
 * and triggers defined within the connector.</p>
 */
public class ConnectorElement extends BaseElement<FlowConnectorModel, FlowElementType> implements RootElement {

  /**
   * Creates a new connector element.
   *
   * @param api The Revapi API instance for the connector version.
   * @param archive The archive containing the connector artifact.
   * @param model The connector model to wrap.
   */
  public ConnectorElement(API api, Archive archive, FlowConnectorModel model) {
    // The parent is null because the connector is the root of the element tree.
    super(api, archive, null, model);
  }

  @Override
  public List<Element<FlowElementType>> discoverElements() {
    List<Element<FlowElementType>> elements = new ArrayList<>();
    // Children are listed with all operations first, then all triggers, each in the order the
    // model returns them.
    elements.addAll(getModel().getOperations().stream()
        .map(operation -> new OperationElement(this.getApi(), this.getArchive(), this, operation)).toList());
    elements.addAll(getModel().getTriggers().stream()
        .map(trigger -> new TriggerElement(this.getApi(), this.getArchive(), this, trigger)).toList());
    return elements;
  }

  @Override
  public String getLocalPathName() {
    // For a connector named "foo" this yields "connector.foo".
    return "connector." + getModel().getName();
  }

  @Override
  public FlowElementType getType() {
    return FlowElementType.CONNECTOR;
  }

  @Override
  protected void addAttachments(Map<String, String> attachments) {
    // Every element kind writes the same two keys, so consumers can read them without knowing the
    // kind.
    attachments.put("elementKind", "connector");
    attachments.put("elementName", getModel().getName());
  }

}
