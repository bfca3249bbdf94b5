/*
 * Serializes an ObjectFieldSelector for Gson as a JSON string holding a root-anchored Json-Path.
 * serialize rejects relative selectors, then converts the selector's toString form with
 * toJsonPath.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.lang.reflect.Type;

public class ObjectFieldJsonPathTypeAdapter implements JsonSerializer<ObjectFieldSelector> {

    @Override
    public JsonElement serialize(ObjectFieldSelector objectFieldSelector, Type type, JsonSerializationContext jsonSerializationContext) {
        // Relative selectors throw IllegalArgumentException, since only absolute paths can be
        // anchored at "$".
        if (objectFieldSelector.isRelative()) {
            throw new IllegalArgumentException(String.format("Cannot translate relative path '%s' to Json-Path", objectFieldSelector));
        }
        return new JsonPrimitive(toJsonPath(objectFieldSelector.toString()));
    }

    // Turns a slash-separated path into a root-anchored Json-Path, e.g. "/a/b" -> "$.a.b".
    private String toJsonPath(String path) {
        // Null, empty and "/" all map to the bare root "$".
        if (path == null || path.isEmpty() || "/".equals(path)) {
            return "$";
        }
        String formatted = path.replace("/", ".");
        // Adds a dot when the path lacked a leading slash, e.g. "a/b" becomes ".a.b", then
        // "$.a.b".
        formatted = formatted.startsWith(".") ? formatted : ("." + formatted);
        return "$" + formatted;
    }
}
