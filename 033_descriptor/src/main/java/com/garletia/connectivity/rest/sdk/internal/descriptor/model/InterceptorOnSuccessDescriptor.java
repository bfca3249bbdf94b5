/*
 * Holds the list of interceptor conditions given at construction and returns that same list
 * reference from getConditions, with no copying or null check.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class InterceptorOnSuccessDescriptor {

    private final List<InterceptorCondition> conditions;

    public InterceptorOnSuccessDescriptor(List<InterceptorCondition> conditions) {
        this.conditions = conditions;
    }

    public List<InterceptorCondition> getConditions() {
        return conditions;
    }
}
