/*
 * Maps each send-updates option to the exact camel-case or lowercase string that getValue hands
 * out for the request.
 */
package com.garletia.connectors.googlecalendar.api.metadata;

public enum SendUpdatesEnum {

    ALL("all"),
    EXTERNAL_ONLY("externalOnly"),
    NONE("none");

    private String value;

    SendUpdatesEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
