/*
 * Pins down how the SalesforceRelease enum parses and orders releases, in three nested JUnit 5
 * groups. fromString must map exact constant names to constants and reject anything else with
 * IllegalArgumentException. isBefore must be a strict ordering. appliesTo must hold when the
 * receiver is the same release as the argument or an earlier one.
 */
package com.garletia.connectivity.flow.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class SalesforceReleaseTest {

    @Nested
    @DisplayName("fromString")
    class FromStringTests {

        @Test
        void shouldParseValidValues() {
            // Each accepted string is exactly the constant's name, so R256 through R262 parse back
            // to themselves by name.
            assertEquals(SalesforceRelease.R256, SalesforceRelease.fromString("R256"));
            assertEquals(SalesforceRelease.R258, SalesforceRelease.fromString("R258"));
            assertEquals(SalesforceRelease.R260, SalesforceRelease.fromString("R260"));
            assertEquals(SalesforceRelease.R262, SalesforceRelease.fromString("R262"));
        }

        @Test
        void shouldFailForUnsupportedValue() {
            // R255 is below the lowest constant, FOO is not a release at all, and r256 differs
            // only in case, so parsing is case-sensitive and has no default to fall back on.
            assertThrows(IllegalArgumentException.class, () -> SalesforceRelease.fromString("R255"));
            assertThrows(IllegalArgumentException.class, () -> SalesforceRelease.fromString("FOO"));
            assertThrows(IllegalArgumentException.class, () -> SalesforceRelease.fromString("r256"));
        }
    }

    @Nested
    @DisplayName("isBefore")
    class IsBeforeTests {

        @Test
        void r256IsBeforeOthers() {
            assertTrue(SalesforceRelease.R256.isBefore(SalesforceRelease.R258));
            assertTrue(SalesforceRelease.R256.isBefore(SalesforceRelease.R260));
        }

        @Test
        void notBeforeSameRelease() {
            // A release is never before itself, so isBefore is strict rather than less-or-equal.
            assertFalse(SalesforceRelease.R256.isBefore(SalesforceRelease.R256));
            assertFalse(SalesforceRelease.R258.isBefore(SalesforceRelease.R258));
            assertFalse(SalesforceRelease.R260.isBefore(SalesforceRelease.R260));
        }

        @Test
        void latestIsNotBeforeEarlier() {
            assertFalse(SalesforceRelease.R260.isBefore(SalesforceRelease.R258));
            assertFalse(SalesforceRelease.R260.isBefore(SalesforceRelease.R256));
        }
    }

    @Nested
    @DisplayName("appliesTo")
    class AppliesToTests {
        @Test
        void appliesToSelf() {
            // Unlike isBefore, appliesTo is reflexive: a field tagged R258 applies to an R258
            // target.
            assertTrue(SalesforceRelease.R256.appliesTo(SalesforceRelease.R256));
            assertTrue(SalesforceRelease.R258.appliesTo(SalesforceRelease.R258));
            assertTrue(SalesforceRelease.R260.appliesTo(SalesforceRelease.R260));
        }

        @Test
        void appliesToLaterReleases() {
            // R256 field can be included in later targets (R258 or R260)
            assertTrue(SalesforceRelease.R256.appliesTo(SalesforceRelease.R258));
            assertTrue(SalesforceRelease.R256.appliesTo(SalesforceRelease.R260));
            // This pair starts from a release other than the earliest, so the rule is not special
            // to R256.
            assertTrue(SalesforceRelease.R258.appliesTo(SalesforceRelease.R260));
        }

        @Test
        void doesNotApplyToEarlierReleases() {
            // Can't apply R260 field to earlier targets
            assertFalse(SalesforceRelease.R260.appliesTo(SalesforceRelease.R258));
            assertFalse(SalesforceRelease.R260.appliesTo(SalesforceRelease.R256));
            // Taken with the cases above, appliesTo(target) is true exactly when the receiver is
            // not later than target.
            assertFalse(SalesforceRelease.R258.appliesTo(SalesforceRelease.R256));
        }
    }
}
