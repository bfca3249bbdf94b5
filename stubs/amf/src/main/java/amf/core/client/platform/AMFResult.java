/*
 * Stand-in for the API-spec parser's parse result: the unit read and the findings about it.
 */
package amf.core.client.platform;

import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.List;

public class AMFResult {

  private final BaseUnit baseUnit;
  private final List<AMFValidationResult> results;
  private final String sourceSpec;

  public AMFResult(BaseUnit baseUnit, List<AMFValidationResult> results) {
    this(baseUnit, results, null);
  }

  public AMFResult(BaseUnit baseUnit, List<AMFValidationResult> results, String sourceSpec) {
    this.baseUnit = baseUnit;
    this.results = results;
    this.sourceSpec = sourceSpec;
  }

  /** The specification the unit was written in, such as "OAS 3.0"; null when it is none. */
  public String sourceSpec() {
    return sourceSpec;
  }

  public boolean conforms() {
    return results.isEmpty();
  }

  public List<AMFValidationResult> results() {
    return results;
  }

  public BaseUnit baseUnit() {
    return baseUnit;
  }
}
