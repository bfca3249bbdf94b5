/*
 * A Hamcrest matcher that accepts a ReportedDifference only when its code, path, old value and new
 * value all equal the expected ones. The static differenceLike factories build instances from
 * either a raw code string or an ApiDifference.
 */
package com.garletia.connectivity.analyzer.integration;

import com.garletia.connectivity.analyzer.api.difference.ApiDifference;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;

public class ReportedDifferenceMatcher extends TypeSafeMatcher<ReportedDifference>
{
  private final String code;
  private final String path;
  private final String oldValue;
  private final String newValue;

  private ReportedDifferenceMatcher(String code, String path, String oldValue, String newValue)
  {
    this.code = code;
    this.path = path;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  /**
   * All four fields must match; Objects.equals makes null match only null.
   */
  @Override
  protected boolean matchesSafely(ReportedDifference item)
  {
    return Objects.equals(code, item.getCode())
        && Objects.equals(path, item.getPath())
        && Objects.equals(item.getOldValue(), oldValue)
        && Objects.equals(item.getNewValue(), newValue);
  }

  @Override
  public void describeTo(Description description)
  {
    // A throwaway ReportedDifference is built here only to reuse its toString for the expected
    // side.
    description.appendText(new ReportedDifference(code, path, oldValue, newValue).toString());
  }

  /**
   * Takes the code from apiDifference.code(), so tests can pass a difference constant instead of
   * its code string.
   */
  public static <T extends ApiDifference> ReportedDifferenceMatcher differenceLike(T apiDifference, String path,
                                                                                   String oldValue, String newValue)
  {
    return new ReportedDifferenceMatcher(apiDifference.code(), path, oldValue, newValue);
  }

  public static ReportedDifferenceMatcher differenceLike(String code, String path,
                                                                                   String oldValue, String newValue)
  {
    return new ReportedDifferenceMatcher(code, path, oldValue, newValue);
  }
}
