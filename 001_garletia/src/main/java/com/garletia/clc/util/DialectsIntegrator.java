/*
 * Builds one combined vocabulary file and one combined dialect file from a descriptor that lists
 * extension directory names. Each listed name is resolved to a vocabulary.yaml and a dialect.yaml
 * under the extensions base directory. Those files are merged through YamlMergeUtil, and each
 * merged output is then validated with AMFUtil. The output directory is created first, and the
 * vocabulary is merged and checked before the dialect.
 */
package com.garletia.clc.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialectsIntegrator {

  private static final Logger LOGGER = LoggerFactory.getLogger(DialectsIntegrator.class);

  public static final String DIALECTS_BASE_DIR =
      "src/main/resources/com/garletia/connectivity/rest/sdk/descgen/extensions";
  public static final String DIALECTS_INCLUDE_DESCRIPTOR =
      "src/main/resources/com/garletia/clc/extensions/dialects.txt";
  public static final String OUTPUT_DIRECTORY = "build";

  private static List<String> obtainDialectPaths(List<String> dialectPaths) {
    return obtainPaths(dialectPaths, "dialect.yaml");
  }

  private static List<String> obtainVocabularyPaths(List<String> vocabularyPaths) {
    return obtainPaths(vocabularyPaths, "vocabulary.yaml");
  }

  /**
   * Maps each entry to base/entry/filename, so "pagination" becomes DIALECTS_BASE_DIR +
   * "/pagination/dialect.yaml". Input order is preserved, and the first missing file aborts the
   * whole list with a RuntimeException.
   */
  private static List<String> obtainPaths(List<String> items, String filename) {
    return items.stream()
        .map(
            s -> {
              String fullPath = DIALECTS_BASE_DIR + "/" + s + "/" + filename;
              if (Files.notExists(Paths.get(fullPath))) {
                throw new RuntimeException("File not not found: " + fullPath);
              }
              return fullPath;
            })
        .collect(Collectors.toList());
  }

  public static List<String> obtainDialectsFromFile(String filePath) {
    Path path = Paths.get(filePath);

    try (Stream<String> lines = Files.lines(path)) {
      // Blank lines and lines whose trimmed text starts with "#" are dropped. Kept lines are not
      // trimmed, so surrounding spaces become part of the resolved path. Duplicate names are kept.
      return lines
          .filter(line -> !line.trim().startsWith("#") && !line.trim().isEmpty())
          .collect(Collectors.toList());
    } catch (IOException e) {
      throw new RuntimeException("Error: " + e.getMessage(), e);
    }
  }

  private static void createDirectoryIfNotExist(String fullPathToFile) throws IOException {
    // getParent is null for a bare file name, so in that case nothing is created.
    Path directoryPath = Paths.get(fullPathToFile).getParent();
    if (directoryPath != null && !Files.exists(directoryPath)) {
      Files.createDirectories(directoryPath);
    }
  }

  public static void mergeDialects(String dialectToIncludeFilename, String outputDirectory) {
    LOGGER.info("Getting \"Dialects\" from file.. " + dialectToIncludeFilename);
    List<String> dialects = obtainDialectsFromFile(dialectToIncludeFilename);
    LOGGER.info("Dialects found: " + dialects);

    try {
      // A file path inside the output directory is passed so that getParent yields the directory
      // itself, for example "build/vocabulary.yaml" gives "build".
      createDirectoryIfNotExist(outputDirectory + "/vocabulary.yaml");
    } catch (IOException e) {
      throw new RuntimeException("Error creating output directory " + outputDirectory);
    }

    // Any failure in the vocabulary step is wrapped and rethrown, so the dialect step is never
    // reached.
    try {
      List<String> vocabularyPaths = obtainVocabularyPaths(dialects);
      LOGGER.info("Vocabulary files to integrate: " + vocabularyPaths);

      String vocabulariesIntegratedFilename = outputDirectory + "/vocabulary.yaml";
      YamlMergeUtil.mergeYamlVocabulary(vocabularyPaths, vocabulariesIntegratedFilename);
      // The merged file is parsed only after it has been written, so a merge that produces invalid
      // AML fails here.
      AMFUtil.parseVocabulary(vocabulariesIntegratedFilename);

      LOGGER.info(
          "Integrated vocabulary created successfully in file: " + vocabulariesIntegratedFilename);
    } catch (Exception e) {
      throw new RuntimeException("Error creating vocabulary dialect file: " + e.getMessage(), e);
    }

    try {
      List<String> dialectPaths = obtainDialectPaths(dialects);
      LOGGER.info("Dialect files to integrate: " + dialectPaths);

      String dialectIntegratedFilename = outputDirectory + "/dialect.yaml";
      YamlMergeUtil.mergeYamlDialect(dialectPaths, dialectIntegratedFilename);
      AMFUtil.parseDialect(dialectIntegratedFilename);

      LOGGER.info("Integrated dialect created successfully in file: " + dialectIntegratedFilename);
    } catch (Exception e) {
      throw new RuntimeException("Error creating integrated dialect file: " + e.getMessage(), e);
    }

    LOGGER.info("The process finished successfully");
  }

  /**
   * Both paths are relative and resolve against the working directory. The process exits with -1
   * if any step throws, and with 0 otherwise.
   */
  public static void main(String[] args) {
    LOGGER.info("Starting merge dialects process..");

    try {
      mergeDialects(DIALECTS_INCLUDE_DESCRIPTOR, OUTPUT_DIRECTORY);
    } catch (Exception e) {
      LOGGER.error("Error merging dialects: " + e.getMessage(), e);
      System.exit(-1);
    }

    LOGGER.info("The process finished successfully");
    System.exit(0);
  }
}
