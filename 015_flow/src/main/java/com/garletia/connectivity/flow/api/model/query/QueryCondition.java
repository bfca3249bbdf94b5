package com.garletia.connectivity.flow.api.model.query;

/**
 * Base condition of a query filter: a field and an operator. The subclasses add the operands.
 */
public abstract class QueryCondition
{
	protected final String field;
	protected final String operator;

	protected QueryCondition(String field, String operator) {
		this.field = field;
		this.operator = operator;
	}

	public String getField()
	{
		return field;
	}

	public String getOperator()
	{
		return operator;
	}

}
