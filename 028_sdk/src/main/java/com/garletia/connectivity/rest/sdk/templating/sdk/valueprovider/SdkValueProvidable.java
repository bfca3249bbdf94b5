package com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider;

import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;

import java.util.List;

/**
 * Represents any connector model item that can be bound to a value provider value
 * to call the operation/source that is related to this model item.
 * <p>
 * This interface works pure and exclusively with the SDK models and it is responsible
 * for the building of the corresponding SDK binding builder.
 * </p>
 */
public interface SdkValueProvidable {

    /**
     * Gets the Java class name for this valueProvidable model.
     */
    String getJavaClassName();

    /**
     * Gets all parameters available to bind to a value provider value.
     */
    List<SdkParameter> getAllParameters();
}
