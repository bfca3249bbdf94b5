/*
 * Wraps a FlowConnectorModel as the root of the element tree: it is built with no parent, which
 * BaseModelElement permits only because this class implements RootModelElement, and its children
 * are one OperationModelElement per operation of the model.
 */
package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.flow.api.analyzer.check.Type;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;

import java.util.List;
import java.util.Map;

import org.revapi.API;
import org.revapi.Archive;

public class ConnectorModelElement extends BaseModelElement<FlowConnectorModel> implements RootModelElement {

    public ConnectorModelElement(API api, Archive archive, FlowConnectorModel model) {
        super(api, archive, null, model);
    }

    @Override
    public List<ModelElement> discoverElements() {
        // Each child gets this element as its parent, so every child path starts with this
        // element's local name.
        return getModel().getOperations().stream()
            .<ModelElement>map(operator -> new OperationModelElement(getApi(), getArchive(), this, operator))
            .toList();
    }

    @Override
    public String getLocalPathName() {
        // A connector named "crm" yields the segment "connector.crm", which itself contains a dot.
        return "connector." + getModel().getName();
    }

    @Override
    public Type getType() {
        return Type.CONNECTOR;
    }

    @Override
    protected void addAttachments(Map<String, String> attachments) {
        attachments.put(ELEMENT_KIND_ATTACHMENT, "connector");
        attachments.put(ELEMENT_NAME_ATTACHMENT, getModel().getName());
    }

}
