/*
 * Describes one parameter binding: a name, a string value, an input scheme, a content type and a
 * location. All values are final. They come from the public constructor or from the Builder
 * returned by builder(), whose chained setters collect them for build().
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class ParameterBindingDescriptor extends DescriptorElement {

    private final String name;
    private final String value;
    private final SchemeDescriptor inputType;
    private final String contentType;

    /**
     * The argument order differs from the field order: inputType and contentType come before
     * value. A direct call that passes value third would still compile, because contentType and
     * value are both strings, and would swap them.
     */
    public ParameterBindingDescriptor(String name, SchemeDescriptor inputType, String contentType, String value, DescriptorElementLocation location) {
        super(location);
        this.name = name;
        this.value = value;
        this.inputType = inputType;
        this.contentType = contentType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public SchemeDescriptor getInputType() {
        return inputType;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String name;
        private String value;
        private SchemeDescriptor inputType;
        private String contentType;
        private DescriptorElementLocation location;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder() {

        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder inputType(SchemeDescriptor inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Stores the location that build() passes to the constructor. This is the only setter for
         * it, so a location left unset reaches the descriptor as null.
         */
        public Builder locationn(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        /**
         * Reorders the collected values to match the constructor's signature, with value last
         * before location.
         */
        public ParameterBindingDescriptor build() {
            return new ParameterBindingDescriptor(name, inputType, contentType, value, location);
        }
    }

}
