/*
 * Tests that serializing a selector yields a JSON string in JSON-Path form: an absolute slash path
 * becomes dotted segments under "$", a root or null path becomes just "$", and a relative path
 * raises IllegalArgumentException. Each test builds its own adapter and passes a null
 * serialization context.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.google.gson.JsonElement;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class ObjectFieldJsonPathTypeAdapterTest {

  @Test
  void translatesSlashPathToJsonPath() {
    ObjectFieldJsonPathTypeAdapter adapter = new ObjectFieldJsonPathTypeAdapter();
    ObjectFieldSelector selector = ObjectFieldSelector.create("/my/path");

    JsonElement json = adapter.serialize(selector, ObjectFieldSelector.class, null);
    // The leading slash maps to "$" and each later slash to a dot, so "/my/path" gives
    // "$.my.path".
    Assertions.assertEquals("$.my.path", json.getAsString());
  }

  @Test
  void translatesNull() {
    ObjectFieldJsonPathTypeAdapter adapter = new ObjectFieldJsonPathTypeAdapter();
    ObjectFieldSelector selector = Mockito.mock(ObjectFieldSelector.class);
    // The adapter reads the path through toString, so stubbing it to null checks the no-path case.
    Mockito.doReturn(null).when(selector).toString();

    JsonElement json = adapter.serialize(selector, ObjectFieldSelector.class, null);
    Assertions.assertEquals("$", json.getAsString());
  }

  @Test
  void translatesRoot() {
    ObjectFieldJsonPathTypeAdapter adapter = new ObjectFieldJsonPathTypeAdapter();
    ObjectFieldSelector selector = ObjectFieldSelector.create("/");

    JsonElement json = adapter.serialize(selector, ObjectFieldSelector.class, null);
    // A lone slash yields the bare root, with no trailing dot.
    Assertions.assertEquals("$", json.getAsString());
  }

  @Test
  void translateRelativePathNotSupported() {
    ObjectFieldJsonPathTypeAdapter adapter = new ObjectFieldJsonPathTypeAdapter();
    ObjectFieldSelector selector = ObjectFieldSelector.create("my/Relative/Path");

    IllegalArgumentException exception = Assertions.assertThrows(IllegalArgumentException.class,
        () -> adapter.serialize(selector, ObjectFieldSelector.class, null));
    // The message quotes the path exactly as given.
    MatcherAssert.assertThat(exception.getMessage(),
        Matchers.equalTo("Cannot translate relative path 'my/Relative/Path' to Json-Path"));
  }

}
