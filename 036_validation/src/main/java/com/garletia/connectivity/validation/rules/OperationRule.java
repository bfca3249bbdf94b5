/*
 * Validates one operation definition. An intersection type is skipped with a warning. An object
 * must have an executor field, whose value is queued as an EXECUTOR validatable named by the
 * field's key. Any other type is a "connector" error. From there, ExecutorRule, which handles
 * EXECUTOR validatables, checks the function shape and queues the messages.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class OperationRule
        extends Rule<DWType> {

    public OperationRule() {
        super(DWType.class, ValidatableType.OPERATION);
    }

    @Override
    protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {

        DWType weaveType = validatable.getElement();

        Location operationLocation = weaveType.getLocation();

        // This is checked before ObjectType, so for an intersection nothing is looked up or queued
        // beneath the operation.
        if (weaveType instanceof IntersectionType) {
            ctx.addWarning(operationLocation,
                           "Skipping validation of operation '" + validatable.getName().orElse(null) +
                                   "' because is defined with an intersection type",
                           "connector");
            return;
        }

        if (weaveType instanceof ObjectType objectType) {
            var maybe = DWTypeUtils.getFieldByName(objectType, "executor");
            // The executor value is queued as declared, without resolving references; ExecutorRule
            // resolves them itself.
            maybe.ifPresentOrElse(ex -> ctx.queue(ctx.validatable(ex.getValue()).withType(ValidatableType.EXECUTOR)
                                                          .withName(ex.getKeyName()).build()),
                                  () -> ctx.addError(objectType.getLocation(), "Missing executor property in operation definition",
                                                     "connector"));
        } else {
            // When the validatable has no name, orElse(null) makes the message read "operation
            // 'null'".
            ctx.addError(operationLocation,
                         "Invalid type for operation '" + validatable.getName().orElse(null) + "'. "
                                 + "Expected: Operation " + "Actual: " + weaveType,
                         "connector");
        }
    }

}
