/*
 * Condition with only a field and an operator, carrying no value.
 */
package com.garletia.connectivity.flow.api.model.query;

public class UnaryQueryCondition extends QueryCondition
{

	public UnaryQueryCondition(String field, String operator) {

		super(field, operator);
	}

}
