/*
 * Holds one DataWeave assertion expression and whether running it is expected to fail; Gson fills
 * the two fields by name from a validation's JSON.
 */
package com.garletia.connectivity.analyzer.integration;

public class DwAssertion
{
  private String assertion;
  private boolean expectFailure;

  /**
   * Defaults to expecting the assertion to succeed.
   */
  public DwAssertion(String assertion)
  {
    this(assertion, false);
  }

  public DwAssertion(String assertion, boolean expectFailure)
  {
    this.assertion = assertion;
    this.expectFailure = expectFailure;
  }

  public String getAssertion()
  {
    return assertion;
  }

  public boolean isExpectFailure()
  {
    return expectFailure;
  }
}
