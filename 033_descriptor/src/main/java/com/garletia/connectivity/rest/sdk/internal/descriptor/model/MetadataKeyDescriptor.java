/*
 * Pairs a kind string with the element location handed up to DescriptorElement; both values are
 * fixed once the object is constructed.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class MetadataKeyDescriptor extends DescriptorElement {

    private final String kind;

    public MetadataKeyDescriptor(String kind, DescriptorElementLocation location) {
        super(location);
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }
}
