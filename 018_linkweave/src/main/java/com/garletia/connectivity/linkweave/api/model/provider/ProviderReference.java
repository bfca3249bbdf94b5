/*
 * Records a call to a value or metadata provider by name, with the ordered arguments passed to it.
 * Both fields take part in equality, hashing and the string form.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A use of a value or metadata provider by name, with the arguments passed to it.
 */
public class ProviderReference implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private final List<ProviderArgument> arguments;

  public ProviderReference(String name, List<ProviderArgument> arguments) {
    this.name = name;
    // List.copyOf keeps an unmodifiable copy in the caller's order; a null list or a null argument
    // throws NullPointerException.
    this.arguments = List.copyOf(arguments);
  }

  public String getName() {
    return name;
  }

  public List<ProviderArgument> getArguments() {
    return arguments;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProviderReference r && name.equals(r.name) && arguments.equals(r.arguments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, arguments);
  }

  @Override
  public String toString() {
    // The list's own string form follows the name, e.g. "countries[/region: #region]".
    return name + arguments;
  }
}
