/*
 * Sort direction for a field: ascending or descending.
 */
package com.garletia.connectivity.flow.api.model.query;

public enum QueryOrder
{
	ASC,
	DESC
}
