/*
 * In regenerate mode, warns about each regular file under the refinement folder, including
 * subfolders, that ValidationUtils does not classify as a refinement file. It returns no results
 * outside regenerate mode, when the folder is missing, or when walking it throws an IOException,
 * which is logged.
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

public class OnlyRefinementsGoInRefinementFolderRule extends FilesValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(OnlyRefinementsGoInRefinementFolderRule.class);

  public OnlyRefinementsGoInRefinementFolderRule() {
    super("Only refinements should be located in the 'refinement' folder (src/main/refinement).", "", ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(Path outputDir, RestSdkRunConfiguration runConfiguration) {
    if (!runConfiguration.regenerateMode()) {
      return Collections.emptyList();
    }

    try {
      Path refinementDir = outputDir.resolve(runConfiguration.getRefinementDir());
      if (refinementDir.toFile().exists()) {
        // try-with-resources closes the Files.walk stream, and the list is fully collected before
        // it closes.
        try (Stream<Path> paths = Files.walk(refinementDir)) {
          return paths
              .filter(path -> Files.isRegularFile(path))
              .filter(x -> !ValidationUtils.isRefinementFile(x))
              .map(this::getValidationResult)
              .collect(Collectors.toList());
        }
      }
    } catch (IOException e) {
      String message = String.format("Failed to validate connector, message [%s]", e.getMessage());
      LOGGER.error(message, e);
      // A failure ends the check with only the log entry, so callers see an empty result.
      return Collections.emptyList();
    }
    return Collections.emptyList();
  }

  private ValidationResult getValidationResult(Path file) {
    String detail =
        String.format("File '%s' is not a refinement and should not be located in the 'refinement' folder.", file.toString());
    // The location is null because the finding concerns a file, not a descriptor element.
    return new ValidationResult(this, detail, null);
  }
}
