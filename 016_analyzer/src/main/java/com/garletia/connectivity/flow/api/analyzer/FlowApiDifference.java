/*
 * Lists the kinds of difference that flow checks can report, each with a Revapi code and a
 * severity for every compatibility type. It builds Revapi Difference objects from them, looking up
 * names and descriptions in two resource bundles. All three constants are breaking for source,
 * binary and semantic compatibility, and none declares identifying attachments.
 */
package com.garletia.connectivity.flow.api.analyzer;

import static org.revapi.DifferenceSeverity.BREAKING;

import com.garletia.connectivity.analyzer.api.difference.ApiDifference;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.revapi.CompatibilityType;
import org.revapi.Difference;
import org.revapi.DifferenceSeverity;

public enum FlowApiDifference implements ApiDifference {

  CONNECTOR_NAME_CHANGED("connector.name.changed", BREAKING, BREAKING, BREAKING),
  OPERATION_REMOVED("operation.removed", BREAKING, BREAKING, BREAKING),
  TRIGGER_REMOVED("trigger.removed", BREAKING, BREAKING, BREAKING);

  private final String code;
  /**
   * The constructor fills this with exactly one entry for each of SOURCE, BINARY and SEMANTIC, in
   * that order.
   */
  private final EnumMap<CompatibilityType, DifferenceSeverity> classification = new EnumMap<>(CompatibilityType.class);
  private final List<String> identifyingAttachments;

  FlowApiDifference(String code, DifferenceSeverity sourceSeverity, DifferenceSeverity binarySeverity,
                    DifferenceSeverity semanticSeverity, String... identifyingAttachments) {
    this.code = code;
    classification.put(CompatibilityType.SOURCE, sourceSeverity);
    classification.put(CompatibilityType.BINARY, binarySeverity);
    classification.put(CompatibilityType.SEMANTIC, semanticSeverity);
    // List.of makes an immutable list from the varargs. No constant here passes any, so each list
    // is empty, and a null element would throw.
    this.identifyingAttachments = List.of(identifyingAttachments);
  }

  @Override
  public String code() {
    return code;
  }

  @Override
  public List<String> identifyingAttachments() {
    return identifyingAttachments;
  }

  @Override
  public Map<CompatibilityType, DifferenceSeverity> classification() {
    return classification;
  }

  /**
   * Uses the package's default names and descriptions bundles, so callers need only supply
   * attachments and a locale.
   */
  @Override
  public Difference createDifference(Map<String, String> attachments, Locale locale) {
    return createDifference(attachments, locale,
                            "com.garletia.connectivity.flow.api.analyzer.checks.names",
                            "com.garletia.connectivity.flow.api.analyzer.checks.descriptions");
  }

  @Override
  public Difference createDifference(Map<String, String> attachments, Locale locale,
                                     String namesResourceBundle, String descriptionsResourceBundle) {
    // Delegates to the shared static helper, which receives this constant as the difference kind.
    return ApiDifference.createDifference(this, attachments, locale, namesResourceBundle, descriptionsResourceBundle);
  }
}
