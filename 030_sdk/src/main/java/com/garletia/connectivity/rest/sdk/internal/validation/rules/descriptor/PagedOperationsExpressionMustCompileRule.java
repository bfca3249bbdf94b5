/*
 * Compiles each DataWeave expression declared in the connector's pagination declarations and
 * reports every one that fails to compile. validate walks the paginations and, for each expression
 * that is set, calls validateExpression with the implicit inputs that expression may refer to.
 * Compile failures become ValidationResults appended to one shared list, so a single pagination
 * can contribute up to four errors.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ExpressionHandlerUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.phase.CompilationException;

/**
 * Validates that the expressions declared in the pagination descriptors compile
 */
public class PagedOperationsExpressionMustCompileRule extends DescriptorValidationRule {

  /**
   * Names the compiler treats as already bound, so expressions may reference payload, the response
   * binding and attributes without declaring them.
   */
  private static final String[] IMPLICIT_INPUTS = {"payload", DWBindings.RESPONSE.getBinding(), "attributes"};
  /**
   * The same inputs plus link; validate passes this set only to the nextUrl expression.
   */
  private static final String[] IMPLICIT_INPUTS_HYPERMEDIA = {"payload", DWBindings.RESPONSE.getBinding(), "attributes", "link"};

  public PagedOperationsExpressionMustCompileRule() {
    super("Expression is invalid", "", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {
    List<ValidationResult> validationResults = new ArrayList<>();

    for (PaginationDeclarationDescriptor paginationDeclaration : connectorDescriptor.getPaginations()) {
      // Null entries in the pagination list are skipped rather than reported.
      if (paginationDeclaration != null) {
        if (paginationDeclaration.getNextTokenExpression() != null) {
          // Each expression is optional and absent ones are not compiled; the string argument is
          // the label used in the error message.
          validateExpression(connectorDescriptor, paginationDeclaration, paginationDeclaration.getNextTokenExpression(), IMPLICIT_INPUTS, "nextToken", validationResults);
        }

        if (paginationDeclaration.getPagingResponseExpression() != null) {
          validateExpression(connectorDescriptor, paginationDeclaration, paginationDeclaration.getPagingResponseExpression(), IMPLICIT_INPUTS, "pagingResponse", validationResults);
        }

        if (paginationDeclaration.getPageCountExpression() != null) {
          validateExpression(connectorDescriptor, paginationDeclaration, paginationDeclaration.getPageCountExpression(), IMPLICIT_INPUTS, "pageCount", validationResults);
        }

        if (paginationDeclaration.getNextUrlExpression() != null) {
          validateExpression(connectorDescriptor, paginationDeclaration, paginationDeclaration.getNextUrlExpression(), IMPLICIT_INPUTS_HYPERMEDIA, "nextUrl", validationResults);
        }
      }
    }
    return validationResults;
  }

  private void validateExpression(ConnectorDescriptor connectorDescriptor, PaginationDeclarationDescriptor paginationDeclarationDescriptor, WeaveExpressionDescriptor expression, String[] implicitInputs, String expressionName, List<ValidationResult> validationResults) {
    // Only CompilationException is caught and turned into a result; any other exception thrown
    // during compilation propagates out of validate.
    try {
      ExpressionHandlerUtils.compileDataWeaveScript(expression.getExpression(), implicitInputs);
    } catch (CompilationException e) {
      validationResults.add(getValidationError(connectorDescriptor, paginationDeclarationDescriptor, expressionName, expression.getExpression(), e));
    }
  }

  private ValidationResult getValidationError(ConnectorDescriptor connectorDescriptor, PaginationDeclarationDescriptor paginationDeclarationDescriptor, String expressionName, String expression, CompilationException e) {
    // The message embeds the expression label, its full text, the pagination's name and, on a new
    // line, the compiler's message; the location is the pagination declaration's.
    String detail = String.format("'%s' expression '%s' in %s is not valid, error: \n%s", expressionName, expression, paginationDeclarationDescriptor.getName(), e.getMessage());
    return new ValidationResult(this, detail, paginationDeclarationDescriptor.getLocation());
  }
}
