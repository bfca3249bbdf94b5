/*
 * In regenerate mode, warns about each refinement file under the refinement folder whose absolute
 * path is not among the run configuration's processed refinements. Non-refinement files in that
 * folder are left to OnlyRefinementsGoInRefinementFolderRule. It returns no results outside
 * regenerate mode, when the folder is missing, or when the walk throws.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.files;

import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.FilesValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefinedClassesMustBeMarkedInDescriptorFolderRule extends FilesValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(RefinedClassesMustBeMarkedInDescriptorFolderRule.class);

  public RefinedClassesMustBeMarkedInDescriptorFolderRule() {
    super("Classes located in 'refinement' folder must be marked as refined in the connector descriptor.", "",
          ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(Path outputDir, RestSdkRunConfiguration runConfiguration) {
    if (!runConfiguration.regenerateMode()) {
      return Collections.emptyList();
    }

    try {
      Path refinementDir = outputDir.resolve(runConfiguration.getRefinementDir());
      if (refinementDir.toFile().exists()) {
        try (Stream<Path> paths = Files.walk(refinementDir)) {
          return paths
              .filter(path -> Files.isRegularFile(path))
              .filter(ValidationUtils::isRefinementFile)
              .filter(x -> !runConfiguration.getProcessedRefinements().contains(x.toAbsolutePath()))
              .map(this::getValidationResult)
              .collect(Collectors.toList());
        }
      }
    } catch (IOException e) {
      String message = String.format("Failed to validate connector, message [%s]", e.getMessage());
      // The IOException is logged and swallowed, which leaves the result empty.
      LOGGER.error(message, e);
      return Collections.emptyList();
    }
    return Collections.emptyList();
  }

  private ValidationResult getValidationResult(Path file) {
    String detail =
        String.format("File '%s' is not marked as refinement in the connector descriptor.", file.toString());
    // No descriptor location applies, so the location is null.
    return new ValidationResult(this, detail, null);
  }
}
