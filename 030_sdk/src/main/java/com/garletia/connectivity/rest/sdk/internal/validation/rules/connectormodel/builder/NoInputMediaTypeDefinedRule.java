/*
 * Reports an error for each non-ignored operation that has an input type but no media type for it,
 * unless a connector-wide default input media type is set. validate passes each remaining
 * operation to validateOperation, which returns null when the operation passes; those nulls are
 * filtered out and only the errors are collected.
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

import javax.ws.rs.core.MediaType;

/**
 * Validates that all operations have a serialization media type for their input type, if defined.
 */
public class NoInputMediaTypeDefinedRule extends ConnectorModelBuilderValidationRule {

  public NoInputMediaTypeDefinedRule() {
    super("Defining a media type for the operations input type is mandatory",
          "If an operation defines an input type it should also define a media type. This can be done at the operation level or globally.",
          ValidationRule.Level.ERROR);
  }

  @Override
  public List<ValidationResult> validate(ConnectorModelBuilder connectorModelBuilder) {
    // A global default covers every operation, so nothing needs checking and an empty list is
    // returned.
    if(connectorModelBuilder.getDefaultInputMediaType()!=null) {
      return new ArrayList<>();
    }
    // isIgnored returns a Boolean, and null counts as not ignored, so only operations explicitly
    // marked true are skipped.
    return connectorModelBuilder.getOperationBuilders().stream().filter(op -> op.isIgnored() == null || !op.isIgnored())
        .map(op -> validateOperation(op, connectorModelBuilder.getDefaultInputMediaType())).filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  private ValidationResult validateOperation(OperationBuilder operationBuilder, MediaType globalMediaType) {
    if(operationBuilder.getDefaultInputMediaType() != null) {
      return null;
    }
    // With no input metadata and no forced input schema the operation has no input type, so it
    // needs no media type.
    if (operationBuilder.getInputMetadataBuilders().isEmpty() && !operationBuilder.hasForcedInputTypeSchema()) return null;
    // Any non-null key in the input metadata map lets the operation pass. Because allMatch on an
    // empty stream is true, an empty map with a forced schema falls through to the error, as does
    // a map whose keys are all null.
    if (!operationBuilder.getInputMetadataBuilders().keySet()
      .stream().allMatch(Objects::isNull)) return null;
    if (globalMediaType != null) return null;
    if (operationBuilder.getDefaultInputMediaType() != null) return null;
    return getValidationErrorForApiSpec(operationBuilder);
  }

  private ValidationResult getValidationErrorForApiSpec(OperationBuilder operationBuilder) {
    // The method is upper-cased for the message, so path /items with method post gives "Operation
    // with PATH: /items and METHOD: POST ...".
    String detail = "Operation with PATH: " + operationBuilder.getPath() + " and METHOD: "
        + operationBuilder.getMethod().toUpperCase() + " does not declare a media type for its input type.";
    // The result carries an empty descriptor location, so it points at no descriptor element.
    return new ValidationResult(this, detail, DescriptorElementLocation.builder().empty());
  }

}
