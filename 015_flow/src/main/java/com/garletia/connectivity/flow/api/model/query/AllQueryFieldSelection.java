/*
 * Field selection whose kind is the fixed string "ALL", carrying no field list.
 */
package com.garletia.connectivity.flow.api.model.query;

public class AllQueryFieldSelection extends QueryFieldSelection
{
	public AllQueryFieldSelection() {
		super("ALL");
	}
}
