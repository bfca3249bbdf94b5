/*
 * Base class for the plugin's goals. It builds a class loader over the project's compile classpath
 * and creates DataWeave scripting engines that find their resources through
 * ClassLoaderWeaveResourceResolver. withContextClassLoader runs work with a given loader set as
 * the thread's context loader, such as the one from getCustomClassLoader. writeMojoResult records
 * each phase's outcome in the report file under the build directory, which is shared by every goal
 * that writes to it.
 */
package com.garletia.connectivity.maven.api.mojo;

import com.garletia.connectivity.linkweave.api.loader.impl.SourceOnlyWeaveResourceResolver;
import com.garletia.connectivity.maven.api.model.Level;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.PhaseSummary;
import com.garletia.connectivity.maven.api.model.Status;
import com.garletia.connectivity.maven.util.ExecutionReport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.Setter;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.runtime.api.DWModuleComponentsFactory;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.runtime.api.DWScriptingEngineBuilder;
import org.mule.weave.v2.sdk.ClassLoaderWeaveResourceResolver;

public abstract class AbstractConnectivityMojo extends AbstractMojo {

  /**
   * Maven injects the current project here, and the setter lets it be assigned without injection.
   */
  @Parameter(defaultValue = "${project}", required = true, readonly = true)
  @Setter
  protected MavenProject project;

  /**
   * Each compile classpath element, with duplicates removed, becomes a file URL. Unresolved
   * dependencies or a path that cannot become a URL surface as MojoExecutionException.
   */
  protected ClassLoader getCustomClassLoader() throws MojoExecutionException {
    try {
      URL[] urls = project.getCompileClasspathElements().stream()
          .distinct()
          .map(e -> {
            try {
              return new File(e).toURI().toURL();
            } catch (MalformedURLException ex) {
              // Wrapped in an unchecked exception so it can leave the lambda; the RuntimeException
              // catch below converts it.
              throw new IllegalArgumentException(ex);
            }
          }).toArray(URL[]::new);
      // The current context loader becomes the parent, so classes the plugin can already see stay
      // visible.
      return URLClassLoader.newInstance(urls, Thread.currentThread().getContextClassLoader());
    } catch (RuntimeException | DependencyResolutionRequiredException ex) {
      throw new MojoExecutionException(ex.getMessage(), ex);
    }
  }

  protected DWScriptingEngine getDwEngine() {
    // Builds an engine with no annotation processors registered.
    return getDwEngine(Map.of());
  }

  protected DWScriptingEngine getDwEngine(Map<String, DWAnnotationProcessor> annotationProcessorMap) {
    // Wraps the class-loader resolver, and the engine's module factory uses it for all resource
    // lookups.
    final SourceOnlyWeaveResourceResolver resourceResolver = new SourceOnlyWeaveResourceResolver(ClassLoaderWeaveResourceResolver.apply());
    final DWModuleComponentsFactory moduleComponentsFactory =
        DWModuleComponentsFactory.createSimpleDWModuleComponentsFactoryBuilder()
            .withWeaveResourceResolver(resourceResolver)
            .build();
    final DWScriptingEngineBuilder builder = DWScriptingEngine.builder()
        .withDWModuleComponentsFactory(moduleComponentsFactory);
    // Each map entry is passed to the builder as a key and processor pair. An empty map adds
    // nothing.
    annotationProcessorMap.forEach(builder::withAnnotationProcessor);
    return builder.build();
  }

  /**
   * Runs the callable under the given context loader and restores the previous loader in finally,
   * even when the callable fails. Any exception from the callable, checked or unchecked, is
   * rethrown as MojoExecutionException.
   */
  protected static <T> T withContextClassLoader(ClassLoader classLoader, Callable<T> callable) throws MojoExecutionException {
    Thread currentThread = Thread.currentThread();
    final ClassLoader currentClassLoader = currentThread.getContextClassLoader();
    // The swap and the restore are skipped when the loader is already current.
    if (currentClassLoader != classLoader) {
      currentThread.setContextClassLoader(classLoader);
    }
    try {
      return callable.call();
    } catch (Exception ex) {
      throw new MojoExecutionException("Failed to execute withContextClassLoader", ex);
    } finally {
      if (currentClassLoader != classLoader) {
        currentThread.setContextClassLoader(currentClassLoader);
      }
    }
  }

  /**
   * Returns the full stack trace as text, or null when no throwable is given, so successful
   * results carry no rawMessage.
   */
  protected String throwableToString(Throwable t) {
    if (t == null) {
      return null;
    }
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * Records a result with no error text and no messages.
   */
  protected void writeMojoResult(Phase phase, Status status) throws MojoExecutionException {
    writeMojoResult(phase, status, null, Collections.emptyMap());
  }

  /**
   * Each call opens the report, reading the existing file if there is one, replaces this phase's
   * entry, and rewrites the file on close. An IOException from opening or closing becomes a
   * MojoExecutionException, while a read failure surfaces as IllegalArgumentException.
   */
  protected void writeMojoResult(Phase phase, Status status, Throwable ex, Map<Level, List<String>> messages) throws MojoExecutionException {
    PhaseSummary phaseSummary = new PhaseSummary(phase, status, throwableToString(ex), messages);
    try (ExecutionReport executionReport = new ExecutionReport(project)) {
      executionReport.update(phaseSummary);
    } catch (IOException e) {
      throw new MojoExecutionException(e.getMessage(), e);
    }
  }
}
