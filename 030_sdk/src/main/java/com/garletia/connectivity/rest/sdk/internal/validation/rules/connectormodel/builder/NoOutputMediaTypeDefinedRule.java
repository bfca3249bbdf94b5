/*
 * Reports an error for each non-ignored operation that has an output type but no media type for
 * it, unless a connector-wide default output media type is set. validateOperation returns null for
 * passing operations, and validate drops those nulls so only the errors remain.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Validates that all operations have a serialization media type for their output type, if defined.
 */
public class NoOutputMediaTypeDefinedRule extends ConnectorModelBuilderValidationRule {

  public NoOutputMediaTypeDefinedRule() {
    super("Defining a media type for the operations output type is mandatory",
          "If an operation defines an output type it should also define a media type. This can be done at the operation level or globally.",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(ConnectorModelBuilder connectorModelBuilder) {
    // A global output default covers all operations, so the result is empty.
    if(connectorModelBuilder.getDefaultOutputMediaType()!=null) return new ArrayList<>();
    // A null isIgnored counts as not ignored; only operations marked true are skipped.
    return connectorModelBuilder.getOperationBuilders().stream().filter(x -> x.isIgnored() == null || !x.isIgnored())
        .map(this::validateOperation).filter(Objects::nonNull).collect(Collectors.toList());

  }

  private ValidationResult validateOperation(OperationBuilder operationBuilder) {
    if(operationBuilder.getDefaultOutputMediaType() != null) return null;
    // No output metadata and no forced output schema means there is no output type to describe.
    if (operationBuilder.getOutputMetadataBuilders().isEmpty() && !operationBuilder.hasForcedOutputTypeSchema()) return null;
    // Any non-null key in the output metadata map passes. An empty map with a forced schema, or a
    // map whose keys are all null, goes on to the error, since allMatch on an empty stream is
    // true.
    if (!operationBuilder.getOutputMetadataBuilders().keySet()
      .stream().allMatch(Objects::isNull)) return null;
    return getValidationErrorForApiSpec(operationBuilder);
  }

  private ValidationResult getValidationErrorForApiSpec(OperationBuilder operationBuilder) {
    // The method is upper-cased, so "get" on /items reads "METHOD: GET" in the detail.
    String detail = "Operation with PATH: " + operationBuilder.getPath() + " and METHOD: "
        + operationBuilder.getMethod().toUpperCase() + " does not declare a media type for its output type.";
    return new ValidationResult(this, detail, DescriptorElementLocation.builder().empty());
  }
}
