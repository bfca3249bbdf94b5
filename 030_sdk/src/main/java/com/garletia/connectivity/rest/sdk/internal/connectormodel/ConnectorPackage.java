/*
 * Builds a connector's default Java base package by joining a fixed package prefix and the
 * lower-cased connector name with a dot, after passing each through JavaUtils character filters.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;

public final class ConnectorPackage {

  private ConnectorPackage() {}

  public static String buildBasePackage(String connectorName) {
    return JavaUtils.removeJavaPackageUnwantedCharacters("com.garletia.connectors") + "."
        + JavaUtils.removeJavaNameUnwantedCharacters(connectorName).toLowerCase();
  }
}
