/*
 * For every API operation whose descriptor names a pagination declaration, compiles each of that
 * declaration's non-null DataWeave expressions and reports every expression that fails to compile.
 * preValidate drives the loop and getPaginationDeclaration resolves the operation's pagination by
 * name. validateExpression compiles each expression with the implicit input names allowed for its
 * kind, and getValidationError builds the message and location. One error list is passed down
 * through the calls, so all failures are returned together instead of stopping at the first.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ExpressionHandlerUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.PreValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationError;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.weave.v2.parser.phase.CompilationException;

public class PagedOperationsExpressionMustCompileRule extends PreValidationRule {

    /**
     * Input names declared to the compiler for the next-token, paging-response and page-count
     * expressions.
     */
    private static final String[] IMPLICIT_INPUTS = {"payload", "attributes"};
    /**
     * Only the next-URL expression is compiled with "link" as an extra declared input.
     */
    private static final String[] IMPLICIT_INPUTS_HYPERMEDIA = {"payload", "attributes", "link"};

    public PagedOperationsExpressionMustCompileRule() {
        // ERROR level means a failing expression is reported as an error, not a warning.
        super("Expression is invalid", "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationError> preValidate(ConnectorDescriptor connectorDescriptor, APIModel apiModel) {
        final List<ValidationError> validationErrors = new ArrayList<>();
        // The loop is driven by the API model's operations, and each one's descriptor is looked up
        // from it.
        for (APIOperationModel apiOperation : apiModel.getOperationsModel()) {
            PaginationDeclarationDescriptor paginationDeclaration = getPaginationDeclaration(connectorDescriptor, apiOperation);

            // Operations with no resolvable pagination are skipped entirely.
            if (paginationDeclaration != null) {
                // Each of the four expressions is optional and absent ones are not compiled, so
                // one declaration can yield up to four errors.
                if (paginationDeclaration.getNextTokenExpression() != null) {

                    validateExpression(connectorDescriptor, apiOperation, paginationDeclaration, paginationDeclaration.getNextTokenExpression(),
                            IMPLICIT_INPUTS, "nextToken", validationErrors);

                }
                if (paginationDeclaration.getPagingResponseExpression() != null) {
                    validateExpression(connectorDescriptor, apiOperation, paginationDeclaration, paginationDeclaration.getPagingResponseExpression(),
                            IMPLICIT_INPUTS, "pagingResponse", validationErrors);
                }
                if (paginationDeclaration.getPageCountExpression() != null) {
                    validateExpression(connectorDescriptor, apiOperation, paginationDeclaration, paginationDeclaration.getPageCountExpression(),
                            IMPLICIT_INPUTS, "pageCount", validationErrors);
                }
                if (paginationDeclaration.getNextUrlExpression() != null) {
                    validateExpression(connectorDescriptor, apiOperation, paginationDeclaration, paginationDeclaration.getNextUrlExpression(),
                            IMPLICIT_INPUTS_HYPERMEDIA, "nextUrl", validationErrors);
                }
            }
        }
        return validationErrors;
    }

    /**
     * A CompilationException is turned into an error and swallowed, so the remaining expressions
     * and operations are still checked; other exception types propagate out of preValidate.
     */
    private void validateExpression(ConnectorDescriptor connectorDescriptor, APIOperationModel apiOperationModel,
                                    PaginationDeclarationDescriptor paginationDeclarationDescriptor,
                                    ExpressionDescriptor expression, String[] implicitInputs, String expressionName,
                                    List<ValidationError> validationErrors) {
        try {
            ExpressionHandlerUtils.compileDataWeaveScript(expression.getExpression(), implicitInputs);
        } catch (CompilationException e) {
            validationErrors.add(getValidationError(connectorDescriptor, apiOperationModel, paginationDeclarationDescriptor,
                    expressionName, expression.getExpression(), e));
        }
    }

    /**
     * Returns null when the operation has no descriptor, its pagination name is blank, or no
     * declared pagination has that name. Names are compared ignoring case, so "Cursor" finds
     * "cursor". When several entries differ only in case, the first in list order wins.
     */
    private PaginationDeclarationDescriptor getPaginationDeclaration(ConnectorDescriptor connectorDescriptor, APIOperationModel apiOperationModel) {
        final OperationDescriptor operationDescriptor = ValidationUtils.getOperationDescriptor(connectorDescriptor, apiOperationModel);
        PaginationDeclarationDescriptor paginationDescriptor = null;
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getPagination())) {
            paginationDescriptor = (PaginationDeclarationDescriptor) connectorDescriptor.getPaginations().stream()
                    .filter(x -> x.getName().equalsIgnoreCase(operationDescriptor.getPagination()))
                    .findFirst()
                    .orElse(null);
        }
        return paginationDescriptor;
    }

    private ValidationError getValidationError(ConnectorDescriptor connectorDescriptor, APIOperationModel apiOperationModel,
                                               PaginationDeclarationDescriptor paginationDeclarationDescriptor,
                                               String expressionName, String expression, CompilationException e) {
        // The compiler message starts on its own line after "error:", e.g. "'nextToken' expression
        // 'payload.x' in myPaging is not valid, error: " followed by the message.
        String detail = String.format("'%s' expression '%s' in %s is not valid, error: \n%s",
                expressionName, expression, paginationDeclarationDescriptor.getName(), e.getMessage());
        // The descriptor is looked up again rather than passed down. It is non-null here because a
        // pagination declaration is only found when the descriptor exists.
        OperationDescriptor operationDescriptor = ValidationUtils.getOperationDescriptor(connectorDescriptor, apiOperationModel);
        return new ValidationError(this, detail, operationDescriptor.getLocation());
    }
}
