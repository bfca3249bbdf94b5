/*
 * Rejects custom field override resolver bindings whose expression is blank or fails to compile as
 * DataWeave against the shared BINDINGS. It also rejects expressions that use the request binding
 * without a recognised first parameter reference. The override of validateOverrideResolver walks
 * query, URI parameter and header bindings in that order and adds one error per failing
 * expression, located at its argument.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ExpressionHandlerUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.weave.v2.parser.phase.CompilationException;

public class OperationCustomFieldBindingMustCompileRule extends AbstractCustomFieldRule {

  public OperationCustomFieldBindingMustCompileRule() {
    super("Custom field bindings expressions must respect the valid format (i.e. request.query.X, request.path.X, request.header.X)");
  }

  @Override
  protected void validateOverrideResolver(OperationAdapterDescriptor operationAdapterDescriptor,
                                          OverrideResolverDescriptor overrideResolver,
                                          List<ValidationResult> results) {
    // getRequest() is used without a guard. A null bindings object skips the resolver with no
    // error.
    final HttpRequestDataExpressionBindingDescriptor bindings = overrideResolver.getRequest().getBindings();
    if (bindings != null) {
      bindings.getQueryParameters().forEach(param -> validateBinding(operationAdapterDescriptor, param, results));
      bindings.getUriParameters().forEach(param -> validateBinding(operationAdapterDescriptor, param, results));
      bindings.getHeaders().forEach(param -> validateBinding(operationAdapterDescriptor, param, results));
    }
  }

  private void validateBinding(OperationAdapterDescriptor operationAdapterDescriptor,
                               ArgumentDescriptor param,
                               List<ValidationResult> results) {
    if (!isValidFormat(param.getValue().getExpression())) {
      results.add(getValidationError(operationAdapterDescriptor, param));
    }
  }

  private boolean isValidFormat(String value) {
    // StringUtils.isBlank is true for null, empty and whitespace-only strings, so these fail
    // before compilation is attempted.
    if (StringUtils.isBlank(value))
      return false;

    try {
      // Compilation runs first, so an expression with a syntax error is rejected before any
      // reference inspection.
      ExpressionHandlerUtils.compileDataWeaveScript(value, BINDINGS);
      // An expression that compiles but never uses the request binding is accepted without further
      // checks.
      if (!DataWeaveExpressionParser.isBindingUsed(value, DWBindings.REQUEST.getBinding()))
        return true;
      else {
        // Otherwise the first parameter reference must be a key of BINDINGS_MAPPING. A request
        // expression whose first reference is not a mapped type fails.
        String parameterType = getParameterReference(value, Collections.emptyList());
        return BINDINGS_MAPPING.containsKey(parameterType);
      }
    } catch (CompilationException e) {
      return false;
    }
  }

  private ValidationResult getValidationError(OperationAdapterDescriptor operationAdapterDescriptor, ArgumentDescriptor param) {
    String detail = "Operation with name '" + operationAdapterDescriptor.getOperationId()
        + "' declares a custom field resolver request with a binding expression '" + param.getValue().getExpression()
        + "' that does not match the expected format.";
    // The error is located at the binding argument and quotes its raw expression.
    return new ValidationResult(this, detail, param.getLocation());
  }
}
