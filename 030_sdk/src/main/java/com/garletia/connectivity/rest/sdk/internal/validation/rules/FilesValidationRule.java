/*
 * Abstract base for validation rules that work on files under a project root folder, with the run
 * configuration also available, reporting problems as ValidationResult entries.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import java.nio.file.Path;
import java.util.List;

/**
 * Validation Rule base class for the whole project
 */
public abstract class FilesValidationRule extends ValidationRule {
  public FilesValidationRule(String description, String errorMsg, Level level) {
    super(description, errorMsg, level);
  }

  /**
   * The root folder is a Path, so rules read the file system directly instead of a parsed model.
   */
  public abstract List<ValidationResult> validate(Path rootFolder, RestSdkRunConfiguration configuration);
}
