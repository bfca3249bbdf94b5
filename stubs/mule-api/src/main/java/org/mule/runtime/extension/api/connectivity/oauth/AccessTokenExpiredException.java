/* Stand-in for the extension host API type AccessTokenExpiredException: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.connectivity.oauth;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;

/**
 * Tells the host that the access token of a resource owner has expired and must be refreshed.
 */
public class AccessTokenExpiredException extends MuleRuntimeException {

  private final String resourceOwnerId;

  public AccessTokenExpiredException() {
    this("default");
  }

  public AccessTokenExpiredException(String resourceOwnerId) {
    super(I18nMessageFactory.createStaticMessage("Access token expired for resource owner '" + resourceOwnerId + "'"));
    this.resourceOwnerId = resourceOwnerId;
  }

  public String getResourceOwnerId() {
    return resourceOwnerId;
  }
}
