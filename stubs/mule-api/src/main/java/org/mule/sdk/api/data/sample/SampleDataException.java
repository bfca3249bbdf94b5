/* Stand-in for the extension host API type SampleDataException: only the members this project calls, written from its callers. */
package org.mule.sdk.api.data.sample;

public class SampleDataException extends Exception {

  private final String failureCode;

  public SampleDataException(String message, String failureCode) {
    super(message);
    this.failureCode = failureCode;
  }

  public SampleDataException(String message, String failureCode, Throwable cause) {
    super(message, cause);
    this.failureCode = failureCode;
  }

  public String getFailureCode() {
    return failureCode;
  }
}
