/*
 * Outcome of a single phase or of the whole report.
 */
package com.garletia.connectivity.maven.api.model;

public enum Status {
  SUCCESS, FAILURE
}
