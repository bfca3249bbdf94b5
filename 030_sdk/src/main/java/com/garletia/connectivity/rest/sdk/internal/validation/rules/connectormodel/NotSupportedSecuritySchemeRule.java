/*
 * Warns about API security schemes of the NOT_SUPPORTED type that are used by operations the
 * connector model keeps and that no connector operation covers with a scheme of the same name.
 * validate streams the API model's operations, keeps those present in the connector model, gathers
 * their schemes, and filters them by type and then by a name lookup against the connector's own
 * schemes. It emits one WARN result per distinct scheme name. No state is kept between calls.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NotSupportedSecuritySchemeRule extends ConnectorModelValidationRule {

    public NotSupportedSecuritySchemeRule() {
        // The second argument, the longer description, is left empty for this rule.
        super("The API spec defines a security scheme that is not supported", "", ValidationRule.Level.WARN);
    }

    @Override
    public List<ValidationResult> validate(APIModel apiModel, ConnectorModel connectorModel) {
        // Example: two kept operations both use a NOT_SUPPORTED scheme named "custom", and no
        // connector operation has a scheme with that name; distinct() collapses the two names into
        // one result. API operations missing from the connector model are never reported. Results
        // follow the order in which names first appear.
        return apiModel.getOperationsModel().stream()
                       .filter(opm -> ValidationUtils.apiOperationIsPresentInConnectorModel(opm, connectorModel))
                       .flatMap(apiOp -> apiOp.getSecuritySchemesModel().stream())
                       .filter(securityScheme -> securityScheme.getSecuritySchemeType()
                                                               .equals(APISecuritySchemeType.NOT_SUPPORTED))
                       .filter(securityScheme -> notExistAssociatedCustomSecurityInDescriptor(securityScheme.getName(),
                                                                                              connectorModel))
                       .map(APISecuritySchemeModel::getName)
                       .distinct()
                       .map(this::getValidationError)
                       .collect(Collectors.toList());
    }

    /**
     * Passing the rule itself lets the result carry this rule's summary and WARN level along with
     * the per-scheme detail.
     */
    private ValidationResult getValidationError(String securitySchemeName) {
        String detail = "Security scheme '" + securitySchemeName + "' type is not supported";
        return new ValidationResult(this, detail);
    }

    /**
     * Returns false when the given API security scheme name matches the name of a scheme used by a
     * connector operation. Returns true when nothing matches, including when the connector model
     * has no operations or no schemes.
     */
    private boolean notExistAssociatedCustomSecurityInDescriptor(String securitySchemeName,
                                                                 ConnectorModel connectorModel) {
        // Rebuilt for every scheme that reaches this filter, so the cost is all connector
        // operations times their schemes, per candidate.
        List<ConnectorSecurityScheme> connectorSecuritySchemes = new ArrayList<>();
        for (ConnectorOperation connectorOperation : connectorModel.getOperations()) {
            for (ConnectorSecurityScheme connectorSecurityScheme : connectorOperation.getSecuritySchemes()) {
                // Linear scan keeps one entry per name; only names are compared later, so the
                // deduplication changes the list's size but not the answer.
                if (!connectorSecuritySchemes.stream()
                                             .anyMatch(x -> x.getName().equals(connectorSecurityScheme.getName()))) {
                    connectorSecuritySchemes.add(connectorSecurityScheme);
                }
            }
        }
        // Exact, case-sensitive String.equals match; an empty list gives true, so the scheme is
        // reported.
        return connectorSecuritySchemes.stream().noneMatch(x -> x.getName().equals(securitySchemeName));
    }
}
