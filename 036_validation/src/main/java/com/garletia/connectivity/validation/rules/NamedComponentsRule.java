/*
 * Validates a container object whose property, named by propertyName, holds an object that maps
 * names to components. Each entry is passed to the onEachComponent hook and then queued as a
 * validatable of type componentToExtract, named by its key. Duplicate keys are reported as errors
 * but still queued. A missing property is accepted silently, and a value that is not an object is
 * an error.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.Locale;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Simple rule to validate objects containing named elements at first level.
 */
public class NamedComponentsRule
        extends Rule<DWType> {

    /**
     * The ValidatableType given to every queued component; it also names the component kind in the
     * duplicate-name message.
     */
    protected final ValidatableType componentToExtract;
    private final String propertyName;
    /**
     * When true, each component type has its references resolved before both the hook and the
     * queuing.
     */
    private final boolean resolve;

    public NamedComponentsRule(ValidatableType validatableType, String propertyName, ValidatableType componentToExtract,
                               boolean resolve) {
        super(DWType.class, validatableType);
        this.componentToExtract = componentToExtract;
        this.propertyName = propertyName;
        this.resolve = resolve;
    }

    @Override
    protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
        // The cast assumes the validated element is an object type; any other element throws
        // ClassCastException.
        ObjectType connectorType = (ObjectType) validatable.getElement();
        Optional<KeyValuePairType> operationsProperty =
                DWTypeUtils.getFieldByName(connectorType, propertyName);
        if (operationsProperty.isEmpty()) {
            // The property is optional, so its absence is fine
            return;
        }
        if (operationsProperty.get().getValue() instanceof ObjectType operationsObject) {
            // Queue each named component for validation
            for (KeyValuePairType keyValuePairType : operationsObject.getProperties()) {
                String name = keyValuePairType.getKeyName();

                // Every repeated entry is reported against the enclosing object's location, not
                // the entry's own.
                if (keyValuePairType.repeated()) {
                    ctx.addError(operationsObject.getLocation(),
                                 "Duplicated " + componentToExtract.name().replace('_', ' ').toLowerCase(Locale.ROOT) +
                                         " name '" + name + "' found.",
                                 "connector");
                    // continue queuing the components anyway
                }

                DWType weaveType = keyValuePairType.getValue();
                if (resolve) {
                    weaveType = TypeUtils.resolveReferenceType(weaveType);
                }
                // The hook sees the same, possibly resolved, type that is queued right after it.
                onEachComponent(ctx, weaveType, name);
                ctx.queue(ctx.validatable(weaveType)
                                  .withType(componentToExtract).withName(name)
                                  .build());
            }
        } else {
            // The error is reported at the property itself and shows the actual value type.
            ctx.addError(operationsProperty.get().getLocation(),
                         "Invalid type for property '" + propertyName + "'. Expected: Object; Actual: "
                                 + operationsProperty.get().getValue().toString(),
                         "connector");
        }
    }

    /**
     * Called once per entry, duplicates included, before the entry is queued; it does nothing
     * unless a subclass overrides it.
     */
    protected void onEachComponent(ValidationContext ctx, DWType weaveType, String name) {
        // noop
    }

}
