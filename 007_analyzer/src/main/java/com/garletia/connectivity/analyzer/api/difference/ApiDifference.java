/*
 * Describes a kind of API difference by its code, identifying attachments and compatibility
 * classification, and builds Revapi Difference objects from it. The static helper looks up the
 * readable name and description in two resource bundles keyed by the code. Each code therefore
 * needs an entry in both bundles.
 */
package com.garletia.connectivity.analyzer.api.difference;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.revapi.CompatibilityType;
import org.revapi.Difference;
import org.revapi.DifferenceSeverity;

public interface ApiDifference {

  static Difference createDifference(
      ApiDifference apiDifference,
      Map<String, String> attachments,
      Locale locale,
      String namesResourceBundle,
      String descriptionsResourceBundle) {
    // Both bundles are fetched on every call for the given locale. A code missing from either
    // bundle makes getString throw MissingResourceException.
    ResourceBundle names = ResourceBundle.getBundle(namesResourceBundle, locale);
    ResourceBundle descriptions = ResourceBundle.getBundle(descriptionsResourceBundle, locale);
    Difference.Builder builder =
        Difference.builder()
            .withCode(apiDifference.code())
            .withName(names.getString(apiDifference.code()))
            .withDescription(descriptions.getString(apiDifference.code()))
            .addAttachments(attachments)
            .withIdentifyingAttachments(apiDifference.identifyingAttachments());

    // Adds one severity per compatibility type, e.g. separate severities for binary and source
    // compatibility.
    for (Map.Entry<CompatibilityType, DifferenceSeverity> e :
        apiDifference.classification().entrySet()) {
      builder.addClassification(e.getKey(), e.getValue());
    }

    return builder.build();
  }

  String code();

  List<String> identifyingAttachments();

  Map<CompatibilityType, DifferenceSeverity> classification();

  Difference createDifference(Map<String, String> attachments, Locale locale);

  Difference createDifference(
      Map<String, String> attachments,
      Locale locale,
      String namesResourceBundle,
      String descriptionsResourceBundle);
}
