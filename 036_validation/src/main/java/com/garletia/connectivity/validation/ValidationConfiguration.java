/*
 * Lists the rule classes that ValidationEngine creates by reflection at the start of each run.
 * Each class needs a public no-argument constructor, or the run fails. Rules are checked against
 * each element in the order of this stream.
 */
package com.garletia.connectivity.validation;

import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ConnectionRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.IntersectionRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.MetadataProviderRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;
import com.garletia.connectivity.validation.rules.Rule;
import com.garletia.connectivity.validation.rules.TriggerRule;
import com.garletia.connectivity.validation.rules.ValueProviderRule;

import java.util.stream.Stream;

/**
 * The configuration for the {@link ValidationEngine}
 * Right now is just a place where we can hook the addition of new rules.
 */
public class ValidationConfiguration {

    /**
     * The engine calls this once, in its constructor, and turns the result into a list. Subclasses
     * can replace the whole set of rules.
     */
    public Stream<Class<? extends Rule<?>>> getRules() {
        return Stream.of(
                ValueProviderRule.class,
                MetadataProviderRule.class,
                OperationRule.class,
                ExecutorRule.class,
                MessageRule.class,
                TriggerRule.class,
                ReferenceRule.class,
                ObjectRule.class,
                IntersectionRule.class,
                ArrayRule.class,
                ProviderReferenceRule.class,
                ConnectionRule.class
        );
    }

    /**
     * The annotation is allowed here because the method is static. The varargs array is only read
     * to build a stream.
     */
    @SafeVarargs
    public static ValidationConfiguration withRuleClasses(Class<? extends Rule<?>>... ruleClasses) {
        // The anonymous subclass returns exactly the given classes, in the given order, instead of
        // the default twelve.
        return new ValidationConfiguration() {
            @Override
            public Stream<Class<? extends Rule<?>>> getRules() {
                return Stream.of(ruleClasses);
            }
        };
    }
}
