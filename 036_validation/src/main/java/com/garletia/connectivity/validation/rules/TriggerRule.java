package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.TypeParameter;

/**
 * Validates an object as a trigger definition.
 */
public class TriggerRule extends Rule<DWType> {

  /**
   * The order matters: the check stops at the first missing field in this list.
   */
  public static final List<String> REQUIRED_FIELDS = List.of("name", "displayName", "operation", "strategy", "inputMapper", "initialWatermark");
  public static final String MISSING_PROPERTY_ERROR = "Missing '%s' property in trigger definition";

  /**
   * Creates a TriggerRule to validate triggers
   */
  public TriggerRule() {
    super(DWType.class, ValidatableType.TRIGGER);
  }

  @Override
  protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
    // A trigger that is not an object gets one error and no further checks.
    if (!(validatable.getElement() instanceof ObjectType)) {
      ctx.addError(
        validatable.getLocation(),
        "Invalid type for trigger '" + validatable.getName().orElse(null) + "'. Expected: Trigger; Actual: " + validatable.getElement(),
        "connector"
      );
      return;
    }

    var trigger = (ObjectType) validatable.getElement();

    // allMatch short-circuits, so only the first missing field is reported. The input type is
    // never looked up for an incomplete trigger.
    if (!validateTriggerRequiredFields(trigger, ctx)) {
      return;
    }

    var triggerInputType = getTriggerInputType(trigger);

    // There is nothing more to validate without an input type.
    if (triggerInputType == null) {
      return;
    }

    var resolvedType = TypeUtils.resolveReferenceType(triggerInputType);

    // Only object input types are queued. They are wrapped as message input and tagged INPUT, so
    // rules limited to input context, such as the value provider check, run on them.
    if (resolvedType instanceof ObjectType) {
      var objectType = (ObjectType) resolvedType;
      ctx.queue(ctx.validatable(Message.input(objectType))
        .withType(ValidatableType.INPUT)
        .build());
    }
  }

  private boolean validateTriggerRequiredFields(ObjectType trigger, ValidationContext ctx) {
    return REQUIRED_FIELDS.stream().allMatch(f -> hasRequiredField(trigger, f, ctx));
  }

  private boolean hasRequiredField(ObjectType trigger, String field, ValidationContext ctx) {
    var hasField = DWTypeUtils.getFieldByName(trigger, field).isPresent();
    if (!hasField) {
      ctx.addError(trigger.getLocation(), String.format(MISSING_PROPERTY_ERROR, field), "MissingRequiredProperty");
    }
    return hasField;
  }


  /**
   * If present, get the input type of the trigger.
   * <p>
   * This may come from the `inputMapper` field or from the `operation`'s `executor`'s input type.
   *
   * @param trigger the trigger to get the input type from.
   * @return {@code null} if a trigger input cannot be found, or the trigger input type
   */
  @Nullable
  public static DWType getTriggerInputType(ObjectType trigger) {
    // This returns null only when the trigger has no inputMapper field or that field has no value.
    DWType inputMapper = DWTypeUtils.getFieldByName(trigger, "inputMapper")
      .map(KeyValuePairType::getValue)
      .orElse(null);
    if (inputMapper == null) {
      return null;
    }
    // This expects inputMapper to be a function with at least one parameter. The cast or the index
    // fails otherwise.
    DWType inputType = TypeUtils
      .resolveReferenceType(((FunctionType) inputMapper).getParameters()[0].getType());

    if (inputType instanceof TypeParameter) {
      // The mapper input is a type variable; take the first parameter of the operation's executor instead.
      var operation = DWTypeUtils.requireFieldByName(trigger, "operation").getValue();
      // The operation is expected to resolve to an object with an executor field, and the executor
      // to a function with at least one parameter.
      var executor = DWTypeUtils.requireFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation), "executor").getValue();
      var function = (FunctionType) TypeUtils.resolveReferenceType(executor);
      inputType = TypeUtils.resolveReferenceType(function.getParameters()[0].getType());
    }
    return inputType;
  }
}
