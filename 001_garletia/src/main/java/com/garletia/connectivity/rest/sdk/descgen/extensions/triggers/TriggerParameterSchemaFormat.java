/*
 * Date formats a trigger parameter schema may declare.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.triggers;

public enum TriggerParameterSchemaFormat {
    DATE,DATE_TIME
}
