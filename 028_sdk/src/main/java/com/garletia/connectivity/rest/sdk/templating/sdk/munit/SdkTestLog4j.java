/*
 * Renders one fixed Velocity template, with no model data, into the generated project's test
 * resources.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.munit;

import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;

/**
 * Writes the log4j configuration the generated project's tests use.
 */
public class SdkTestLog4j extends VelocityTemplateEntity {

  private static final String LOG4J_VM = "templates/sdk/log4j2-test.vm";

  public SdkTestLog4j(Path outputDir) {
    super(outputDir);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The target path is resolved against outputDir, so it lands inside the generated project.
    applyTemplate(LOG4J_VM, outputDir.resolve("src/test/resources/log4j2-test.xml"));
  }
}
