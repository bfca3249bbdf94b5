/*
 * Stand-in for the API-spec parser's dialect instance parse result.
 */
package amf.aml.client.platform;

import amf.aml.client.platform.model.document.DialectInstance;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.List;

public class AMLDialectInstanceResult extends AMFResult {

  public AMLDialectInstanceResult(DialectInstance instance, List<AMFValidationResult> results) {
    super(instance, results);
  }

  public DialectInstance dialectInstance() {
    return (DialectInstance) baseUnit();
  }
}
