/*
 * Holds one validation finding as an immutable value: its severity, text, source location and a
 * category string. The constructor does no null checks.
 */
package com.garletia.connectivity.validation;

import org.mule.weave.v2.api.tooling.location.Location;

/**
 * This class represents an issue found during validation.
 */
public class Issue {

    /**
     * The level decides which MessageCollector method MessageCollectorIssueSink calls.
     */
    public enum Level {
        ERROR, WARNING
    }

    private final Level level;
    private final String message;
    private final Location location;
    /**
     * Becomes the message kind when the issue is turned into a ValidationMessage.
     */
    private final String errorType;

    public Issue(Level level, String message, Location location, String errorType) {
        this.level = level;
        this.message = message;
        this.location = location;
        this.errorType = errorType;
    }

    public Level getLevel() {
        return level;
    }
    public String getMessage() {
        return message;
    }
    public Location getLocation() {
        return location;
    }
    public String getErrorType() {
        return errorType;
    }
}
