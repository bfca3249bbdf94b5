/*
 * Abstract base for dynamic schema declarations read from the extension vocabulary; it keeps only
 * the declaration's source location, which is used for error reporting.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.Location;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#DynamicSchemaDeclaration")
public abstract class DynamicSchema {

    private final Location location;

    protected DynamicSchema(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
