/*
 * Validates an input or output Message. The reference-resolved type must be an object when an
 * input sits under an operation or trigger. Paginated responses are skipped with a warning.
 * Otherwise context variables are resolved against the message's context, and each reported
 * problem becomes a "connector" error. The unresolved message type is then queued so the type
 * rules can walk into it.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.ContextVariablesResolver;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.NameType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

/**
 * Rule to validate {@link Message}s.
 */
public class MessageRule extends Rule<Message> {
    public MessageRule() {
        super(Message.class);
    }

    @Override
    protected void validate(Validatable<Message> validatable, ValidationContext ctx) {
        Message m = validatable.getElement();

        // The type is resolved for the checks below, but the original m.getType() is what gets
        // queued at the end.
        final DWType type = TypeUtils.resolveReferenceType(m.getType());
        boolean input = m.isInput();
        // Outputs, and inputs outside an operation or trigger such as a connection's input, are
        // not required to be objects here.
        if ((validatable.hasAnyContext(ValidatableType.OPERATION, ValidatableType.TRIGGER) && input) && !(type instanceof ObjectType)) {
            ctx.addError(type.getLocation(), "Unsupported type at input: " + type, "InvalidFlowType");
            return;
        }

        // This check applies to inputs too; a paginated shape ends validation without queuing the
        // type.
        if (isPaginatedResponse(type)) {
            ctx.addWarning(validatable.getLocation(), "Skipping validation of paginated operation response", "connector");
            return;
        }

        // For an input the context is the message type itself; for an output it is the paired
        // input type. The input flag tells the resolver which case it is handling.
        ContextVariablesResolver.resolveContextVariables(type, m.getContext(), input, (message, location) -> {
            ctx.addError(location, message, "connector");
        });

        ctx.queue(ctx.validatable(m.getType()).build());
    }

    private boolean isPaginatedResponse(DWType type) {
        return isObjectType(type) &&
                // To be considered as part of the same paginated response, these three fields should be present
                isKeyPresent(type, "value") &&
                isKeyPresent(type, "items") &&
                isKeyPresent(type, "nextPage");
    }

    /**
     * True only when the property exists and its key name yields a value. The casts assume the key
     * is a KeyType whose name is a NameType.
     */
    private static boolean isKeyPresent(DWType type, String key) {
        return TypeUtils.getObjectProperty(type, key)
                       .flatMap(kv -> ((NameType) ((KeyType) kv.getKey()).getName()).getValue())
                       .isPresent();
    }

    /**
     * The recursion follows chains of simple references. An intersection counts as an object
     * without its members being checked.
     */
    private static boolean isObjectType(DWType propertyType) {
        return propertyType instanceof ObjectType ||
                propertyType instanceof IntersectionType ||
                (propertyType instanceof SimpleReferenceType && isObjectType(TypeUtils.resolveReferenceType(propertyType)));
    }
}
