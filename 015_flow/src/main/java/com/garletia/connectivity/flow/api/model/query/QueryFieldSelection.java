/*
 * Abstract base for field selections, recording a kind string that each subclass constructor sets
 * once.
 */
package com.garletia.connectivity.flow.api.model.query;

public abstract class QueryFieldSelection
 {


	protected final String kind;

	protected QueryFieldSelection(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}
 }
