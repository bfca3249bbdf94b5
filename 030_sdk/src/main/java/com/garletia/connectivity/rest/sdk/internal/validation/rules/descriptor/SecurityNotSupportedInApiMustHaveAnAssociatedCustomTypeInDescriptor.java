/*
 * Checks the API's security schemes against every connector descriptor at once, and only when each
 * scheme the API declares is NOT_SUPPORTED or CUSTOM. validate flattens the schemes of all
 * operations into one list, keeps that list only if every entry has one of those two types, and
 * then looks up each scheme by name across the descriptors. A scheme with no descriptor entry
 * yields a location-less error; a descriptor entry whose kind is not CUSTOM yields an error at
 * that entry's location. An API with no security schemes passes the all-types test trivially, but
 * the loop then has nothing to check, so the result is empty.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorSecurityKind;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ApiDescriptorsValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SecurityNotSupportedInApiMustHaveAnAssociatedCustomTypeInDescriptor extends ApiDescriptorsValidationRule {

  public SecurityNotSupportedInApiMustHaveAnAssociatedCustomTypeInDescriptor() {
    // The rule reports at ERROR level; the second string is the hint telling the user to declare
    // the scheme with the 'custom' kind.
    super("Unsupported security schemes need to be customized in the connector descriptor.", "Use 'custom' type in the connector descriptor to add a custom implementation.", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, List<ConnectorDescriptor> connectorDescriptors) {
    List<ValidationResult> validationsResults = new ArrayList<>();

    // Operations are walked in list order, and their scheme lists are concatenated; the
    // distinctByKey filter is keyed on the scheme name, so schemes are compared by name rather
    // than by object.
    List<APISecuritySchemeModel> securitySchemeModels =
        apiModel.getOperationsModel().stream().map(APIOperationModel::getSecuritySchemesModel).flatMap(Collection::stream)
            .filter(ValidationUtils.distinctByKey(APISecuritySchemeModel::getName)).collect(Collectors.toList());

    // In case of mixed API security schemes (CUSTOM / NOT_SUPPORTED together with another type), custom implementations are not validated.
    if (
        securitySchemeModels.stream()
            .allMatch(
                securitySchemeModel1 -> securitySchemeModel1.getSecuritySchemeType().equals(APISecuritySchemeType.NOT_SUPPORTED) ||
                    securitySchemeModel1.getSecuritySchemeType().equals(APISecuritySchemeType.CUSTOM))) {

      for (APISecuritySchemeModel securitySchemeModel : securitySchemeModels) {
        if (securitySchemeModel.getSecuritySchemeType().equals(APISecuritySchemeType.NOT_SUPPORTED) ||
            securitySchemeModel.getSecuritySchemeType().equals(APISecuritySchemeType.CUSTOM)) {
          // The lookup spans all descriptors, so one descriptor entry is enough to cover the
          // scheme.
          Optional<SecuritySchemeBaseDescriptor> securitySchemeDescriptor =
              findSecuritySchemeDescriptor(connectorDescriptors, securitySchemeModel.getName());
          if (securitySchemeDescriptor.isPresent()) {
            // A matching entry of any kind other than CUSTOM is reported, e.g. a NOT_SUPPORTED API
            // scheme declared with a non-custom kind in the descriptor.
            if (!securitySchemeDescriptor.get().getKind().equals(DescriptorSecurityKind.CUSTOM)) {
              validationsResults.add(getValidationError(securitySchemeModel, securitySchemeDescriptor.get()));
            }
          } else {
            // No descriptor declares this name, so there is no element location to attach and the
            // result is built without one.
            validationsResults.add(getIsNotSupportedError(securitySchemeModel));
          }
        }
      }
    }

    return validationsResults;
  }

  /**
   * Descriptors are searched in list order and their security entries in order, and the first
   * exact, case-sensitive name match wins; an empty descriptor list gives Optional.empty().
   */
  private Optional<SecuritySchemeBaseDescriptor> findSecuritySchemeDescriptor(List<ConnectorDescriptor> connectorDescriptors,
                                                                              String name) {
    return connectorDescriptors.stream()
        .map(ConnectorDescriptor::getSecurity)
        .flatMap(Collection::stream)
        .filter(securityScheme -> securityScheme.getName().equals(name)).findFirst();
  }

  private ValidationResult getValidationError(APISecuritySchemeModel apiSecuritySchemeModel,
                                              SecuritySchemeBaseDescriptor securitySchemeDescriptor) {
    final String detail =
        "API Security scheme: '" + apiSecuritySchemeModel.getName() + "' was declared in the descriptor as type: '"
            + securitySchemeDescriptor.getKind()
            + "'. Only 'custom' is supported.";
    return new ValidationResult(this, detail, securitySchemeDescriptor.getLocation());
  }

  private ValidationResult getIsNotSupportedError(APISecuritySchemeModel apiSecuritySchemeModel) {
    final String detail =
        "API Security scheme with name: " + apiSecuritySchemeModel.getName()
            + " is not supported nor customized in the connector descriptor.";
    return new ValidationResult(this, detail);
  }

}
