/*
 * Abstract base for sort specifications; each subclass fixes its QuerySortingKind through the
 * protected constructor.
 */
package com.garletia.connectivity.flow.api.model.query;

public abstract class QueryFieldOrder
{
	private final QuerySortingKind kind;

	protected QueryFieldOrder(QuerySortingKind kind) {
		this.kind = kind;
	}

	public QuerySortingKind getKind()
	{
		return kind;
	}

}
