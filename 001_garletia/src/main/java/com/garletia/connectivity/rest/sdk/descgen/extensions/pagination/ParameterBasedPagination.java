/*
 * Base for pagination strategies whose state travels in a single request parameter. The
 * constructor takes the parameter name as given, optionally prefixed with its location. It rejects
 * any location other than query and keeps the bare name, which is then written into the
 * declaration descriptor built by the parent class.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ParameterBasedPagination extends Pagination {

    /**
     * Bare parameter name with any location prefix removed.
     */
    private final String parameterName;

    /**
     * Group 1 is the location and group 2 is the rest. A name without one of these three prefixes,
     * such as "cookie.a" or "limit", does not match.
     */
    private static final Pattern pattern = Pattern.compile("^(path|query|header)\\.(.*)$");

    /**
     * The prefix is matched against parameterName. When parameterName carries a prefix, only
     * its suffix is kept as the parameter name.
     */
    protected ParameterBasedPagination(String name, String parameterName, Location location) {
        super(name, location);

        // "query.limit" gives "limit", "header.x-page" throws, and "limit" is kept as given.
        Matcher m = pattern.matcher(parameterName);

        if (m.find()) {
            // the name is prefixed with the parameter location; only query parameters are allowed
            if (!m.group(1).equals("query")) {
                // The error carries the declaration's location, so it points at the offending
                // strategy.
                throw new InvalidVendorExtension("Pagination parameters must be query parameters, but '" + m.group(
                        2) + "' is a '" + m.group(1) + "' parameter", location);
            }

            this.parameterName = m.group(2);
        } else {
            this.parameterName = parameterName;
        }
    }

    @Override
    protected PaginationDeclarationDescriptor.Builder getPaginationDeclarationDescriptorBuilder(PaginatedOperation paginatedOperation, String operationId) {
        // Adds the bare parameter name to whatever the parent's builder already holds.
        return super.getPaginationDeclarationDescriptorBuilder(paginatedOperation, operationId)
                .paginationParameterName(getParameterName());
    }

    public String getParameterName() {
        return parameterName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParameterBasedPagination)) return false;
        // Equality also needs the parent's fields to match, not just the parameter name.
        if (!super.equals(o)) return false;
        ParameterBasedPagination that = (ParameterBasedPagination) o;
        return Objects.equals(parameterName, that.parameterName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), parameterName);
    }
}
