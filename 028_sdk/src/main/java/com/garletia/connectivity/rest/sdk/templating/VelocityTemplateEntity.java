/*
 * Base of generators that render a class-path Velocity template into a file. One engine is set up
 * once when the class loads and serves every subclass. applyTemplate fetches the template, copies
 * the given values into a fresh context, creates the target's parent folders and merges into a
 * UTF-8 writer, which creates or truncates the file.
 */
package com.garletia.connectivity.rest.sdk.templating;

import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * A generator that writes a project file by rendering a Velocity template of the class path.
 */
public abstract class VelocityTemplateEntity extends TemplateEntity {

  /**
   * Static and initialised at class load, so no instance can render before the engine is ready.
   */
  private static final VelocityEngine ENGINE = createEngine();

  protected final Path outputDir;

  public VelocityTemplateEntity(Path outputDir) {
    this.outputDir = outputDir;
  }

  private static VelocityEngine createEngine() {
    VelocityEngine engine = new VelocityEngine();
    // Only the classpath loader is registered, so paths such as templates/sdk/pom.vm resolve
    // against the class path, not the file system.
    engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
    engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
    engine.init();
    return engine;
  }

  protected void applyTemplate(String templatePath, Path output) throws TemplatingException {
    // For templates that need no variables: the context stays empty.
    applyTemplate(templatePath, output, Collections.emptyMap());
  }

  /** Renders the template with the given values into the output file, making its folders. */
  protected void applyTemplate(String templatePath, Path output, Map<String, Object> values) throws TemplatingException {
    Template template = ENGINE.getTemplate(templatePath, StandardCharsets.UTF_8.name());
    VelocityContext context = new VelocityContext();
    values.forEach(context::put);
    try {
      // toAbsolutePath ensures a bare file name such as .gitignore still has a parent folder to
      // create.
      Files.createDirectories(output.toAbsolutePath().getParent());
      try (Writer writer = Files.newBufferedWriter(output, StandardCharsets.UTF_8)) {
        template.merge(context, writer);
      }
    } catch (IOException e) {
      throw new TemplatingException("Could not write " + output, e);
    }
  }
}
