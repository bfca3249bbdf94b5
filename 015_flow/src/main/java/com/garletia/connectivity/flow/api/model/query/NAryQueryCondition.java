/*
 * Condition with a field, an operator and any number of values.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.List;

public class NAryQueryCondition extends QueryCondition
{

	private final List<Object> values;

	public NAryQueryCondition(String field, String operator, Object... values) {

		super(field, operator);
		// List.of copies the varargs into an immutable list and throws NullPointerException if any
		// value is null.
		this.values = List.of(values);
	}

	public List<Object> getValues()
	{
		return values;
	}

}
