/*
 * Runtime exception for a bad vendor extension whose message ends with " At " and the source
 * position. The APILocation and amf Location forms are converted through LocationUtils into a
 * DescriptorElementLocation and then join the same constructor.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APILocation;

public class InvalidVendorExtension extends RuntimeException
{

    public InvalidVendorExtension(String message, APILocation location) {
        this(message, LocationUtils.toDescriptorElementLocation(location));
    }

    public InvalidVendorExtension(String message, Location location) {
        this(message, LocationUtils.toDescriptorElementLocation(location));
    }

    public InvalidVendorExtension(String message, DescriptorElementLocation location) {
        super(message + " At " + describe(location));
    }

    /**
     * Gives file, a colon, then start and end separated by a space.
     */
    private static String describe(DescriptorElementLocation location) {
        return location.getFile() + ":" + location.getStart() + ' ' + location.getEnd();
    }

}
