/*
 * Binding flags for a component, printed as a small JSON object with "isPaginated" and
 * "isQueryBuilder" keys.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class BindingsModel {

    private boolean paginated;
    private boolean queryBuilder;

    /**
     * Empty means neither flag is set.
     */
    public boolean isEmpty() {
        return !isPaginated() && !isQueryBuilder();
    }

    @Override
    public String toString() {
        return "{" +
                "\"isPaginated\":" + paginated + "," +
                "\"isQueryBuilder\":" + queryBuilder +
                "}";
    }
}
