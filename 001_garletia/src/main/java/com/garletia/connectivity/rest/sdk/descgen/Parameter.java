/*
 * Turns a parameter reference into a location plus name with value semantics. A reference prefixed
 * "path.", "query." or "header." is split directly and not checked against the operation. A bare
 * name is looked up among the operation's URI, header and query parameters. It must match in
 * exactly one of those locations, and the parameter's external name is then used.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist.ParameterLocation;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIParameterType;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class Parameter
{
    @NotNull public final ParameterLocation parameterLocation;
    @NotNull public final String name;

    Parameter(@NotNull ParameterLocation parameterLocation, @NotNull String name) {
        this.parameterLocation = parameterLocation;
        this.name = name;
    }

    /**
     * Prefix match is case-sensitive and the name is everything after the first dot:
     * "query.page.size" gives QUERY and "page.size", while "Query.limit" does not match and is
     * treated as a bare name.
     */
    private static final Pattern pattern = Pattern.compile("^(path|query|header)\\.(.*)$");

    /**
     * Identifies a parameter from its qualified name
     *
     * @param qualifiedName in the form of `location.name`, ex. `path.id` or `query.limit`, or a bare name
     *                      that is looked up among the operation's parameters
     * @throws InvalidVendorExtension if a bare name matches no parameter or more than one
     */
    @NotNull @Contract(value = "_, _, _ -> new", pure = true)
    public static Parameter resolve(@NotNull String qualifiedName,
                                    @NotNull APIOperationModel invokedOperation,
                                    @NotNull Location location)
    {
        Matcher m = pattern.matcher(qualifiedName);
        if (m.find()) {
            // Group 1 is one of three lowercase words, so upper-casing with Locale.ROOT yields
            // PATH, QUERY or HEADER whatever the default locale.
            return new Parameter(
                    ParameterLocation.valueOf(m.group(1).toUpperCase(Locale.ROOT)),
                    m.group(2)
            );
        }
        else {
            // One lookup per location, so a name defined as both a URI and a query parameter
            // yields two entries and is rejected as ambiguous below.
            List<APIParameterModel> found = Stream.of(
                    APIParameterType.URI, APIParameterType.HEADER, APIParameterType.QUERY
            )
                    .map(pt -> invokedOperation.getParameter(pt, qualifiedName))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());
            if (found.isEmpty())
            {
                throw new InvalidVendorExtension("Operation '" + invokedOperation.getOperationId()
                        + "' doesn't have a parameter '" + qualifiedName
                        + "' in any location (i.e. path, query, header).", location);
            }
            else if (found.size() > 1) {
                throw new InvalidVendorExtension(
                        "Ambiguous parameter name '" + qualifiedName + "' in '" +
                                invokedOperation.getOperationId() + "'.  Choose between: " +
                                found,
                        location
                );
            }
            else {
                // The stored name is the parameter's external name from the model, not the text
                // the caller passed in.
                return new Parameter(
                        ParameterLocation.from(found.get(0).getParameterType()),
                        found.get(0).getExternalName()
                );
            }
        }
    }

    @Override
    public String toString()
    {
        // Inverse of the prefixed form, e.g. QUERY with name "limit" prints as "query.limit",
        // which resolve would parse back.
        return parameterLocation.name().toLowerCase(Locale.ROOT) + '.' + name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Parameter))
            return false;
        Parameter that = (Parameter) o;
        return parameterLocation == that.parameterLocation &&
                name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal parameters hash alike.
        return parameterLocation.hashCode() + name.hashCode()*31;
    }
}
