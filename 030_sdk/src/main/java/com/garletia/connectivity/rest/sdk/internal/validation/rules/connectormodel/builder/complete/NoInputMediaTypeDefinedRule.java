/*
 * Reports an ERROR for each operation builder that declares an input type but has no input media
 * type at either the operation or the connector level. validate returns nothing when a
 * connector-wide default exists. Otherwise it drops ignored and adapter operations, runs
 * validateOperation on each remaining operation, and discards null results.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder.complete;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.CompleteConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

public class NoInputMediaTypeDefinedRule extends CompleteConnectorModelBuilderValidationRule {

  public NoInputMediaTypeDefinedRule() {
    super("Defining a media type for the operations input type is mandatory",
          "If an operation defines an input type it should also define a media type. This can be done at the operation level or globally.",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(ConnectorModelBuilder connectorModelBuilder) {
    // A global default covers every operation; a new mutable empty list is returned.
    if (connectorModelBuilder.getDefaultInputMediaType() != null)
      return new ArrayList<>();

    return connectorModelBuilder.getOperationBuilders().stream()
        .filter(op -> op.isIgnored() == null || !op.isIgnored())
        .filter(op -> !op.isAdapter())
        .map(op -> validateOperation(op, connectorModelBuilder.getDefaultInputMediaType()))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  private ValidationResult validateOperation(OperationBuilder operationBuilder, MediaType globalMediaType) {
    if (operationBuilder.getDefaultInputMediaType() != null)
      return null;

    // Fires when the operation has input metadata builders or a forced input schema, and no
    // builder key is non-null. Example: a forced schema with an empty map gives an error, since
    // allMatch on an empty key set is true; a single non-null key gives no error.
    if ((!operationBuilder.getInputMetadataBuilders().isEmpty() || operationBuilder.hasForcedInputTypeSchema())
        && operationBuilder.getInputMetadataBuilders().keySet().stream().allMatch(Objects::isNull)
        && globalMediaType == null
        && operationBuilder.getDefaultInputMediaType() == null)
      return getValidationErrorForApiSpec(operationBuilder);
    return null;
  }

  private ValidationResult getValidationErrorForApiSpec(OperationBuilder operationBuilder) {
    // The message identifies the operation by path and upper-cased method.
    String detail = "Operation with PATH: " + operationBuilder.getPath() + " and METHOD: "
        + operationBuilder.getMethod().toUpperCase() + " does not declare a media type for its input type.";
    return new ValidationResult(this, detail);
  }

}
