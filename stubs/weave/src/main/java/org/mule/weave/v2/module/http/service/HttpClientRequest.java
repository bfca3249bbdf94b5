/*
 * Stand-in for the DataWeave engine's HTTP module (org.mule.weave.v2.module.http): only the members
 * that this project calls.
 */
package org.mule.weave.v2.module.http.service;

/** A request that a script hands to the HTTP client. */
public interface HttpClientRequest {
}
