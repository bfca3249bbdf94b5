/*
 * Turns the archives of one API into a single root ConnectorElement. It loads the connector from
 * every archive URL with a freshly built DataWeave scripting engine, finds the archive that holds
 * the main jar, and wraps that archive with the connector model. The loader is closed before the
 * stream is returned.
 */
package com.garletia.connectivity.flow.api.analyzer;

import com.garletia.connectivity.analyzer.api.AbstractArchiveAnalyzer;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorElement;
import com.garletia.connectivity.flow.run.IncompleteConnectorException;
import com.garletia.connectivity.flow.run.LoadedConnector;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.revapi.API;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;

class FlowArchiveAnalyzer extends AbstractArchiveAnalyzer<FlowElementType> {

  FlowArchiveAnalyzer(ApiAnalyzer<Element<FlowElementType>> apiAnalyzer, API api) {
    super(apiAnalyzer, api);
  }

  @Override
  protected Stream<Element<FlowElementType>> discoverRootsFromSources(IdentityHashMap<URL, Archive> sources,
                                                                      @Nullable Object context) {
    // Try-with-resources closes the loaded connector once the element is built, on success and on
    // failure alike.
    try (var loadedConnector =
             new LoadedConnector(sources.keySet(), DWScriptingEngine.builder().build())) {
      // IdentityHashMap matches keys with ==, so getMainJar must return one of the very URL
      // instances in keySet; an equal but separate URL would give a null archive.
      return Stream.of(new ConnectorElement(getApi(), sources.get(loadedConnector.getMainJar()),
                                            loadedConnector.getConnectorModel()));
    } catch (IncompleteConnectorException e) {
      // An incomplete connector becomes an IllegalArgumentException that carries only the message
      // text.
      throw new IllegalArgumentException(e.getMessage());
    } catch (IOException | InvocationTargetException e) {
      // I/O and reflective invocation failures are rethrown unchecked, with the original exception
      // kept as the cause.
      throw new RuntimeException(e);
    }
  }

}
