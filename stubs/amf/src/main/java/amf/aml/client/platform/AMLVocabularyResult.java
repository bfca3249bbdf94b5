/*
 * Stand-in for the API-spec parser's vocabulary parse result.
 */
package amf.aml.client.platform;

import amf.aml.client.platform.model.document.Vocabulary;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.List;

public class AMLVocabularyResult extends AMFResult {

  public AMLVocabularyResult(Vocabulary vocabulary, List<AMFValidationResult> results) {
    super(vocabulary, results);
  }

  public Vocabulary vocabulary() {
    return (Vocabulary) baseUnit();
  }
}
