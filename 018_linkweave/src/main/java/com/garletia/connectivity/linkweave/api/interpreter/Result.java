package com.garletia.connectivity.linkweave.api.interpreter;

/**
 * What an interpreted call returns: a single {@link Content} or a {@link Page} of items. A result
 * may hold live resources, so it is closed once consumed.
 */
public sealed interface Result extends AutoCloseable permits Content, Page {

  boolean isPage();

  boolean isContent();

  Page<?> asPage();

  Content asContent();

  @Override
  void close();
}
