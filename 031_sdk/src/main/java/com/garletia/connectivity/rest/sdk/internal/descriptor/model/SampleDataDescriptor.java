package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Models a set of sample data for a given data type
 */
public class SampleDataDescriptor extends DescriptorElement
{

    /**
     * Only the data type is held here. The location lives in DescriptorElement.
     */
    private final SampleDataTypeDescriptor type;

    public SampleDataDescriptor(SampleDataTypeDescriptor type, DescriptorElementLocation location)
    {
        super(location);
        this.type = type;
    }

    public SampleDataTypeDescriptor getType()
    {
        return type;
    }
}
