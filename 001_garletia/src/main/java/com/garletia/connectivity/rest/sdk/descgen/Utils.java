/*
 * Helpers that add request overrides to an endpoint descriptor and create its overrides object on
 * first use. addOverrideParam picks the header, URI or query list by location and appends a new
 * entry. When the list already holds a parameter with an equal name, it merges into that entry
 * instead. The merge keeps the existing name and location and joins value provider and metadata
 * key through onlyOne, which fails on conflicting non-null values.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist.ParameterLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesRequestDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class Utils
{
    public static void addOverrideParam(@NotNull BaseEndpointDescriptor baseEndpoint,
                                        @NotNull ParameterLocation parameterLocation,
                                        OverridesParameterDescriptor newParameter)
    {
        // Called first so the list getters below return the mutable lists that ensureOverrides
        // creates when overrides are missing.
        OverridesRequestDescriptor overrides = ensureOverrides(baseEndpoint);

        final List<OverridesParameterDescriptor> parameterList;
        switch(parameterLocation) {
            case HEADER: parameterList = overrides.getHeader(); break;
            case PATH:   parameterList = overrides.getUriParameter(); break;
            case QUERY:  parameterList = overrides.getQueryParameter(); break;
            default: throw new UnsupportedOperationException("parameterLocation: " + parameterLocation);
        }

        OverridesParameterDescriptor existingParam = null;
        int existingParamPosition = -1;
        for (int i = 0; i < parameterList.size(); i++)
        {
            OverridesParameterDescriptor p = parameterList.get(i);
            // Names are compared with the rule of the location's API parameter type rather than
            // String.equals, and only the first match is used.
            if (parameterLocation.getApiParameterType().areNamesEqual(p.getParamName(), newParameter.getParamName()))
            {
                existingParam = p;
                existingParamPosition = i;
                break;
            }
        }

        if (existingParam == null) {
            parameterList.add(newParameter);
        }
        else {
            // Example: existing has provider P and no metadata key, new has no provider and key K;
            // the merged entry gets P and K. Both having different providers throws
            // IllegalArgumentException.
            OverridesParameterDescriptor mergedParameter = new OverridesParameterDescriptor(
                    onlyOne(existingParam.getValueProvider(), newParameter.getValueProvider()),
                    existingParam.getParamName(),
                    onlyOne(existingParam.getMetadataKey(), newParameter.getMetadataKey()),
                    existingParam.getLocation()
            );
            // Replaces at the found index so the parameter keeps its position in the list.
            parameterList.set(existingParamPosition, mergedParameter);
        }

    }

    /**
     * Returns whichever argument is non-null, the shared value if both are equal, null if both are
     * null, and throws if both are non-null and differ.
     */
    @Contract(value = "null, _ -> param2; !null, null -> param1", pure = true)
    private static <T> T onlyOne(T o1, T o2) {
        if (o1 == null) {
            return o2;
        }
        else if (o2 == null) {
            return o1;
        }
        else {
            if (o1.equals(o2)) {
                return o1;
            }
            else {
                throw new IllegalArgumentException("Can't merge parameter overrides: " + o1 + " != " + o2);
            }
        }
    }

    public static void addOverrideBody(BaseEndpointDescriptor baseEndpointDescriptor,
                                       OverridesBodyDescriptor requestOverrides) {
        // Sets the body on the overrides object, replacing any body set before.
        ensureOverrides(baseEndpointDescriptor).setBody(requestOverrides);
    }

    private static OverridesRequestDescriptor ensureOverrides(BaseEndpointDescriptor baseEndpointDescriptor) {
        OverridesRequestDescriptor overrides = baseEndpointDescriptor.getOverrides();
        if (overrides == null) {
            // Starts with three empty ArrayLists so addOverrideParam can add to and set entries in
            // whichever list it selects.
            overrides = OverridesRequestDescriptor.builder()
                    .header(new ArrayList<>())
                    .uriParameter(new ArrayList<>())
                    .queryParameter(new ArrayList<>())
                    .build();
            baseEndpointDescriptor.setOverrides(overrides);
        }
        return overrides;
    }
}
