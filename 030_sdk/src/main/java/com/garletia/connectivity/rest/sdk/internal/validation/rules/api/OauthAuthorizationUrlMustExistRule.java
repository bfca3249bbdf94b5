/*
 * Flags OAuth 2.0 authorization-code security schemes in the API model that lack an authorization
 * URI, producing one ERROR-level result per scheme name. validate flattens the schemes of all
 * operations, keeps them by distinct name through ValidationUtils.distinctByKey, then checks type
 * and URI, and getValidationError builds each message.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.api;

import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ApiValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Rule: 'AuthorizationUrl' should have a value in Oauth 2.0 Authorization Code authentication.
 */
public class OauthAuthorizationUrlMustExistRule extends ApiValidationRule {

  /**
   * The error message passed up is empty, since each result gets its own text from
   * getValidationError.
   */
  public OauthAuthorizationUrlMustExistRule() {
    super("'AuthorizationUrl' should have a value in Oauth 2.0 Authorization Code authentication", "",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel model) {
    final List<ValidationResult> validationResults = new ArrayList<>();
    // Each operation's scheme collection is streamed with Collection::stream, so it must not be
    // null; filtering on getName checks a scheme used by many operations once per name.
    final List<APISecuritySchemeModel> listSecuritySchemeModels = model.getOperationsModel()
        .stream()
        .map(APIOperationModel::getSecuritySchemesModel)
        .flatMap(Collection::stream)
        .filter(ValidationUtils.distinctByKey(APISecuritySchemeModel::getName))
        .collect(Collectors.toList());

    for (APISecuritySchemeModel securityScheme : listSecuritySchemeModels) {
      // Client-credentials schemes are not checked here, as they have no authorization step; only
      // a null URI fails. Example: an OAUTH2_AUTHORIZATION_CODE scheme "auth" with no
      // authorization URI yields one result naming "auth", while an empty string would pass.
      if (APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE.equals(securityScheme.getSecuritySchemeType())
          && securityScheme.getAuthorizationUri() == null) {
        validationResults.add(getValidationError(securityScheme.getName()));
      }
    }

    // With no operations or no authorization-code schemes the list comes back empty.
    return validationResults;
  }

  /**
   * Embeds the scheme name into a fixed message, for example "In the APISpec, security scheme with
   * name auth, 'AuthorizationUrl' was not declared."
   */
  private ValidationResult getValidationError(String securityScheme) {
    return new ValidationResult(this, "In the APISpec, security scheme with name " +
        securityScheme + ", 'AuthorizationUrl' was not declared.");
  }
}
