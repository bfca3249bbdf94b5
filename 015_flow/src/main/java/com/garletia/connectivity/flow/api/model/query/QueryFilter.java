/*
 * Abstract base for filters, recording a kind string such as "AND", "OR", "CUSTOM" or "NONE" set
 * by subclasses.
 */
package com.garletia.connectivity.flow.api.model.query;

public abstract class QueryFilter
{
	protected final String kind;

	protected QueryFilter(String kind) {
		this.kind = kind;
	}

	public String getKind()
	{
		return kind;
	}

}
