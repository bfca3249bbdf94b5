/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.service.metadata;

/** Metadata that a response carries along to the script. */
public interface ObjectMetadataValue {
}
