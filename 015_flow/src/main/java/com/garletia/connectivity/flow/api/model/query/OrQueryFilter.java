/*
 * Filter of kind "OR" that holds a list of query conditions, stored as given and returned as is by
 * its getter.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.List;

public class OrQueryFilter extends QueryFilter
{

	private final List<QueryCondition> conditions;

	public OrQueryFilter(List<QueryCondition> conditions) {
		super("OR");
		this.conditions = conditions;
	}

	public List<QueryCondition> getConditions()
	{
		return conditions;
	}
}
