/*
 * Field order whose kind is always NOT_SORTED, with no fields attached.
 */
package com.garletia.connectivity.flow.api.model.query;

public class QueryFieldNoOrder extends QueryFieldOrder
{
	public QueryFieldNoOrder() {
		super(QuerySortingKind.NOT_SORTED);
	}

}
