/*
 * Runs parameterized integration tests that compare two versions of an API. Each scenario folder
 * under a resource root holds a testConfig.json file and the v1 and v2 directories.
 * getTestScenarios and getTestScenariosRecursive turn the enabled folders into JUnit arguments of
 * the form (scenario path, parsed config). executeChangeAnalysisTest packs v1 and v2 into
 * temporary jars and runs the subclass's TestAnalyzer on them. It then checks the reported
 * differences against the expected ones position by position, and finally runs the config's
 * validations on the same jars.
 */
package com.garletia.connectivity.analyzer.integration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hamcrest.MatcherAssert;
import org.junit.jupiter.params.provider.Arguments;

public abstract class AbstractModelChangeAnalysisTest
{
  private static final Logger logger = Logger.getLogger(AbstractModelChangeAnalysisTest.class.getName());
  /**
   * Validation is abstract, so this adapter reads the JSON fields and decides which concrete
   * subclass to build.
   */
  private static final Gson gson = new GsonBuilder()
      .registerTypeAdapter(Validation.class, new ValidationDeserializer())
      .create();

  /**
   * Every generated jar gets this name; each one is written into its own fresh temp directory, so
   * the v1 and v2 jars do not collide.
   */
  protected static final String JAR_FILENAME = "apiContent.jar";

  /**
   * Gson fills these components by name from testConfig.json. Only expectedDifferences is
   * required. A null configuration makes the analyzer fall back to its default JSON, and disabled
   * scenarios are dropped during discovery.
   */
  public record TestConfig(
      List<ExpectedDifference> expectedDifferences,
      Map<String, Object> configuration,
      boolean disabled,
      String disabledReason,
      List<Validation> validations)
  {
  }

  /**
   * The two-argument form leaves oldValue and newValue null; the matcher compares with
   * Objects.equals, so null expects the reported value to be null as well.
   */
  public record ExpectedDifference(String code, String elementPath, String oldValue, String newValue)
  {
    public ExpectedDifference(String code, String elementPath)
    {
      this(code, elementPath, null, null);
    }

    @Override
    public String toString()
    {
      return "ExpectedDifference{" +
          "code='" + code + '\'' +
          ", path='" + elementPath() + '\'' +
          ", oldValue='" + oldValue() + '\'' +
          ", newValue='" + newValue() + '\'' +
          '}';
    }
  }

  private static final String TEST_CONFIG_FILENAME = "testConfig.json";

  /**
   * Returns empty only when the file is absent. A file that is present but lacks
   * expectedDifferences throws. For example, scenario "/integration/x/scenarios/a" reads
   * "/integration/x/scenarios/a/testConfig.json" from the classpath.
   */
  private static Optional<TestConfig> readTestConfig(String scenario)
  {
    String resourcePath = String.format("%s/" + TEST_CONFIG_FILENAME, scenario);
    try (InputStream in = AbstractModelChangeAnalysisTest.class.getResourceAsStream(resourcePath))
    {
      if (in == null)
      {
        return Optional.empty();
      }

      TestConfig config = gson.fromJson(new InputStreamReader(in), TestConfig.class);

      // Gson yields null for an empty file; both cases fail loudly, so a scenario cannot pass by
      // expecting nothing by accident.
      if (config == null || config.expectedDifferences() == null)
      {
        throw new IllegalStateException("Missing expectedDifferences in " +
            TEST_CONFIG_FILENAME + " file: " + resourcePath);
      }

      return Optional.of(config);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  private final TestAnalyzer analyzer;

  protected AbstractModelChangeAnalysisTest(TestAnalyzer analyzer)
  {
    this.analyzer = analyzer;
  }

  /**
   * path is a scenario folder whose v1 and v2 subdirectories are jarred; the config is usually the
   * one paired with it by getTestScenarios.
   */
  protected void executeChangeAnalysisTest(String path, TestConfig config) throws Exception
  {
    Path v1Jar = createApiJar(path, "v1");
    Path v2Jar = createApiJar(path, "v2");

    // A null configuration is passed through as null, which tells runAnalysis to use the subclass
    // default.
    try (ProblemOccurrenceReporter reporter = analyzer.runAnalysis(v1Jar.toFile(), v2Jar.toFile(),
        config.configuration() != null ? gson.toJson(config.configuration()) : null))
    {
      // Checking the count first lets the loop below index both lists without going out of bounds,
      // and the message shows both lists in full.
      if (reporter.getReportedDifferences().size() != config.expectedDifferences.size())
      {
        throw new AssertionError(
            "Expected " + config.expectedDifferences.size() + " differences, but found " + reporter
                .getReportedDifferences().size() + "\n" +
                "Expected: " + config.expectedDifferences + "\n" +
                "Actual: " + reporter.getReportedDifferences());
      }

      // Comparison is by position, so expectedDifferences must be listed in the order the reporter
      // records them.
      for (int i = 0; i < config.expectedDifferences.size(); i++)
      {
        ExpectedDifference expected = config.expectedDifferences.get(i);
        MatcherAssert.assertThat(reporter.getReportedDifferences()
            .get(i), ReportedDifferenceMatcher.differenceLike(expected.code(), expected.elementPath(),
            expected.oldValue(), expected.newValue()));
      }
    }

    // Validations run only after the difference checks pass, because any assertion failure above
    // ends the method first.
    new ValidationRunner().runValidations(config.validations(), v1Jar, v2Jar);
  }

  private Path createApiJar(String path, String version) throws Exception
  {
    Path tempDir = Files.createTempDirectory("temp-dir");
    Path jarPath = tempDir.resolve(JAR_FILENAME);
    // The jar is built from the resource directory "<path>/<version>", e.g.
    // "/integration/f/scenarios/a/v1".
    byte[] jarContent = Utils.getJarFromDirectory(getClass(), String.format("%s/" + version, path));
    Files.write(jarPath, jarContent);
    return jarPath;
  }

  /**
   * Lists the names of immediate subdirectories of the given resource directory.
   * Works when the folder is on the classpath as a directory (not inside a JAR).
   */
  private static Stream<String> listScenarioFolders(String scenariosRootFolder)
  {
    // Resolved relative to this class, so the root must start with "/" to be an absolute classpath
    // path.
    URL url = AbstractModelChangeAnalysisTest.class.getResource(scenariosRootFolder);
    if (url == null)
    {
      throw new IllegalStateException(
          "Resource path not found: " + scenariosRootFolder);
    }

    try
    {
      Path base = Paths.get(url.toURI());
      try (Stream<Path> stream = Files.list(base))
      {
        // Only immediate directory names are kept, and they are sorted so the scenario order is
        // stable between runs.
        List<String> names = stream.filter(Files::isDirectory)
            .map(p -> base.relativize(p).toString())
            .sorted()
            .collect(Collectors.toList());
        // The names are collected before returning because the Files.list stream is closed when
        // the try block exits.
        return names.stream();
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(
          "Failed to list scenario folders under " + scenariosRootFolder, e);
    }
  }

  /**
   * Recursively lists all subdirectories at any depth under the given resource directory,
   * each prefixed with the root folder.
   */
  private static Stream<String> listScenarioFoldersRecursively(String scenariosRootFolder)
  {
    URL url = AbstractModelChangeAnalysisTest.class.getResource(scenariosRootFolder);
    if (url == null)
    {
      throw new IllegalStateException(
          "Resource path not found: " + scenariosRootFolder);
    }

    try
    {
      Path base = Paths.get(url.toURI());
      try (Stream<Path> paths = Files.walk(base))
      {
        // Files.walk includes the root itself, which is filtered out. Every deeper directory,
        // including v1 and v2 folders, becomes a candidate; for example, scenarios/a under
        // "/integration/f" becomes "/integration/f/scenarios/a".
        List<String> scenarios = paths
            .filter(Files::isDirectory)
            .filter(p -> !p.equals(base))
            .map(p -> scenariosRootFolder + "/" + base.relativize(p).toString())
            .sorted()
            .collect(Collectors.toList());
        return scenarios.stream();
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(
          "Failed to walk directory tree under " + scenariosRootFolder, e);
    }
  }

  /**
   * Every immediate subfolder must have a testConfig.json or discovery throws. Disabled ones are
   * logged and skipped, and each remaining folder becomes (scenario path, config).
   */
  protected static Stream<Arguments> getTestScenarios(String path)
  {
    return listScenarioFolders(path)
        .flatMap(name -> {
          String scenario = path + "/" + name;
          TestConfig config = readTestConfig(scenario)
              .orElseThrow(() -> new IllegalStateException(
                  "Missing " + TEST_CONFIG_FILENAME + " for scenario: " + scenario));
          if (config.disabled())
          {
            logger.info("Skipping disabled test scenario '" + scenario + "': " + config.disabledReason());
            return Stream.empty();
          }
          return Stream.of(Arguments.of(scenario, config));
        });
  }

  /**
   * Like {@link #getTestScenarios(String)} but recursively discovers scenario folders
   * at any depth using {@link Files#walk}; folders without a config or with a disabled
   * config are skipped.
   */
  protected static Stream<Arguments> getTestScenariosRecursive(String path)
  {
    return listScenarioFoldersRecursively(path)
        .map(scenario -> {
          Optional<TestConfig> configOpt = readTestConfig(scenario);
          // Unlike the flat variant, folders without a config are skipped silently. null marks a
          // dropped folder and is removed by the filter below.
          if (configOpt.isEmpty() || configOpt.get().disabled())
          {
            return null;
          }
          return Arguments.of(scenario, configOpt.get());
        })
        .filter(Objects::nonNull);
  }
}
