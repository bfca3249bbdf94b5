/*
 * In regenerate mode, warns about each regular file under the override folder that is not a
 * refinement file and has no counterpart at the same relative path under the ignored folder.
 * Outside regenerate mode, when the override folder is absent, or when walking it fails, it
 * returns no results.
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
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInOverrideMustExistInGeneratedCodeRule extends FilesValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(FileInOverrideMustExistInGeneratedCodeRule.class);

  public FileInOverrideMustExistInGeneratedCodeRule() {
    super("File In Override folder must exist in generated code", "", ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(Path outputDir, RestSdkRunConfiguration runConfiguration) {
    if (!runConfiguration.regenerateMode()) {
      return Collections.emptyList();
    }

    try {
      Path overrideDir = outputDir.resolve(runConfiguration.getOverrideDir());
      if (overrideDir.toFile().exists()) {
        // try-with-resources closes the Files.walk stream once the list is collected, and the walk
        // also reaches files in subfolders.
        try (Stream<Path> paths = Files.walk(overrideDir)) {
          return paths
              .filter(path -> Files.isRegularFile(path))
              .filter(x -> !ValidationUtils.isRefinementFile(x))
              .filter(file -> !isValidOverrideFile(file, outputDir, runConfiguration))
              .map(this::getValidationResult)
              .collect(Collectors.toList());
        }
      }
    } catch (IOException e) {
      String message = String.format("Failed to validate connector, message [%s]", e.getMessage());
      // The IOException is logged and swallowed, so a failed walk produces no warnings instead of
      // failing validation.
      LOGGER.error(message, e);
      return Collections.emptyList();
    }
    return Collections.emptyList();
  }

  private ValidationResult getValidationResult(Path file) {
    String detail =
        String.format("File '%s' is not overriding a generated file.", file.toString());
    // File findings have no descriptor location, so the location is null.
    return new ValidationResult(this, detail, null);
  }

  private boolean isValidOverrideFile(Path file, Path outputDir, RestSdkRunConfiguration runConfiguration) {
    // Take an override dir of 'override' and an ignored dir of 'gen' on a '/' file system.
    // /out/override/a/B.java relativizes to override/a/B.java, and removing the override text
    // leaves /a/B.java. Concatenation then gives /out/gen/a/B.java, and whether that file exists
    // decides validity.
    String fileRelativePath = outputDir.relativize(file).toString().replace(runConfiguration.getOverrideDir(), "");
    String generatedFile = outputDir.resolve(runConfiguration.getIgnoredDir()).toString().concat(fileRelativePath);

    return Files.exists(Paths.get(generatedFile));
  }

}
