/*
 * Tells whether a QueryFieldOrder sorts results; QueryFieldNoOrder carries NOT_SORTED.
 */
package com.garletia.connectivity.flow.api.model.query;

public enum QuerySortingKind
{
	SORTED,
	NOT_SORTED
}
