/*
 * Reports unsupported security schemes in an API model as warnings. validate gathers the schemes
 * of every operation, keeps those typed NOT_SUPPORTED, removes repeated names, and turns each
 * remaining name into a result through getValidationError.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.api;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ApiValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.List;
import java.util.stream.Collectors;

public class NotSupportedSecuritySchemeRule extends ApiValidationRule {

  public NotSupportedSecuritySchemeRule() {
    super("The API spec defines a security scheme that is not supported", "", ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel) {
    // Duplicates are removed by name, so a scheme shared by three operations yields one result. An
    // API with no operations, or with no unsupported schemes, gives an empty list.
    return apiModel.getOperationsModel().stream()
        .flatMap(apiOp -> apiOp.getSecuritySchemesModel().stream())
        .filter(securityScheme -> securityScheme.getSecuritySchemeType().equals(APISecuritySchemeType.NOT_SUPPORTED))
        .map(APISecuritySchemeModel::getName)
        .distinct()
        .map(this::getValidationError)
        .collect(Collectors.toList());
  }

  /**
   * The result has an empty descriptor location, so the scheme is named only in the detail text.
   */
  private ValidationResult getValidationError(String securitySchemeName) {
    String detail = "Security scheme '" + securitySchemeName + "' type is not supported";
    return new ValidationResult(this, detail, DescriptorElementLocation.builder().empty());
  }
}
