/*
 * Holds a source file name, which may be null, and a position range. Equality and hashing use both
 * fields, so two locations match only when file and range both match. The loader builds these from
 * element annotations or property positions.
 */
package com.garletia.amf.loader;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mulesoft.common.client.lexical.PositionRange;

public class Location {
    private final String fileName;
    private final PositionRange range;

    Location(@Nullable String fileName, @NotNull PositionRange range) {
        this.fileName = fileName;
        this.range = range;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    @NotNull
    public PositionRange getRange() {
        return range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        Location location = (Location) o;
        return Objects.equals(fileName, location.fileName) &&
            Objects.equals(range, location.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, range);
    }

    @Override
    public String toString() {
        // A missing file name prints as "null", e.g. "null:" followed by the range.
        return fileName + ':' + range;
    }
}
