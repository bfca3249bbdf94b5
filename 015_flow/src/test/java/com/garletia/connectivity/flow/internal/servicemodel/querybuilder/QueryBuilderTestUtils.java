package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Utility class for QueryBuilder tests. Provides common methods for DataWeave script compilation.
 */
public class QueryBuilderTestUtils {

  /**
   * One engine is built when the class loads and shared by every compile.
   */
  public static final DataWeaveScriptingEngine ENGINE = new DataWeaveScriptingEngine();

  /**
   * Compiles a DataWeave script to extract the actual DWType.
   *
   * @param script The DataWeave script to compile
   * @return The compiled DWType
   * @throws RuntimeException if compilation fails
   */
  public static DWType compileScript(String script) {
    try {
      WeaveType weaveType = ENGINE.inferTypeOf(script).get();

      // The cast requires the script body to evaluate to a type, such as a type name. Otherwise it
      // throws and is wrapped below.
      DWType dwType = ((TypeType) weaveType).getType();

      // An assertion failure is an Error, not an Exception, so a null type escapes the catch and
      // fails the test directly.
      assertNotNull(dwType, "Compiled DWType should not be null");
      return dwType;
    } catch (Exception e) {
      throw new RuntimeException("Failed to compile DataWeave script: " + e.getMessage(), e);
    }
  }

  // Private constructor to prevent instantiation
  private QueryBuilderTestUtils() {
    throw new UnsupportedOperationException("Utility class should not be instantiated");
  }
}
