/*
 * Wraps the input TypeModel of an operation as a leaf of the element tree: discoverElements
 * returns an empty list, so traversal stops at this level.
 */
package com.garletia.connectivity.flow.api.analyzer.element;

import com.garletia.connectivity.flow.api.analyzer.check.Type;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

public class InputTypeModelElement extends BaseModelElement<TypeModel> {

    public InputTypeModelElement(API api, @Nullable Archive archive, ModelElement parent, TypeModel model) {
        super(api, archive, parent, model);
    }

    @Override
    public List<ModelElement> discoverElements() {
        return List.of();
    }

    @Override
    public String getLocalPathName() {
        // A fixed segment, since an operation has a single input; under an operation named "get"
        // the full path ends in "operations.get.input".
        return "input";
    }

    @Override
    public Type getType() {
        return Type.INPUT_TYPE;
    }

    @Override
    protected void addAttachments(Map<String, String> attachments) {
        attachments.put(ELEMENT_KIND_ATTACHMENT, "input");
        attachments.put(ELEMENT_NAME_ATTACHMENT, getModel().getDataType().toString());
    }

}
