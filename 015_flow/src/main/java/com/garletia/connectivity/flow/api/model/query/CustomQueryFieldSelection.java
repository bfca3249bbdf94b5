/*
 * Field selection of kind "CUSTOM" that keeps the caller's list of field names by reference, as
 * given.
 */
package com.garletia.connectivity.flow.api.model.query;

import java.util.List;

public class CustomQueryFieldSelection extends QueryFieldSelection
{

	private final List<String> fields;

	public CustomQueryFieldSelection(List<String> fields) {
		super("CUSTOM");
		this.fields = fields;
	}

	public List<String> getFields()
	{
		return fields;
	}

}
