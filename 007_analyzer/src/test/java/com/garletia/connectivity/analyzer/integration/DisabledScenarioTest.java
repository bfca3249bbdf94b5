/*
 * Checks scenario discovery against a fixture tree that has one enabled scenario and one disabled
 * scenario. Both the flat and the recursive listing must return only the enabled scenario. No
 * analysis runs here.
 */
package com.garletia.connectivity.analyzer.integration;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.provider.Arguments;

/**
 * Verifies that scenario folders with testConfig.json files marked as disabled
 * are not included in the test scenario list.
 */
class DisabledScenarioTest extends AbstractModelChangeAnalysisTest
{

  DisabledScenarioTest()
  {
    // No analyzer is needed because only the static discovery methods are exercised.
    super(null);
  }

  @Test
  void disabledScenariosAreFilteredOut()
  {
    validateListedScenarios(getTestScenarios("/integration/disabled-test-feature/scenarios"));
  }

  @Test
  void disabledRecursiveScenariosAreFilteredOut()
  {
    // The recursive variant starts one level higher and also drops folders with no config, so the
    // result must still be a single enabled scenario.
    validateListedScenarios(getTestScenariosRecursive("/integration/disabled-test-feature"));
  }

  private static void validateListedScenarios(Stream<Arguments> scenarios)
  {
    // Argument 0 is the scenario path, as produced by both discovery methods.
    List<String> scenarioPaths = scenarios.map(args -> (String) args.get()[0]).collect(Collectors.toList());

    Assertions.assertTrue(
        scenarioPaths.stream().noneMatch(path -> path.contains("disabledScenario")),
        "Disabled scenario should not appear in test scenarios");
    // Exactly one path must remain once the disabled scenario is filtered out.
    Assertions.assertEquals(1, scenarioPaths.size(),
        "Only enabled scenarios should be returned");
    Assertions.assertTrue(scenarioPaths.get(0).contains("enabledScenario"),
        "The enabled scenario should still be present");
  }
}
