/*
 * Models a component's location as a singly linked chain of name-and-type nodes, read from the
 * outermost node down through each `next`. Chains are built from a component list or parsed from
 * strings such as "name#OPERATION/#IN_PARAMETER", and `toString` writes that same form back.
 * `add`, `removeTail` and `to` deep-copy the receiver before relinking, so the receiver's own
 * nodes stay unchanged. Equality walks the whole remaining chain, which is what lets these paths
 * serve as set and map members. The nested Gson adapter stores a path as its string form.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.r256;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garletia.connectivity.flow.internal.servicemodel.model.Component;
import com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

@Getter
public class ComponentPath implements Iterable<ComponentPath> {

    /**
     * Null or blank for unnamed nodes; `equals` treats null and blank names as the same.
     */
    private final @Nullable String name;
    private final ComponentType componentType;

    @Setter
    private @Nullable ComponentPath next;

    public ComponentPath(@Nullable String name, ComponentType componentType) {
        this.name = name;
        this.componentType = componentType;
    }

    /**
     * Links one node per component in list order. An empty list leaves `root` unset, so the result
     * is null.
     */
    public static ComponentPath fromComponents(List<Component> components) {
        ComponentPath root = null;
        ComponentPath current = null;
        for (Component component : components) {
            var componentPath = new ComponentPath(component.getName(), component.getComponentType());
            if (root == null) {
                root = componentPath;
                current = root;
            } else {
                current.next = componentPath;
                current = componentPath;
            }
        }
        return root;
    }

    public ComponentPath getTail() {
        ComponentPath tail = this;
        while (tail.next != null) {
            tail = tail.next;
        }
        return tail;
    }

    /**
     * Copies this chain, then attaches `path` itself rather than a copy, so the result shares the
     * argument's nodes.
     */
    public ComponentPath add(ComponentPath path) {
        var head = copy();
        head.getTail().next = path;
        return head;
    }

    /**
     * Stops one node early so that node's link can be cut. For A/B/C the result is A/B. A
     * single-node path has no `next`, so its copy comes back unchanged.
     */
    public ComponentPath removeTail() {
        var head = copy();
        var current = head;
        while (current.next != null) {
            if (current.next.next == null) {
                current.next = null;
                break;
            }
            current = current.next;
        }
        return head;
    }

    /**
     * Each "/"-separated part is "name#TYPE" or just "TYPE". TYPE is the enum constant name passed
     * to `valueOf`, not the display value used by `fromValue`, and an unknown name throws.
     * "#OPERATION" splits into an empty name and OPERATION, which is how `toString` output of an
     * unnamed node is read back.
     */
    public static ComponentPath fromTopDown(String path) {
        var parts = path.split("/");
        ComponentPath root = null;
        ComponentPath current = null;
        for (var part : parts) {
            var nameType = part.split("#");
            var name = nameType.length > 1 ? nameType[0] : null;
            var type = nameType.length > 1 ? nameType[1] : nameType[0];
            var component = new ComponentPath(name, ComponentType.valueOf(type));
            if (root == null) {
                root = component;
                current = root;
            } else {
                current.setNext(component);
                current = component;
            }
        }
        // Reached when the split yields no parts, as for "/".
        if (root == null) {
            throw new IllegalStateException("Unable to parse component path: " + path);
        }
        return root;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        var current = this;
        while (current != null) {
            // Writes the enum constant name, matching what `fromTopDown` expects.
            sb.append(current.getName() != null ? current.getName() : "")
                    .append("#")
                    .append(current.getComponentType());
            current = current.next;
            if (current != null) {
                sb.append("/");
            }
        }

        return sb.toString();
    }

    @Override
    public Iterator<ComponentPath> iterator() {
        return new Iterator<>() {
            private @Nullable ComponentPath next = ComponentPath.this;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public ComponentPath next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                ComponentPath prev = next;
                next = next.next;
                return prev;
            }
        };
    }

    /**
     * The head is never tested, and comparison starts at the second node. Because `equals`
     * includes the rest of the chain, a node matches only if its whole suffix equals `to`. For
     * A/B/C and `to` = B/C, the copy is cut after B, giving A/B. A `to` of B alone matches
     * nothing, since the copied B still links to C. With no match the full copy is returned.
     */
    public ComponentPath to(ComponentPath to) {
        var head = copy();
        var current = head;
        while (current.next != null) {
            current = current.next;
            if (current.equals(to)) {
                current.next = null;
                break;
            }
        }
        return head;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComponentPath that = (ComponentPath) o;
        return (Objects.equals(name, that.name) || (StringUtils.isBlank(this.name) && StringUtils.isBlank(that.name)))
                && componentType == that.componentType
                && Objects.equals(next, that.next);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, componentType, next);
    }

    /**
     * Recurses down the chain, so every node is fresh.
     */
    private ComponentPath copy() {
        var head = new ComponentPath(name, componentType);
        if (next != null) {
            head.next = next.copy();
        }
        return head;
    }

    public static class ComponentPathTypeAdapter extends TypeAdapter<ComponentPath> {

        @Override
        public void write(JsonWriter jsonWriter, ComponentPath componentPath) throws IOException {
            jsonWriter.value(componentPath.toString());
        }

        @Override
        public ComponentPath read(JsonReader jsonReader) throws IOException {
            return ComponentPath.fromTopDown(jsonReader.nextString());
        }

    }
}
