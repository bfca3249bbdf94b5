/*
 * Enum with three streaming modes, AUTO, ALWAYS and NEVER, and no behaviour.
 */
package com.garletia.connectivity.chainedoneconnector.rest.commons.api.configuration;

public enum StreamingType {

  AUTO, ALWAYS, NEVER
}
