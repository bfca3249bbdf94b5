/*
 * Checks that a dialect or vocabulary YAML file is valid by parsing it with AMF's predefined AML
 * configuration, and throws if parsing reports non-conformance.
 */
package com.garletia.clc.util;

import amf.aml.client.platform.AMLBaseUnitClient;
import amf.aml.client.platform.AMLConfiguration;
import amf.aml.client.platform.AMLDialectResult;
import amf.aml.client.platform.AMLVocabularyResult;

public class AMFUtil {

  public static void parseDialect(String dialectFileName) throws Exception {
    final AMLBaseUnitClient client = AMLConfiguration.predefined().baseUnitClient();
    final AMLDialectResult parseResult =
        (AMLDialectResult) client.parseDialect("file://" + dialectFileName).get();
    // A non-conforming result is turned into a checked Exception whose message includes AMF's
    // validation results.
    if (!parseResult.conforms()) {
      throw new Exception(
          "The dialect " + dialectFileName + " file is not parsing: " + parseResult.results());
    }
  }

  public static void parseVocabulary(String vocabularyFileName) throws Exception {
    final AMLBaseUnitClient client = AMLConfiguration.predefined().baseUnitClient();
    final AMLVocabularyResult parseResult =
        (AMLVocabularyResult) client.parseVocabulary("file://" + vocabularyFileName).get();
    if (!parseResult.conforms()) {
      throw new Exception(
          "The vocabulary " + vocabularyFileName + " file is not parsing: " + parseResult.results());
    }
  }
}
