/*
 * Stand-in for the API-spec parser's dialect parse result.
 */
package amf.aml.client.platform;

import amf.aml.client.platform.model.document.Dialect;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.List;

public class AMLDialectResult extends AMFResult {

  public AMLDialectResult(Dialect dialect, List<AMFValidationResult> results) {
    super(dialect, results);
  }

  public Dialect dialect() {
    return (Dialect) baseUnit();
  }
}
