package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The field that tells the members of a union apart, with the value each member has in it.
 */
public class Discriminator {

  private final String key;
  private final @Nullable String defaultSelection;
  private final List<ProvidedValue> values;

  public Discriminator(String key, @Nullable String defaultSelection, List<ProvidedValue> values) {
    this.key = key;
    this.defaultSelection = defaultSelection;
    this.values = List.copyOf(values);
  }

  public String getKey() {
    return key;
  }

  public @Nullable String getDefaultSelection() {
    return defaultSelection;
  }

  public List<ProvidedValue> getValues() {
    return values;
  }
}
