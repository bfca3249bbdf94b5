/*
 * Severity keys used to group a phase's messages.
 */
package com.garletia.connectivity.maven.api.model;

public enum Level {
  INFO,
  WARNING,
  ERROR
}
