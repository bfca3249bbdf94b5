/*
 * Checks an API model for OAuth 2.0 security schemes that lack an authorization URL or an access
 * token URL. Schemes are gathered from every operation into one list, passed through
 * ValidationUtils.distinctByKey on the scheme name, and then checked one by one. Each
 * client-credentials or authorization-code scheme that is missing either URL adds one error. The
 * wording of that error is built from whichever URLs are null.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.api;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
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

public class AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule extends ApiValidationRule {

    public AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule() {
        super("In OAS 2.0 the AccessTokenUrl and AuthorizationUrl parameters should have a value in Oauth 2.0 authentication", "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel) {
        List<ValidationResult> validationResults = new ArrayList<>();
        // The schemes attached to each operation are flattened into one stream before the
        // name-keyed distinctByKey filter is applied.
        List<APISecuritySchemeModel> listSecuritySchemeModels = apiModel.getOperationsModel().stream()
                .map(APIOperationModel::getSecuritySchemesModel)
                .flatMap(Collection::stream)
                .filter(ValidationUtils.distinctByKey(APISecuritySchemeModel::getName))
                .collect(Collectors.toList());

        for (APISecuritySchemeModel apiSecuritySchemeModel : listSecuritySchemeModels){
            APISecuritySchemeType type = apiSecuritySchemeModel.getSecuritySchemeType();
            // Only the two OAuth2 types are inspected, so schemes of any other type never produce
            // a result whatever their URIs. A matching scheme with both URIs set also passes.
            if ((type == APISecuritySchemeType.OAUTH2_CLIENT_CREDENTIALS || type == APISecuritySchemeType.OAUTH2_AUTHORIZATION_CODE)
                    && (apiSecuritySchemeModel.getAuthorizationUri() == null || apiSecuritySchemeModel.getAccessTokenUri() == null)) {
                validationResults.add(getValidationError(apiSecuritySchemeModel.getName(), apiSecuritySchemeModel.getAuthorizationUri(), apiSecuritySchemeModel.getAccessTokenUri()));
            }
        }
        return validationResults;
    }

    /**
     * The three conditions exclude one another. Because the caller only gets here when at least
     * one URL is null, one of them always sets the detail. For example, a null authorization URL
     * with a token URL of "x" gives "Parameter AuthorizationUrl was not declared."
     */
    private ValidationResult getValidationError(String name, String authorizationUrl, String accessTokenUrl) {
        String detail = "";
        if (authorizationUrl == null && accessTokenUrl == null) {
            detail = "Parameter TokenUrl and AuthorizationUrl were not declared.";
        }
        if (authorizationUrl == null && accessTokenUrl != null) {
            detail = "Parameter AuthorizationUrl was not declared.";
        }
        if (authorizationUrl != null && accessTokenUrl == null) {
            detail = "Parameter TokenUrl was not declared.";
        }
        // The result uses an empty descriptor location. The message reads, for a scheme named
        // oauth, "In the APISpec, security scheme with name oauth Parameter TokenUrl was not
        // declared."
        return new ValidationResult(this, "In the APISpec, security scheme with name " + name + " " + detail, DescriptorElementLocation.builder().empty());
    }

}
