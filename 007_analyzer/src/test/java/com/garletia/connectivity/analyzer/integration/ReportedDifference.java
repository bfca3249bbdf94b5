/*
 * An immutable record of one difference as captured by ProblemOccurrenceReporter. It does not
 * override equals, so tests compare instances through ReportedDifferenceMatcher instead.
 */
package com.garletia.connectivity.analyzer.integration;

public class ReportedDifference
{
  private final String code;
  private final String path;
  private final String oldValue;
  private final String newValue;

  public ReportedDifference(String code, String path, String oldValue, String newValue)
  {
    this.code = code;
    this.path = path;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public String getCode()
  {
    return code;
  }

  public String getPath()
  {
    return path;
  }

  public String getOldValue()
  {
    return oldValue;
  }

  public String getNewValue()
  {
    return newValue;
  }

  /**
   * The matcher reuses this format to describe the expected value, so failure output shows
   * expected and actual the same way.
   */
  @Override
  public String toString()
  {
    return "ModelDifference{" +
        "code='" + code + '\'' +
        ", path='" + path + '\'' +
        ", oldValue='" + oldValue + '\'' +
        ", newValue='" + newValue + '\'' +
        '}';
  }
}
