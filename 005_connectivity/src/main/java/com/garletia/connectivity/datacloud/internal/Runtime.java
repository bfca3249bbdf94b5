package com.garletia.connectivity.datacloud.internal;

import com.garletia.connectivity.datacloud.api.loader.DataCloudModelLoaderFactory;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.weave.analyzer.PathBasedResourceResolver;

import java.io.File;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;

import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

/**
 * Runtime support for loading and interpreting connectivity models for Mule Data Cloud.
 * This class provides the core runtime capabilities for working with connector models
 * using the DataWeave scripting engine.
 */
public class Runtime {

  /**
   * The factory keeps one static Runtime, so this interpreter is shared by every connector it
   * creates.
   */
  @Getter
  private final DataCloudModelInterpreter modelInterpreter;
  private final LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader;

  private Runtime(DataWeaveScriptingEngine dataWeaveScriptingEngine) {
    ModelInterpreterConfig modelInterpreterConfig = new ModelInterpreterConfig.Builder()
            .base64EncodeTriggerState(true).build();
    modelInterpreter = new DataCloudModelInterpreter(dataWeaveScriptingEngine, modelInterpreterConfig);
    modelLoader = new LanguageModelLoader<>(dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            "com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement");
  }

  /**
   * Loads a connector model from the specified connector selector.
   *
   * @param connectorSelector The selector for the connector to load
   * @return The loaded connector model
   */
  public DataCloudConnectorModel loadConnectorModel(final String connectorSelector) {
    // Unchecked cast: a loader result of another model type fails here with ClassCastException.
    return (DataCloudConnectorModel) this.modelLoader.loadConnector(connectorSelector);
  }

  /**
   * Builder class for constructing Runtime instances with proper configuration.
   */
  public static class Builder {

    /**
     * Builds a new Runtime instance.
     * This method collects the classpath entries and creates the necessary components
     * for model interpretation and loading.
     *
     * @return A configured Runtime instance
     */
    public Runtime build() {
      // Order is kept: java.class.path entries first, then the context loader URLs. Duplicates are
      // not removed.
      List<File> pathElements = getJarsFromClassPath();
      List<File> classLoaderFiles = getURLClassLoaderFiles();
      // Must add into the ArrayList from getJarsFromClassPath. The other list comes from toList()
      // or List.of() and cannot be modified.
      pathElements.addAll(classLoaderFiles);
      var resourceResolver = new PathBasedResourceResolver(pathElements);
      var moduleComponentFactory = SimpleModuleComponentFactory.apply(resourceResolver);
      return new Runtime(DataWeaveScriptingEngine.apply(moduleComponentFactory));
    }

    /**
     * Extracts URL class loader files from the context class loader.
     *
     * @return A list of files from the URL class loader
     */
    private List<File> getURLClassLoaderFiles() {
      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      // Since Java 9 the application class loader is not a URLClassLoader, so there this adds
      // nothing and only java.class.path is used.
      if (contextClassLoader instanceof URLClassLoader urlClassLoader) {
        return Arrays.stream(urlClassLoader.getURLs())
                .map(url -> new File(url.getFile()))
                .toList();
      }
      return List.of();
    }

    /**
     * Extracts JAR files and directories from the Java classpath.
     *
     * @return A list of files from the Java classpath
     */
    private List<File> getJarsFromClassPath() {
      List<File> pathElements = new ArrayList<>();
      String classPath = System.getProperty("java.class.path");
      // StringTokenizer skips empty tokens, so "a.jar::b.jar" on a ':' system gives two entries,
      // not three.
      StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
      while (tok.hasMoreTokens()) {
        String s = tok.nextToken();
        pathElements.add(new File(s));
      }
      return pathElements;
    }
  }
}
