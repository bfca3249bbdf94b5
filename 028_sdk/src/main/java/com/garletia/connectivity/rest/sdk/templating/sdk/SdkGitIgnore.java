/*
 * Renders the gitignore template, with no variables, into a .gitignore at the root of the output
 * folder.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;

/**
 * Writes the .gitignore of the generated project.
 */
public class SdkGitIgnore extends VelocityTemplateEntity {

  private static final String GITIGNORE_VM = "templates/sdk/gitignore.vm";

  public SdkGitIgnore(Path outputDir) {
    super(outputDir);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // An existing .gitignore is overwritten each run, since applyTemplate opens it with a default
    // buffered writer.
    applyTemplate(GITIGNORE_VM, outputDir.resolve(".gitignore"));
  }
}
