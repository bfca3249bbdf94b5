/*
 * Base for descriptor model elements; holds the descriptor source location given at construction.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class DescriptorElement
{
    private final DescriptorElementLocation location;

    public DescriptorElement(DescriptorElementLocation location)
    {
        this.location = location;
    }

    public DescriptorElementLocation getLocation()
    {
        return location;
    }
}
