/*
 * Condition that passes a field and an operator to its parent constructor and adds one comparison
 * value of any object type.
 */
package com.garletia.connectivity.flow.api.model.query;

public class BinaryQueryCondition extends QueryCondition
{

	private final Object value;

	public BinaryQueryCondition(String field, String operator, Object value) {

		super(field, operator);
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

}
