/* Stand-in for the extension host API type NoConnectivityTest: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.connectivity;

/**
 * Marks a connection provider whose connections are not tested.
 */
public interface NoConnectivityTest {
}
