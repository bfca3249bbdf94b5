/*
 * Collects an optional display name and description and wraps them in a SecurityDefaultParameter;
 * null arguments to the setters keep the earlier value.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.SecurityDefaultParameter;

import org.apache.commons.lang3.ObjectUtils;

public class SecurityDefaultParameterBuilder {

    private String displayName;
    private String description;

    public SecurityDefaultParameterBuilder displayName(String displayName) {
        this.displayName = ObjectUtils.defaultIfNull(displayName, this.displayName);
        return this;
    }

    public SecurityDefaultParameterBuilder description(String description) {
        this.description = ObjectUtils.defaultIfNull(description, this.description);
        return this;
    }

    /**
     * Values that were never set are passed to the constructor as null.
     */
    public SecurityDefaultParameter build() {
        return new SecurityDefaultParameter(displayName, description);
    }
}
