package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * A page of items, with the token to ask for the next page.
 *
 * @param <T> the item type
 */
public non-sealed interface Page<T> extends Result, Serializable {

  List<T> getItems();

  /** Empty on the last page. */
  Optional<Serializable> getNextPage();

  /** The items as live contents, when the page keeps them. */
  Optional<Iterator<Content>> getRawItems();

  /** A page that can be written as JSON (its items loaded). */
  Page<T> asJsonSerializable();
}
