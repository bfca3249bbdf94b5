/*
 * Reports descriptor security entries whose kind disagrees with the type of the API scheme of the
 * same name. validate pairs every scheme of every API operation with each descriptor entry of
 * equal name and asks haveSameKind whether the types agree. A scheme used by several operations
 * would yield identical messages, so only the first result per message text is kept.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorSecurityKind;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.ArrayList;
import java.util.List;

public class SecurityTypeMustBeTheSameRule extends DescriptorValidationRule {

  public SecurityTypeMustBeTheSameRule() {
    super("The security schemes must match the security type in the descriptor and in the apiSpec.", "",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> validationsResults = new ArrayList<>();

    // Entries whose name matches no API scheme are never compared here, so unknown names pass this
    // rule.
    for (APIOperationModel apiOperation : apiModel.getOperationsModel()) {
      for (APISecuritySchemeModel apiSecuritySchemeModel : apiOperation.getSecuritySchemesModel()) {
        for (SecuritySchemeBaseDescriptor descriptorSecurityScheme : connectorDescriptor.getSecurity()) {
          if (apiSecuritySchemeModel.getName().equals(descriptorSecurityScheme.getName()) && !haveSameKind(apiSecuritySchemeModel
              .getSecuritySchemeType(), descriptorSecurityScheme.getKind())) {

            ValidationResult validationResult = getValidationError(apiSecuritySchemeModel, descriptorSecurityScheme);
            // Duplicates are detected by comparing the detail strings, which contain the name, API
            // type and descriptor kind; the same pairing reached through another operation is
            // therefore dropped.
            if (validationsResults.stream().noneMatch(x -> x.getDetail().equals(validationResult.getDetail()))) {
              validationsResults.add(getValidationError(apiSecuritySchemeModel, descriptorSecurityScheme));
            }
          }
        }
      }
    }
    return validationsResults;
  }

  /**
   * Either OAuth2 grant type matches the single OAUTH2 kind, a NOT_SUPPORTED API type matches any
   * kind, and CUSTOM matches CUSTOM. Every other pair must have enum constants with equal name():
   * OAUTH2_CLIENT_CREDENTIALS against a kind other than OAUTH2 is true only for a kind named
   * OAUTH2_CLIENT_CREDENTIALS.
   */
  public boolean haveSameKind(APISecuritySchemeType apiType, DescriptorSecurityKind typeDescriptor) {

    if ((apiType.equals(APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE) && (typeDescriptor
        .equals(DescriptorSecurityKind.OAUTH2)) || ((apiType.equals(APISecuritySchemeType.OAUTH2_CLIENT_CREDENTIALS)) && (
        typeDescriptor
            .equals(DescriptorSecurityKind.OAUTH2))) || apiType.equals(APISecuritySchemeType.NOT_SUPPORTED)
        || (apiType.equals(APISecuritySchemeType.CUSTOM) && (typeDescriptor
            .equals(DescriptorSecurityKind.CUSTOM)
        )))) {
      return true;
    }

    return apiType.name().equals(typeDescriptor.name());
  }

  private ValidationResult getValidationError(APISecuritySchemeModel apiSecuritySchemeModel,
                                              SecuritySchemeBaseDescriptor securitySchemeDescriptor) {
    final String detail =
        "API Security scheme with name: " + apiSecuritySchemeModel.getName() + " and type: "
            + apiSecuritySchemeModel.getSecuritySchemeType().name() + " was declared in the descriptor with this type: "
            + securitySchemeDescriptor.getKind() + ". The type must be the same.";
    // The error is anchored at the descriptor entry, not at the API scheme.
    return new ValidationResult(this, detail, securitySchemeDescriptor.getLocation());
  }
}
