/*
 * Filter of kind "CUSTOM" that holds an expression string next to a list of conditions. Both are
 * stored exactly as passed and returned unchanged by their getters.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.List;

public class CustomQueryFilter extends QueryFilter
{

	private final String expression;
	private final List<QueryCondition> conditions;

	public CustomQueryFilter(String expression, List<QueryCondition> conditions) {
		super("CUSTOM");
		this.expression = expression;
		this.conditions = conditions;
	}

	public String getExpression()
	{
		return expression;
	}

	public List<QueryCondition> getConditions()
	{
		return conditions;
	}

}
