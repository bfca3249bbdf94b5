/*
 * Base class for revapi elements that wrap a model object. The constructor requires a parent
 * unless the element implements RootElement. getPath joins local names from the root down with
 * dots, getAttachments always holds that path plus whatever subclasses add, and compareTo orders
 * by type, then by path.
 */
package com.garletia.connectivity.analyzer.api.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.Archive;

public abstract class BaseElement<M, T extends Comparable<T>> extends org.revapi.base.BaseElement<Element<T>> implements Element<T> {
    private final M model;

    protected BaseElement(API api, @Nullable Archive archive, @Nullable Element<T> parent, M model) {
        super(api, archive);
        // The instanceof test is on this, so only subclasses that implement RootElement may pass a
        // null parent; all others fail at construction.
        if (parent == null && !(this instanceof RootElement)) {
            throw new IllegalArgumentException("A non root model element must have a parent defined");
        }
        setParent(parent);
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public List<Element<T>> discoverElements() {
        throw new IllegalStateException("There is no discovery of elements for " + getClass().getName());
    }

    @Override
    public String getPath() {
        List<String> elements = new ArrayList<>();
        // Walks from this element up to the root, so the list is leaf-first and is reversed below;
        // for example, root "a" and child "b" give "a.b".
        for (Element<T> current = this; current != null; current = current.getParent()) {
            elements.add(current.getLocalPathName());
        }
        StringJoiner builder = new StringJoiner(".");
        for (int i = elements.size() - 1; i >= 0; i--) {
            builder.add(elements.get(i));
        }
        return builder.toString();
    }

    @Override
    public final Map<String, String> getAttachments() {
        Map<String, String> attachments = new HashMap<>();
        attachments.put(PATH_ATTACHMENT, getPath());
        // The subclass hook runs after the path is stored, so a subclass that puts PATH_ATTACHMENT
        // replaces it.
        addAttachments(attachments);
        return attachments;
    }

    protected void addAttachments(Map<String, String> attachments) {

    }

    @Override
    public int compareTo(Element<T> o) {
        // Elements of different classes are ordered by getType and those of the same class by path
        // string, so different classes with equal types compare as 0.
        if (getClass() != o.getClass()) {
            return getType().compareTo(o.getType());
        }
        return getPath().compareTo(o.getPath());
    }
}
