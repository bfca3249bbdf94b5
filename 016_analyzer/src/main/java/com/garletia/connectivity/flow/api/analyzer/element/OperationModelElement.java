/*
 * Wraps an OperationModel as the middle level of the element tree, sitting under a connector and
 * exposing its operation's input type as its only child.
 */
package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.flow.api.analyzer.check.Type;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

public class OperationModelElement extends BaseModelElement<OperationModel> {

    public OperationModelElement(API api, @Nullable Archive archive, ModelElement parent, OperationModel model) {
        super(api, archive, parent, model);
    }

    @Override
    public List<ModelElement> discoverElements() {
        List<ModelElement> elements = new ArrayList<>();

        // Exactly one child per operation, parented to this element so that the child's path
        // extends this one.
        elements.add(new InputTypeModelElement(getApi(), getArchive(), this, getModel().getInputType()));

        return elements;
    }

    @Override
    public String getLocalPathName() {
        // With a connector "crm" and an operation "get", getPath joins the segments from the root
        // down as "connector.crm.operations.get".
        return "operations." + getModel().getName();
    }

    @Override
    public Type getType() {
        return Type.OPERATION;
    }

    @Override
    protected void addAttachments(Map<String, String> attachments) {
        attachments.put(ELEMENT_KIND_ATTACHMENT, "operation");
        attachments.put(ELEMENT_NAME_ATTACHMENT, getModel().getName());
    }

}
