/*
 * Stand-in for the DataWeave runtime API: a value bound to a name.
 */
package org.mule.weave.v2.runtime.api;

public record DWBindingValue(Object getValue, String getMimeType) {
}
