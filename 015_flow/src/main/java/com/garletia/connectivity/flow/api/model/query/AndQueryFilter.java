/*
 * Filter of kind "AND" that holds a list of query conditions, stored as given and returned as is
 * by its getter.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.List;

public class AndQueryFilter extends QueryFilter
{

	private final List<QueryCondition> conditions;

	public AndQueryFilter(List<QueryCondition> conditions) {
		super("AND");
		this.conditions = conditions;
	}

	public List<QueryCondition> getConditions()
	{
		return conditions;
	}
}
