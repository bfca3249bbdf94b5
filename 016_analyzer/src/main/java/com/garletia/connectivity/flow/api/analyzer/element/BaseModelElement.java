package com.garletia.connectivity.flow.api.analyzer.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;
import org.revapi.base.BaseElement;

/**
 * Implementations add their own attachments by overriding {@link #addAttachments(Map)}; the final
 * {@link #getAttachments()} always includes the element path and then delegates to it.
 * <p>
 * When implementing a custom element, the element should be discoverable through {@link #discoverElements()}.
 * Elements will be discoverable recursively, so if implementing an {@code A} that contains {@code B}s, {@code B}s
 * should be discoverable through {@code A}, and Cs through {@code B}s.
 *
 * @param <M> The type of the model wrapped by this element.
 */
public abstract class BaseModelElement<M> extends BaseElement<ModelElement> implements ModelElement {

    public static final String ELEMENT_KIND_ATTACHMENT = "elementKind";

    public static final String ELEMENT_NAME_ATTACHMENT = "elementName";

    public static final String NEW_VALUE_ATTACHMENT = "newValue";

    public static final String OLD_VALUE_ATTACHMENT = "oldValue";

    /**
     * Attachment holding the complete dotted path of the element, as returned by {@link #getPath()}.
     */
    public static final String PATH_ATTACHMENT = "path";

    private final M model;

    /**
     * Only a RootModelElement may have a null parent; any other element throws
     * IllegalArgumentException. The instanceof test sees the runtime subclass, even though it runs
     * in this constructor.
     */
    BaseModelElement(API api, @Nullable Archive archive, @Nullable ModelElement parent, M model) {
        super(api, archive);

        if (parent == null && !(this instanceof RootModelElement)) {
            throw new IllegalArgumentException("A non root model element must have a parent defined");
        }

        setParent(parent);

        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public List<ModelElement> discoverElements() {
        // Leaf subclasses override this to return an empty list. A subclass that keeps this
        // default cannot be discovered through.
        throw new IllegalStateException("There is no discovery of elements for "
            + getClass().getName());
    }

    @Override
    public String getPath() {
        // Collects local names from this element up to the root, then joins them root first. For
        // connector "c", operation "o" and its input, the result is
        // "connector.c.operations.o.input".
        List<String> elements = new ArrayList<>();

        ModelElement current = this;
        while (current != null) {
            elements.add(current.getLocalPathName());
            current = current.getParent();
        }

        var builder = new StringJoiner(".");
        for (int i = elements.size() - 1; i >= 0; i--) {
            builder.add(elements.get(i));
        }

        return builder.toString();
    }

    @Override
    public final Map<String, String> getAttachments() {
        // A fresh map on every call. The path goes in first, so addAttachments can overwrite it.
        Map<String, String> attachments = new HashMap<>();

        attachments.put(PATH_ATTACHMENT, getPath());

        addAttachments(attachments);

        return attachments;
    }

    protected void addAttachments(Map<String, String> attachments) {
    }

    @Override
    public int compareTo(ModelElement o) {
        // Elements of different classes sort by Type declaration order: CONNECTOR, OPERATION,
        // INPUT_TYPE. Elements of the same class sort by their full path string.
        if (this.getClass() != o.getClass()) {
            return getType().compareTo(o.getType());
        }

        return getPath().compareTo(o.getPath());
    }

}
