/*
 * Pairs an HTTP request data expression with a transformation script string and a location, all
 * final once built. The nested Builder, created by builder(), collects the three values through
 * chained set-prefixed methods and passes them to the public constructor. That constructor can
 * also be called directly.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;

public class OverrideResolverDescriptor extends DescriptorElement {

    /**
     * Stores both values as given, without null checks; either one may be null if the builder left
     * it unset.
     */
    public OverrideResolverDescriptor(HttpRequestDataExpressionDescriptor request, String transformationScript, DescriptorElementLocation location) {
        super(location);
        this.request = request;
        this.transformationScript = transformationScript;
    }

    private final HttpRequestDataExpressionDescriptor request;
    private final String transformationScript;

    public HttpRequestDataExpressionDescriptor getRequest() {
        return request;
    }

    public String getTransformationScript() {
        return transformationScript;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Final, and it has the implicit public constructor, so an instance comes either from
     * builder() or from new Builder().
     */
    public final static class Builder {
        private HttpRequestDataExpressionDescriptor request;
        private String transformationScript;
        private DescriptorElementLocation location;

        public Builder setRequest(HttpRequestDataExpressionDescriptor request) {
            this.request = request;
            return this;
        }

        public Builder setTransformationScript(String transformationScript) {
            this.transformationScript = transformationScript;
            return this;
        }

        public Builder setLocation(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        /**
         * Each call creates a new descriptor from the builder's current values; unset values
         * arrive as null.
         */
        public OverrideResolverDescriptor build() {
            return new OverrideResolverDescriptor(request, transformationScript, location);
        }
    }
}
