/*
 * Build phases whose outcome can be recorded in the report.
 */
package com.garletia.connectivity.maven.api.model;

public enum Phase {
  VALIDATE,
  PACKAGE,
  FAST_TRACK_DEPLOY
}
