/*
 * Flags operations whose request input is multipart/form-data and whose body binding expression
 * declares a multipart output type without a boundary parameter. validate scans every operation of
 * the connector model and picks the first BODY-typed request binding. It asks
 * DataWeaveExpressionParser for the output media type of that binding's expression and checks the
 * type's parameters. A binding with no output directive, or with an output that is not
 * multipart-compatible, passes. Each failing operation adds one error with no descriptor location.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

/**
 * When mediaType is a multipart/form-data endpoint request dw body expression should define boundary parameter on its mime type
 * declaration
 */
public class OperationAdapterBodyBindingShouldDefineBoundaryOnMultipartFormDataRule extends ConnectorModelValidationRule {

  public OperationAdapterBodyBindingShouldDefineBoundaryOnMultipartFormDataRule() {
    super(
        "Body expression used in request binding for multipart endpoints should define the boundary parameter as part of the mime type declaration.",
        "", ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorModel connectorModel) {
    List<ValidationResult> results = new ArrayList<>();
    final List<ConnectorOperation> operations = connectorModel.getOperations();
    for (ConnectorOperation operation : operations) {
      final Optional<List<ParameterBinding>> requestBindings = operation.getRequestBindings();
      // Operations without request bindings or input metadata are skipped. The input type uses
      // MediaType.equals, which also compares parameters, so an input type carrying its own
      // parameters does not match here.
      if (requestBindings.isPresent() && operation.getInputMetadata() != null
          && operation.getInputMetadata().getMediaType().equals(MediaType.MULTIPART_FORM_DATA_TYPE)) {
        // Only the first BODY binding is examined. Any further BODY bindings in the same operation
        // are ignored.
        final Optional<ParameterBinding> bodyParameterBinding =
            requestBindings.get().stream()
                .filter(parameterBinding -> parameterBinding.getParameterType().equals(ParameterType.BODY))
                .findFirst();
        if (bodyParameterBinding.isPresent()) {
          final Optional<MediaType> outputMediaType =
              DataWeaveExpressionParser.getOutputMediaType(bodyParameterBinding.get().getExpression());
          // If output() directive is defined ...
          if (outputMediaType.isPresent()) {
            // ... and output is compatible with multipart/form-data ...
            if (outputMediaType.get().isCompatible(MediaType.MULTIPART_FORM_DATA_TYPE)) {
              // ... check if it has a boundary parameter
              if (!outputMediaType.get().getParameters().containsKey("boundary")) {
                results.add(getValidationError(operation));
              }
            }
          }
        }
      }
    }
    return results;
  }

  private ValidationResult getValidationError(ConnectorOperation connectorOperation) {
    String detail =
        String.format(
            "Body expression binding defined in Operation [%s] has an expression which output is a multipart/form-data but it has to define the boundary parameter as part of output directive (e.g., output multipart/form-data boundary='__c2341').",
            connectorOperation.getOperationIdentifier());
    // No descriptor location is attached, so the operation identifier in the message is the only
    // pointer to the offending binding.
    return new ValidationResult(this, detail, null);
  }

}
