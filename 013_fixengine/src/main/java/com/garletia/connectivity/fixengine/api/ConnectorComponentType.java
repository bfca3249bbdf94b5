/*
 * Lists component kinds. MitigationIssueSink maps validatable type names onto these constants by
 * name.
 */
package com.garletia.connectivity.fixengine.api;

public enum ConnectorComponentType {
  CONNECTOR, OPERATION, CONNECTION, TRIGGER, VALUE_PROVIDER, METADATA_PROVIDER, TYPE
}
