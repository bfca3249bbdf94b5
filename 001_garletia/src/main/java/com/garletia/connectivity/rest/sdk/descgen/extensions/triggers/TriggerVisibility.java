/*
 * Lists the three trigger visibility levels: IMPORTANT, ADVANCED and INTERNAL.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

public enum TriggerVisibility {
    IMPORTANT, ADVANCED, INTERNAL
}
