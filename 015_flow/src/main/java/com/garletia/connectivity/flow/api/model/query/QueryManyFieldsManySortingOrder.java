/*
 * Sorted order over several fields where each field carries its own direction, given as a list of
 * field-order pairs.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.ArrayList;

public class QueryManyFieldsManySortingOrder extends QueryFieldOrder

{
    private final ArrayList<QueryFieldOrderPair> fields;

    /**
     * The list is kept by reference, so later changes by the caller show through getFields.
     */
    public QueryManyFieldsManySortingOrder(ArrayList<QueryFieldOrderPair> fields) {
        super(QuerySortingKind.SORTED);
        this.fields = fields;
    }

    public ArrayList<QueryFieldOrderPair> getFields() {
        return fields;
    }

}
