/*
 * Marker interface: implementing elements may be constructed without a parent.
 */
package com.garletia.connectivity.analyzer.api.element;

public interface RootElement {
}
