/*
 * Implements impersonation around an operation. The handler copies the "user" operation parameter
 * into the connection parameters as token_subject and replaces accessToken with a per-user token
 * from ImpersonationTokenManager. The error handler evicts that user's cached token so the next
 * call generates a new one.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import com.garletia.connectivity.datacloud.internal.auth.AuthException;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;

@Slf4j
public class CustomHandlers {

  private CustomHandlers() throws IllegalAccessException {
    throw new IllegalAccessException("You can't call this");
  }

  public static void impersonateAsUser(
      Map<String, Object> connectionParams, Map<String, Object> operationParams)
      throws AuthException {
    // Get connector name from execution context
    String connectorName = ExecutionContext.getConnectorName();

    // Extract target user from operation request parameters
    String targetUserEmail = (String) operationParams.get("user");

    // A missing or blank user leaves the connection parameters, including any existing
    // accessToken, unchanged; a non-String user value fails earlier at the cast.
    if (StringUtils.isBlank(targetUserEmail)) {
      log.info("User email is not present in request. Skipping impersonation");
      return;
    }

    log.info("Starting impersonation for user: {}", targetUserEmail);
    // Set before the token request, which hands these same connection parameters to the auth
    // provider factory.
    connectionParams.put("token_subject", targetUserEmail);
    log.debug("Using connector: {}", connectorName);

    // Get impersonation token manager instance
    ImpersonationTokenManager tokenManager = ImpersonationTokenManager.getInstance();

    // Get valid access token for the user (generates new if cache is empty/expired)
    String validAccessToken = tokenManager.getValidAccessToken(targetUserEmail, connectionParams);

    // Replace the access token in connection parameters
    log.info("Successfully obtained access token for user: {}", targetUserEmail);
    // The caller's map is changed in place, so the operation then runs with the impersonated
    // token.
    connectionParams.put("accessToken", validAccessToken);
  }

  public static void handleImpersonationAuthenticationError(Map<String, Object> operationParams) {
    String userEmail = extractUserEmailFromParameters(operationParams);

    if (!(StringUtils.isBlank(userEmail))) {
      log.info("Invalidating cached token for user: {} due to authentication error", userEmail);
      ImpersonationTokenManager.getInstance().invalidateToken(userEmail);
    }
  }

  private static @Nullable String extractUserEmailFromParameters(
      Map<String, Object> operationParams) {
    Object userParam = operationParams.get("user");
    // Unlike the cast in impersonateAsUser, toString accepts any non-null user value.
    return userParam != null ? userParam.toString() : null;
  }
}
