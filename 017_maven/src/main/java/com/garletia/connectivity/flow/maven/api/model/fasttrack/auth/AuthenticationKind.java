/*
 * Kinds of FastTrack credentials; username with password is the only constant.
 */
package com.garletia.connectivity.flow.maven.api.model.fasttrack.auth;

public enum AuthenticationKind {
  USERNAME_PASSWORD
}
