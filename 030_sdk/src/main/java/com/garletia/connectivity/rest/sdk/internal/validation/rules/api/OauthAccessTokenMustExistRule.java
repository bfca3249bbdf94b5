/*
 * Flags OAuth 2.0 client-credentials and authorization-code security schemes in the API model that
 * lack an access token URI, producing one ERROR-level result per scheme name. validate gathers the
 * schemes of every operation into one stream, keeps them by distinct name through
 * ValidationUtils.distinctByKey, then tests type and URI; getValidationError builds the message.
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
 * Rule: 'AccessTokenUrl' should have a value in Oauth 2.0 authentication.
 */
public class OauthAccessTokenMustExistRule extends ApiValidationRule {

  /**
   * The constructor's error message is empty; the text each result carries comes from
   * getValidationError instead.
   */
  public OauthAccessTokenMustExistRule() {
    super("'AccessTokenUrl' should have a value in Oauth 2.0 authentication", "", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel model) {
    final List<ValidationResult> validationResults = new ArrayList<>();
    // Collection::stream is applied to each operation's scheme collection, so every operation must
    // return a non-null collection; filtering on getName means a scheme shared by several
    // operations is checked per name, not per operation.
    final List<APISecuritySchemeModel> listSecuritySchemeModels = model.getOperationsModel()
        .stream()
        .map(APIOperationModel::getSecuritySchemesModel)
        .flatMap(Collection::stream)
        .filter(ValidationUtils.distinctByKey(APISecuritySchemeModel::getName))
        .collect(Collectors.toList());

    for (APISecuritySchemeModel securityScheme : listSecuritySchemeModels) {
      final APISecuritySchemeType type = securityScheme.getSecuritySchemeType();
      // Only the two OAuth 2.0 types are tested and only a null URI fails, so an empty string
      // passes. Example: a scheme "oauth" of type OAUTH2_CLIENT_CREDENTIALS with no token URI,
      // used on two operations, yields one result naming "oauth".
      if ((APISecuritySchemeType.OAUTH2_CLIENT_CREDENTIALS.equals(type) || APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE
          .equals(type)) && securityScheme.getAccessTokenUri() == null) {
        validationResults.add(getValidationError(securityScheme.getName()));
      }
    }

    // An API with no operations, or no OAuth schemes, returns an empty list.
    return validationResults;
  }

  /**
   * The message names the missing field 'TokenUrl' and embeds the scheme name, giving for example
   * "In the APISpec, security scheme with name oauth, 'TokenUrl' was not declared."
   */
  private ValidationResult getValidationError(String securityScheme) {
    return new ValidationResult(this, "In the APISpec, security scheme with name " +
        securityScheme + ", 'TokenUrl' was not declared.");
  }
}
