/*
 * Validates an executor. After references are resolved, it must be a two-parameter function whose
 * return type is a union of exactly two members: a success object and a failure object, or a union
 * of failure objects. When every check passes, the first parameter type is queued as an INPUT
 * Message. The type of the return type's value property is queued as an OUTPUT Message whose
 * context is that input type; when value is an object with an items property, the items type is
 * used instead. Any failed check records a single "connector" error and queues nothing.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.ReferenceType;

public class ExecutorRule
        extends Rule<DWType> {

    /**
     * One message covers every return-type failure: not a union, wrong member count, or a member
     * of the wrong shape.
     */
    public static final String WRONG_EXECUTOR_RETURN_TYPE_ERROR = "Executor function return type must be of Result type";

    public ExecutorRule() {
        super(DWType.class, ValidatableType.EXECUTOR);
    }

    @Override
    protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {

        DWType executor = validatable.getElement();
        // Resolving lets an executor declared through a type reference still match FunctionType;
        // errors are still reported at the unresolved executor's location.
        DWType valueType = TypeUtils.resolveReferenceType(executor);

        if (valueType instanceof FunctionType functionType) {
            FunctionType executorFunction = functionType;

            // Only the count matters for the second parameter; its type is never inspected.
            if (executorFunction.getParameters().length != 2) {
                ctx.addError(executor.getLocation(),
                             "Invalid type for property 'executor'. Expected an executor function but got " + valueType,
                             "connector");
                return;
            }

            DWType resultType = TypeUtils.resolveReferenceType(executorFunction.getReturnType());

            if (resultType instanceof UnionType unionType) {
                DWType[] unionWeaveTypes = unionType.unionOf();

                // Member order matters: index 0 must be the success shape and index 1 the failure
                // shape, so a union written failure-first fails the success check below.
                if (unionWeaveTypes.length != 2) {
                    ctx.addError(resultType.getLocation(), WRONG_EXECUTOR_RETURN_TYPE_ERROR,
                                 "connector");
                    return;
                }

                DWType successType = TypeUtils.resolveReferenceType(unionWeaveTypes[0]);
                if (!isResultSuccess(successType)) {
                    ctx.addError(resultType.getLocation(), WRONG_EXECUTOR_RETURN_TYPE_ERROR, "connector");
                    return;
                }

                // The failure side may itself be a union, which isResultFailure accepts when every
                // member has the failure shape.
                DWType failureType = TypeUtils.resolveReferenceType(unionWeaveTypes[1]);
                if (!isResultFailure(failureType)) {
                    ctx.addError(resultType.getLocation(), WRONG_EXECUTOR_RETURN_TYPE_ERROR, "connector");
                    return;
                }

                // The input is the first parameter's declared type, left unresolved.
                DWType inputType = executorFunction.getParameters()[0].getType();
                // Value is looked up on the whole return type, not on the success member checked
                // above.
                DWType outputType = TypeUtils.requireObjectPropertyType(resultType, "value");
                // Example: if value is an object whose items property is an array type, that array
                // type becomes the output; otherwise value's own type is the output.
                if (outputType instanceof ObjectType outputTypeObject) {
                    Optional<DWType> items = TypeUtils.getObjectPropertyType(outputTypeObject, "items");
                    if (items.isPresent()) {
                        outputType = items.get();
                    }
                }

                Message input = Message.input(inputType);
                // Message.output throws IllegalArgumentException when outputType is the very same
                // object as inputType.
                Message output = Message.output(outputType, inputType);

                // Input and output are queued with distinct ValidatableTypes and their own
                // locations so later rules can tell them apart.
                ctx.queue(ctx
                        .validatable(input)
                        .withType(ValidatableType.INPUT)
                        .withLocation(inputType.getLocation())
                        .build());

                ctx.queue(ctx
                        .validatable(output)
                        .withType(ValidatableType.OUTPUT)
                        .withLocation(outputType.getLocation())
                        .build());
            } else {
                // Reached when the resolved return type is not a union, for example a plain
                // object.
                ctx.addError(executor.getLocation(), WRONG_EXECUTOR_RETURN_TYPE_ERROR, "connector");
            }
        } else {
            ctx.addError(executor.getLocation(),
                         "Invalid type for property 'executor'. Expected: Function; Actual: " + valueType,
                         "connector");
        }
    }

    /**
     * Returns true for a single failure object, or for a union whose members, after resolving
     * references, are all failure objects. A union with no members passes, because the loop never
     * runs.
     */
    private boolean isResultFailure(DWType failureType) {
        if (failureType instanceof UnionType unionType) {
            for (DWType weaveType : unionType.unionOf()) {
                // Only ReferenceType members are resolved here; the caller has already resolved
                // failureType itself.
                if (weaveType instanceof ReferenceType) {
                    weaveType = TypeUtils.resolveReferenceType(weaveType);
                }
                if (!isResultFailureObject(weaveType)) {
                    return false;
                }
            }
            return true;
        }
        return isResultFailureObject(failureType);
    }

    private boolean isResultFailureObject(DWType type) {
        if (type instanceof ObjectType objectType) {
            List<KeyValuePairType> properties = List.of(objectType.getProperties());
            // A failure object has exactly two properties: success as a Boolean, and error as an
            // intersection that has description typed as a union, plus value, kind and categories
            // of any type. The && chain short-circuits, so the casts and orElseThrow calls run
            // only after error is known to be present and an intersection.
            return properties.size() == 2 &&
                    DWTypeUtils.getFieldByName(objectType, "success").map(KeyValuePairType::getValue)
                            .orElse(null) instanceof BooleanType
                    &&
                    DWTypeUtils.getFieldByName(objectType, "error").map(KeyValuePairType::getValue)
                            .orElse(null) instanceof IntersectionType &&
                    TypeUtils.getObjectProperty((IntersectionType) DWTypeUtils.getFieldByName(objectType, "error")
                            .orElseThrow().getValue(), "description")
                            .map(KeyValuePairType::getValue).orElse(null) instanceof UnionType
                    &&
                    TypeUtils.getObjectProperty((IntersectionType) DWTypeUtils.getFieldByName(objectType, "error")
                            .orElseThrow().getValue(), "value").isPresent()
                    &&
                    TypeUtils.getObjectProperty((IntersectionType) DWTypeUtils.getFieldByName(objectType, "error")
                            .orElseThrow().getValue(), "kind").isPresent()
                    &&
                    TypeUtils.getObjectProperty((IntersectionType) DWTypeUtils.getFieldByName(objectType, "error")
                            .orElseThrow().getValue(), "categories").isPresent();
        }
        return false;
    }

    /**
     * A success object needs exactly two properties named success and value; their types are not
     * checked. For example, an object with success, value and a third field fails on the size
     * test.
     */
    private boolean isResultSuccess(DWType type) {
        if (type instanceof ObjectType objectType) {
            List<KeyValuePairType> properties = List.of(objectType.getProperties());
            return properties.size() == 2 &&
                    DWTypeUtils.getFieldByName(objectType, "success").isPresent()
                    &&
                    DWTypeUtils.getFieldByName(objectType, "value").isPresent();
        }
        return false;
    }
}
