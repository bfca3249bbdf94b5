/*
 * Runs the archive analyzer contract tests against TestArchiveAnalyzer.
 */
package com.garletia.connectivity.analyzer.api;

import org.revapi.API;

public class ArchiveAnalyzerTest extends AbstractArchiveAnalyzerTest<TestElementType, TestArchiveAnalyzer> {

  /**
   * One shared instance lets the forest's API be compared with the one given to the analyzer.
   */
  private API api = new API(null, null);

  @Override
  protected TestArchiveAnalyzer getArchiveAnalyzer() {
    return new TestArchiveAnalyzer(new TestApiAnalyzer(), this.api);
  }

  @Override
  protected API getApi() {
    return this.api;
  }

}
