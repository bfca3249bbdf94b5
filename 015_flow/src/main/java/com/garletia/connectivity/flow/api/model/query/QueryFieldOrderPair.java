/*
 * Immutable pair of a field name and its direction, unpacked by QuerySingleFieldOrder and listed
 * by QueryManyFieldsManySortingOrder.
 */
package com.garletia.connectivity.flow.api.model.query;

public class QueryFieldOrderPair
{
	private final String field;
	private final QueryOrder order;
	public QueryFieldOrderPair(String field, QueryOrder order) {
		this.field = field;
		this.order = order;
	}
	public String getField()
	{
		return field;
	}
	public QueryOrder getOrder()
	{
		return order;
	}

}
