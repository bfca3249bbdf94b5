/*
 * Type-checks the DataWeave expressions of every non-native trigger against bindings derived from
 * that trigger, and warns when an expression's result type is not one of the accepted ones.
 * validate hands one shared result list to validateTriggerExpressions, which runs the items,
 * watermark and identity checks. Each check builds fresh bindings through getBaseTriggerBindings,
 * adds an item binding where needed, and calls
 * DataWeaveExpressionValidationUtils.validateExpression with the accepted metadata type classes.
 * BindingsBuilder turns JSON schema strings and parameter types into MetadataType values and maps
 * them to the binding names that expressions can reference.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.SchemaInferenceService;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.NativeTrigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.util.DataWeaveExpressionValidationUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;

public class TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule extends ConnectorModelValidationRule {

  public TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule() {
    super("Trigger DataWeave expression is incorrect.",
          "DataWeave Expressions evaluation should match with the expected type.",
          ValidationRule.Level.WARN);
  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorModel connectorModel) {
    // Shared accumulator that the helpers append to; it stays empty when there are no triggers.
    List<ValidationResult> validationResults = new ArrayList<>();
    // Results are appended per trigger in a fixed order: items, then watermark, then identity. A
    // native trigger (the author's class) has no expressions.
    connectorModel.getTriggers().stream().filter(trigger -> !(trigger instanceof NativeTrigger))
        .forEach(trigger -> validateTriggerExpressions(trigger, validationResults));
    return validationResults;
  }

  private void validateTriggerExpressions(Trigger trigger, List<ValidationResult> validationResults) {
    // The three checks are independent, so a bad items expression still lets the watermark and
    // identity expressions be checked.
    validateTriggerItemsExpression(trigger, validationResults);
    validateTriggerWatermarkExpression(trigger, validationResults);
    validateTriggerIdentityExpression(trigger, validationResults);
  }

  private void validateTriggerItemsExpression(Trigger trigger, List<ValidationResult> validationResults) {
    // The items expression sees payload, response, parameters and watermark, but no item binding.
    BindingsBuilder bindings = getBaseTriggerBindings(trigger);
    // Only an array result is accepted here; a present Optional is the problem to report, tagged
    // with the trigger name and this rule.
    Optional<ValidationResult> itemsValidationResult = DataWeaveExpressionValidationUtils
        .validateExpression(trigger.getItemsExpression(), bindings.build(),
                            new Class[] {DefaultArrayType.class}, trigger.getName(), this);
    if (itemsValidationResult.isPresent()) {
      validationResults.add(itemsValidationResult.get());
    }
  }

  private void validateTriggerWatermarkExpression(Trigger trigger, List<ValidationResult> validationResults) {
    // A new builder per expression keeps bindings set for one check out of the others.
    BindingsBuilder bindings = getBaseTriggerBindings(trigger);
    bindings.item(trigger.getTriggerOutputType().getTypeSchema().getRawSchema());
    // Accepts strings, numbers and the listed date and time types; any other result, such as an
    // object or array, yields a result.
    Optional<ValidationResult> itemsValidationResult = DataWeaveExpressionValidationUtils
        .validateExpression(trigger.getWatermarkExpression(), bindings.build(),
                            new Class[] {DefaultStringType.class, DefaultNumberType.class, DefaultDateTimeType.class,
                                DefaultDateType.class, DefaultLocalDateTimeType.class, DefaultLocalTimeType.class,
                                DefaultTimeType.class, DefaultTimeZoneType.class},
                            trigger.getName(), this);
    if (itemsValidationResult.isPresent()) {
      validationResults.add(itemsValidationResult.get());
    }
  }

  private void validateTriggerIdentityExpression(Trigger trigger, List<ValidationResult> validationResults) {
    BindingsBuilder bindings = getBaseTriggerBindings(trigger);
    bindings.item(trigger.getTriggerOutputType().getTypeSchema().getRawSchema());
    // Identity is narrower than watermark: only string or number results are accepted.
    Optional<ValidationResult> itemsValidationResult = DataWeaveExpressionValidationUtils
        .validateExpression(trigger.getIdentityExpression(), bindings.build(),
                            new Class[] {DefaultStringType.class, DefaultNumberType.class},
                            trigger.getName(), this);
    if (itemsValidationResult.isPresent()) {
      validationResults.add(itemsValidationResult.get());
    }
  }

  /**
   * Payload and response both come from the trigger operation's output schema: payload is that
   * type itself, while response wraps it under the body key.
   */
  private BindingsBuilder getBaseTriggerBindings(Trigger trigger) {
    BindingsBuilder bindings = new BindingsBuilder();
    bindings.payload(trigger.getOperation().getOutputMetadata().getTypeSchema().getRawSchema());
    bindings.responseBody(trigger.getOperation().getOutputMetadata().getTypeSchema().getRawSchema());
    bindings.parameters(trigger.getParameters());
    bindings.watermark(trigger.getWatermarkType());
    return bindings;
  }

  /**
   * Mutable holder with chaining setters; setting a field twice overwrites it, and fields never
   * set are left out of build().
   */
  public static class BindingsBuilder {

    private MetadataType payload;
    private MetadataType responseBody;
    private MetadataType parameters;
    private MetadataType watermark;
    private MetadataType item;

    /**
     * JSON-format builder used for the object types assembled in responseBody and parameters.
     */
    private BaseTypeBuilder baseTypeBuilder = BaseTypeBuilder.create(RestJsonTypeLoader.JSON);

    public BindingsBuilder payload(String schema) {
      this.payload = SchemaInferenceService.getSchemaMetadataType(schema);
      return this;
    }

    public BindingsBuilder responseBody(String schema) {
      ObjectTypeBuilder response = baseTypeBuilder.objectType();
      // The expression therefore reaches the body as response followed by the DWBindings.BODY
      // field name.
      response.addField().key(DWBindings.BODY.getBinding()).value(SchemaInferenceService.getSchemaMetadataType(schema));
      this.responseBody = response.build();
      return this;
    }

    public BindingsBuilder parameters(List<TriggerParameter> triggerParameters) {
      // One field per trigger parameter, keyed by its internal name; an empty parameter list still
      // yields an empty object, which is bound.
      ObjectTypeBuilder parameters = baseTypeBuilder.objectType();
      triggerParameters.forEach(parameter -> {
        parameters.addField().key(parameter.getInternalName())
            .value(DataWeaveExpressionValidationUtils
                .getMetadataTypeForTypeName(parameter.getType()));
      });
      this.parameters = parameters.build();
      return this;
    }

    public BindingsBuilder watermark(ParameterDataType watermarkType) {
      // If the type mapping returns null, build() omits the watermark binding.
      this.watermark = DataWeaveExpressionValidationUtils.getMetadataTypeForTypeName(watermarkType);
      return this;
    }

    /**
     * A paged trigger's output schema is the items array (a paged operation's output), so "item" is
     * its element type.
     */
    public BindingsBuilder item(String schema) {
      MetadataType type = SchemaInferenceService.getSchemaMetadataType(schema);
      // Example: an array-of-objects schema binds item to the object type, while a single-object
      // schema binds item to that object unchanged.
      this.item = type instanceof ArrayType ? ((ArrayType) type).getType() : type;
      return this;
    }

    public Map<String, MetadataType> build() {
      // A new map per call, with at most five fixed keys; null fields are skipped, so the items
      // check gets at most four keys.
      Map<String, MetadataType> bindings = new HashMap<>();
      if (payload != null)
        bindings.put("payload", payload);
      if (responseBody != null)
        bindings.put("response", responseBody);
      if (parameters != null)
        bindings.put("parameters", parameters);
      if (watermark != null)
        bindings.put("watermark", watermark);
      if (item != null)
        bindings.put("item", item);
      return bindings;
    }

  }
}
