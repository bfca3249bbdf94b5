/*
 * Sorted order over several fields that all share one direction, unlike
 * QueryManyFieldsManySortingOrder, where each field has its own direction.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.ArrayList;

public class QueryManyFieldsSingleSortingOrder extends QueryFieldOrder
{
	private final ArrayList<String> fields;
	private final QueryOrder order;
	public QueryManyFieldsSingleSortingOrder(ArrayList<String> fields, QueryOrder order) {
		super(QuerySortingKind.SORTED);
		this.fields = fields;
		this.order = order;
	}
	public ArrayList<String> getFields() {
		return fields;
	}
	public QueryOrder getOrder() {
		return order;
	}
}
