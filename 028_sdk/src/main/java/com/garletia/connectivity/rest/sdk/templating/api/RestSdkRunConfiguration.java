package com.garletia.connectivity.rest.sdk.templating.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * How one generation run works: the folders of the generated project (relative to it), whether an
 * existing project is regenerated in place, and what the run has processed so far.
 */
public class RestSdkRunConfiguration {

  private String sourceDir = "src/main/java";
  /** Apart from the author's sources, so that regenerating tells the author's classes from the generated ones. */
  private String generatedSourcesDir = "src/main/generated";
  private String generatedResourcesDir = "src/main/resources";
  private String generatedSchemasDir = "schemas";
  private String overrideDir = "src/main/override";
  private String refinementDir = "src/main/refinement";
  private String ignoredDir = "target/ignored";
  private boolean regenerateMode;
  private boolean useDynamicTypeResolvers;
  private final Set<String> processedFiles = new HashSet<>();
  private final List<Path> processedRefinements = new ArrayList<>();
  private final RestSdkMessageCollector messageCollector = new RestSdkMessageCollector();

  public static Builder builder() {
    return new Builder();
  }

  public String getSourceDir() {
    return sourceDir;
  }

  public String getGeneratedSourcesDir() {
    return generatedSourcesDir;
  }

  public String getGeneratedResourcesDir() {
    return generatedResourcesDir;
  }

  public String getGeneratedSchemasDir() {
    return generatedSchemasDir;
  }

  public String getOverrideDir() {
    return overrideDir;
  }

  public String getRefinementDir() {
    return refinementDir;
  }

  public String getIgnoredDir() {
    return ignoredDir;
  }

  public boolean regenerateMode() {
    return regenerateMode;
  }

  public boolean useDynamicTypeResolvers() {
    return useDynamicTypeResolvers;
  }

  /** Names of the Java files written so far in this run. */
  public Set<String> getProcessedFiles() {
    return processedFiles;
  }

  /** Refinement files written so far in this run. */
  public List<Path> getProcessedRefinements() {
    return processedRefinements;
  }

  public RestSdkMessageCollector messageCollector() {
    return messageCollector;
  }

  /** Builder of {@link RestSdkRunConfiguration}; unset values keep the defaults of a plain project. */
  public static class Builder {

    private final RestSdkRunConfiguration configuration = new RestSdkRunConfiguration();

    public Builder sourceDir(String sourceDir) {
      configuration.sourceDir = sourceDir;
      return this;
    }

    public Builder generatedSourcesDir(String generatedSourcesDir) {
      configuration.generatedSourcesDir = generatedSourcesDir;
      return this;
    }

    public Builder generatedResourcesDir(String generatedResourcesDir) {
      configuration.generatedResourcesDir = generatedResourcesDir;
      return this;
    }

    public Builder overrideDir(String overrideDir) {
      configuration.overrideDir = overrideDir;
      return this;
    }

    public Builder refinementDir(String refinementDir) {
      configuration.refinementDir = refinementDir;
      return this;
    }

    public Builder regenerateMode(boolean regenerateMode) {
      configuration.regenerateMode = regenerateMode;
      return this;
    }

    public Builder useDynamicTypeResolvers(boolean useDynamicTypeResolvers) {
      configuration.useDynamicTypeResolvers = useDynamicTypeResolvers;
      return this;
    }

    public RestSdkRunConfiguration build() {
      return configuration;
    }
  }
}
