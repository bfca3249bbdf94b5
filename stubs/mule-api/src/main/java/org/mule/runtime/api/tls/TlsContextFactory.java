/* Stand-in for the extension host API type TlsContextFactory: only the members this project calls, written from its callers. */
package org.mule.runtime.api.tls;

import javax.net.ssl.SSLContext;

public interface TlsContextFactory {

  SSLContext createSslContext() throws java.security.GeneralSecurityException;
}
