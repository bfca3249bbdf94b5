/*
 * Reports an ERROR for each operation builder that declares an output type but has no output media
 * type at either the operation or the connector level. It mirrors the input rule, except that
 * adapter operations are not skipped and the check needs no global value, since validate returns
 * early whenever a connector-wide default exists.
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

public class NoOutputMediaTypeDefinedRule extends CompleteConnectorModelBuilderValidationRule {

  public NoOutputMediaTypeDefinedRule() {
    super("Defining a media type for the operations output type is mandatory",
          "If an operation defines an output type it should also define a media type. This can be done at the operation level or globally.",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(ConnectorModelBuilder connectorModelBuilder) {
    // A connector-wide output default satisfies every operation, so an empty list is returned.
    if (connectorModelBuilder.getDefaultOutputMediaType() != null)
      return new ArrayList<>();

    return connectorModelBuilder.getOperationBuilders().stream()
        .filter(x -> x.isIgnored() == null || !x.isIgnored())
        .map(this::validateOperation)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  private ValidationResult validateOperation(OperationBuilder operationBuilder) {
    if (operationBuilder.getDefaultOutputMediaType() != null)
      return null;

    // Fires when output builders exist or an output schema is forced, and no builder key is
    // non-null. Example: a forced schema with an empty map gives an error, while a single non-null
    // key gives none.
    if ((!operationBuilder.getOutputMetadataBuilders().isEmpty() || operationBuilder.hasForcedOutputTypeSchema())
        && operationBuilder.getOutputMetadataBuilders().keySet().stream().allMatch(Objects::isNull)) {
      return getValidationErrorForApiSpec(operationBuilder);
    }
    return null;
  }

  private ValidationResult getValidationErrorForApiSpec(OperationBuilder operationBuilder) {
    // Same message shape as the input rule, naming the output type.
    String detail = "Operation with PATH: " + operationBuilder.getPath() + " and METHOD: "
        + operationBuilder.getMethod().toUpperCase() + " does not declare a media type for its output type.";
    return new ValidationResult(this, detail);
  }

}
