/*
 * Filter of kind "NONE", holding no conditions.
 */
package com.garletia.connectivity.flow.api.model.query;

public class NoQueryFilter extends QueryFilter
{

	public NoQueryFilter() {
		super("NONE");
	}
}
