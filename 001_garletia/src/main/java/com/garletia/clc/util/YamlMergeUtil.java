/*
 * Merges several YAML files into one file. Each input is loaded as a map, and the top-level keys
 * are combined in input order. When two files share a key and both values are maps, those maps are
 * merged one level deeper. The result is written in block style after an AML header line; the two
 * public methods differ only in that header.
 */
package com.garletia.clc.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlMergeUtil {
  private static final Logger LOGGER = LoggerFactory.getLogger(YamlMergeUtil.class);

  public static void mergeYamlDialect(List<String> inputFilePaths, String outputFilePath) {
    mergeYaml(inputFilePaths, outputFilePath, "#%Dialect 1.0");
  }

  public static void mergeYamlVocabulary(List<String> inputFilePaths, String outputFilePath) {
    mergeYaml(inputFilePaths, outputFilePath, "#%Vocabulary 1.0");
  }

  @SuppressWarnings("unchecked")
  private static void mergeYaml(
      List<String> inputFilePaths, String outputFilePath, String directive) {
    // Block style with indent 2 writes nested maps as indented lines rather than inline {...}
    // flows.
    DumperOptions options = new DumperOptions();
    options.setIndent(2);
    options.setPrettyFlow(true);
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

    Yaml yaml = new Yaml(options);
    try {
      List<Map<Object, Object>> yamlContents =
          inputFilePaths.stream()
              .map(
                  filePath -> {
                    // An unreadable file is logged and replaced by an empty map, so it contributes
                    // nothing instead of aborting the merge.
                    try (InputStream inputStream = Files.newInputStream(Paths.get(filePath))) {
                      return (Map<Object, Object>) yaml.load(inputStream);
                    } catch (IOException exception) {
                      LOGGER.warn("Can't load file " + filePath + ": " + exception.getMessage());
                      return Collections.<Object, Object>emptyMap();
                    }
                  })
              .collect(Collectors.toList());

      Map<Object, Object> combinedYamlContent = mergeContents(yamlContents);
      try (FileWriter writer = new FileWriter(outputFilePath)) {
        // The header is written before the dump so that it is the first line of the output.
        if (StringUtils.isNotBlank(directive)) {
          writer.write(directive + "\n");
        }

        yaml.dump(combinedYamlContent, writer);
      }

    } catch (IOException e) {
      throw new RuntimeException("Error: " + e.getMessage(), e);
    }
  }

  /**
   * The first occurrence of a key fixes its position, and for non-map values the first one wins
   * silently. For example, documents:{x:1} plus documents:{y:2} gives documents:{x:1,y:2}, but
   * version:1 plus version:2 gives 1.
   */
  private static Map<Object, Object> mergeContents(List<Map<Object, Object>> yamlContents) {
    return yamlContents.stream()
        .flatMap(map -> map.entrySet().stream())
        .collect(
            Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue,
                (content1, content2) -> {
                  if (content1 instanceof Map && content2 instanceof Map) {
                    return mergeAnnotation(
                        (Map<Object, Object>) content1, (Map<Object, Object>) content2);
                  }
                  return content1;
                },
                LinkedHashMap::new));
  }

  /**
   * Existing entries come first, then new ones. When an inner key repeats, the existing value is
   * kept, with a warning only if the values differ. Nested maps under the same inner key are not
   * combined further.
   */
  private static <K, V> Map<K, V> mergeAnnotation(
      Map<? extends K, ? extends V> existingMap, Map<? extends K, ? extends V> newMap) {
    return Stream.concat(existingMap.entrySet().stream(), newMap.entrySet().stream())
        .collect(
            Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue,
                (annotation1, annotation2) -> {
                  if (!annotation1.equals(annotation2)) {
                    LOGGER.warn(
                        "Duplicated different entries for annotations: ["
                            + annotation1
                            + "],["
                            + annotation2
                            + "]");
                  }
                  return annotation1;
                },
                LinkedHashMap::new));
  }
}
