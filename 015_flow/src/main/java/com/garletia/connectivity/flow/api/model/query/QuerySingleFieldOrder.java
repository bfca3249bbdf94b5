/*
 * Sorted order on one field; the constructor copies the field and the direction out of a
 * QueryFieldOrderPair instead of keeping the pair itself.
 */
package com.garletia.connectivity.flow.api.model.query;

public class QuerySingleFieldOrder extends QueryFieldOrder
{
	private final String field;
	private final QueryOrder order;

	public QuerySingleFieldOrder(QueryFieldOrderPair queryFieldOrderPair) {
		super(QuerySortingKind.SORTED);
		this.field = queryFieldOrderPair.getField();
		this.order = queryFieldOrderPair.getOrder();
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
