/*
 * Checks that each security entry of one connector descriptor names a scheme the API specification
 * supports. validate gets the set of supported names from ValidationUtils, reduces the
 * descriptor's entries to (name, kind, location) triples, and reports an error at the location of
 * each entry whose name is missing from that set. Entries of kind MOCKED are exempt whether or not
 * the API has them.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorSecurityKind;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Triple;

public class SecuritySchemeMustBeSupportedByTheApiRule extends DescriptorValidationRule {

  public SecuritySchemeMustBeSupportedByTheApiRule() {
    super("All security schemes used in the descriptor must be supported by the API specification.", "",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {

    List<ValidationResult> validationsResults = new ArrayList<>();

    Set<String> secSchemesSupportedByApi = ValidationUtils.getSecSchemesSupportedByApi(apiModel);

    // distinct() on the triples merges only entries that agree on name, kind and location; two
    // entries with the same name at different locations are each checked and reported.
    List<Triple<String, DescriptorSecurityKind, DescriptorElementLocation>> securitySchemesAndLocations =
        connectorDescriptor.getSecurity()
            .stream()
            .map(x -> Triple.of(x.getName(), x.getKind(), x.getLocation()))
            .distinct()
            .collect(Collectors.toList());

    for (Triple<String, DescriptorSecurityKind, DescriptorElementLocation> scheme : securitySchemesAndLocations) {
      // A MOCKED entry is skipped even when its name is unknown to the API, so it never produces
      // an error here.
      if (!secSchemesSupportedByApi.contains(scheme.getLeft()) && !scheme.getMiddle().equals(DescriptorSecurityKind.MOCKED)) {
        validationsResults.add(getValidationError(scheme, secSchemesSupportedByApi));
      }
    }
    return validationsResults;
  }

  private ValidationResult getValidationError(Triple<String, DescriptorSecurityKind, DescriptorElementLocation> unsupportedScheme,
                                              Set<String> securitySchemesSupportedByApi) {
    // The supported names are joined in the set's iteration order; with an empty set the list
    // reads as a single pair of empty quotes.
    final String detail = "The Security Scheme named: '" + unsupportedScheme.getLeft()
        + "' is not present in the API specification. The supported security schemes are: '"
        + String.join("', '", securitySchemesSupportedByApi)
        + "'.";
    return new ValidationResult(this, detail, unsupportedScheme.getRight());
  }


}
