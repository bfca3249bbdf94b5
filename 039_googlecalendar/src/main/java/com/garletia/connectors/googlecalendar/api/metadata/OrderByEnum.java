/*
 * Pairs each ordering constant with the text getValue returns: START_TIME gives "startTime" and
 * UPDATED gives "updated".
 */
package com.garletia.connectors.googlecalendar.api.metadata;

public enum OrderByEnum {
    START_TIME("startTime"),
    UPDATED("updated");

    private String value;

    OrderByEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
