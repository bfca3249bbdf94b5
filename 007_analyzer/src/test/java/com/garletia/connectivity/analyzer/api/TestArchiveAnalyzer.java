/*
 * Archive analyzer for tests that discovers no root elements from its sources, so any forest it
 * builds from sources stays empty.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.element.Element;

import java.net.URL;
import java.util.IdentityHashMap;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;

class TestArchiveAnalyzer extends AbstractArchiveAnalyzer<TestElementType> {

  public TestArchiveAnalyzer(ApiAnalyzer<Element<TestElementType>> apiAnalyzer, API api) {
    super(apiAnalyzer, api);
  }

  /**
   * The sources and the context are both ignored.
   */
  protected Stream<Element<TestElementType>> discoverRootsFromSources(IdentityHashMap<URL,Archive> sources,
      @Nullable Object context) {
    return Stream.empty();
  }
}
