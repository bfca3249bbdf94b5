/*
 * Pairs each minimum access role constant with the text getValue returns, such as FREE_BUSY_READER
 * giving "freeBusyReader".
 */
package com.garletia.connectors.googlecalendar.api.metadata;

public enum MinAccessRoleEnum {
    FREE_BUSY_READER("freeBusyReader"),
    OWNER("owner"),
    READER("reader"),
    WRITER("writer");

    private String value;

    MinAccessRoleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
