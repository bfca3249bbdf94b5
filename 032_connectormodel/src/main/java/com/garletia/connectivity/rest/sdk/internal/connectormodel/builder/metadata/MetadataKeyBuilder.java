/*
 * Builds a MetadataKey from an optional kind string; build returns null instead of a key when no
 * kind was set, so callers must handle a null result.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.MetadataKey;

public class MetadataKeyBuilder
{
    private String kind;

    public MetadataKeyBuilder kind(String kind)
    {
        this.kind = kind;
        return this;
    }

    public MetadataKey build()
    {
        if(kind == null)
        {
            return null;
        }
        else
        {
            return new MetadataKey(kind);
        }
    }
}
