package com.garletia.connectivity.datacloud.internal.utils;

import com.garletia.connectivity.datacloud.internal.auth.AuthException;
import com.garletia.connectivity.datacloud.internal.auth.AuthProvider;
import com.garletia.connectivity.datacloud.internal.auth.AuthProviderFactory;
import com.garletia.connectivity.datacloud.internal.config.TokenManagerConfig;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.service.CachingService;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ImpersonationTokenManager {

  /**
   * One manager per connector name, each with its own cache and config. Entries are never removed
   * from this map.
   */
  private static final Map<String, ImpersonationTokenManager> INSTANCES = new ConcurrentHashMap<>();
  // Per-user locks to prevent concurrent token generation for the same user
  private final Map<String, ReentrantLock> userLocks = new ConcurrentHashMap<>();
  private final TokenManagerConfig config;
  private final CachingService tokenCache;

  /**
   * Runs inside computeIfAbsent, so at most one manager is built per connector name.
   */
  private ImpersonationTokenManager(String connectorName) {
    this.tokenCache = ServiceProvider.getCachingService(connectorName);
    this.config = new TokenManagerConfig(connectorName);
  }

  /**
   * Gets the singleton instance of ImpersonationTokenManager using the current execution context
   * connector name.
   *
   * @return ImpersonationTokenManager instance
   * @throws IllegalArgumentException if no connector name is available in the execution context
   */
  public static ImpersonationTokenManager getInstance() {
    // Blank names are rejected so no manager is keyed by an empty or whitespace name through this
    // path.
    if (StringUtils.isBlank(ExecutionContext.getConnectorName())) {
      throw new IllegalArgumentException("Connector Name cannot be null or empty");
    }
    return getInstance(Objects.requireNonNull(ExecutionContext.getConnectorName()));
  }

  /**
   * Gets the singleton instance of ImpersonationTokenManager for a specific connector.
   *
   * @param connectorName the name of the connector
   * @return ImpersonationTokenManager instance for the specified connector
   */
  public static ImpersonationTokenManager getInstance(String connectorName) {
    // ConcurrentHashMap.computeIfAbsent creates atomically, so concurrent callers share one
    // instance.
    return INSTANCES.computeIfAbsent(connectorName, ImpersonationTokenManager::new);
  }

  /**
   * Gets a valid access token for the specified user email. Ensures single token generation per
   * user and reuses cached tokens.
   *
   * @param userEmail the email of the user to impersonate
   * @param connectionParams the current connection parameters
   * @return valid access token
   * @throws AuthException if token generation or retrieval fails
   */
  public String getValidAccessToken(String userEmail, Map<String, Object> connectionParams)
      throws AuthException {
    // Also guards the lock map, which would otherwise gain an entry for a blank key.
    if (StringUtils.isBlank(userEmail)) {
      throw new AuthException("User email cannot be null or empty");
    }

    // Get or create user-specific lock to prevent concurrent token generation
    ReentrantLock userLock = userLocks.computeIfAbsent(userEmail, k -> new ReentrantLock());

    // Tracks whether tryLock succeeded, so finally unlocks only a lock this thread holds.
    // Unlocking an unheld ReentrantLock throws IllegalMonitorStateException.
    boolean lockAcquired = false;
    try {
      // Try to acquire lock with timeout
      long lockTimeoutSeconds = config.getLockTimeoutSeconds();
      // Waits at most the configured seconds, so a busy user fails with AuthException instead of
      // blocking forever. Different users never wait on each other.
      lockAcquired = userLock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS);

      if (!lockAcquired) {
        throw new AuthException(
            "Failed to acquire lock for user "
                + userEmail
                + " within "
                + lockTimeoutSeconds
                + " seconds");
      }

      // Lock successfully acquired, proceed with token retrieval or generation
      return getAccessToken(userEmail, connectionParams);

    } catch (InterruptedException e) {
      // Restores the interrupt flag before converting to AuthException, so callers can still
      // observe the interrupt.
      Thread.currentThread().interrupt();
      throw new AuthException("Token acquisition was interrupted for user: " + userEmail, e);
    } finally {
      // Always release the lock if it was acquired
      if (lockAcquired) {
        userLock.unlock();
      }
    }
  }

  /**
   * Gets the access token for the user. Uses cache if available, otherwise generates a new one.
   *
   * @param userEmail the email of the user to impersonate
   * @param connectionParams the current connection parameters
   * @return access token string
   * @throws AuthException if token retrieval or generation fails
   */
  private String getAccessToken(String userEmail, Map<String, Object> connectionParams)
      throws AuthException {
    // Called only while holding the per-user lock, so within this manager one thread at a time per
    // user can trigger generation on a cache miss.
    try {
      // Use cache service to get cached token or generate new one
      return tokenCache.getCachedValue(
          userEmail,
          key -> {
            try {
              return generateTokenWithRetry(key, connectionParams);
            } catch (AuthException e) {
              // The cache loader cannot throw checked exceptions. The AuthException is wrapped
              // here and unwrapped below.
              throw new RuntimeException(e);
            }
          });
    } catch (RuntimeException e) {
      // Extract AuthException from RuntimeException if present
      if (e.getCause() instanceof AuthException authException) {
        // Rethrows the original checked AuthException. Other runtime failures propagate unchanged.
        throw authException;
      }
      throw e;
    }
  }

  /**
   * Invalidates cached tokens for a specific user. This should be called when authentication errors
   * are encountered to force token refresh.
   *
   * @param userEmail the email of the user whose token should be invalidated
   */
  public void invalidateToken(String userEmail) {
    // Drops only the cache entry; the user's lock stays in userLocks.
    tokenCache.invalidate(userEmail);
    log.info("Cleared all cached tokens for user: {}", userEmail);
  }

  /**
   * Generates a new token for the specified user using the current connector's authentication
   * configuration.
   *
   * @param userEmail the email of the user to impersonate
   * @param connectionParams the current connection parameters
   * @return generated access token string
   * @throws AuthException if token generation fails
   */
  private String generateAndCacheTokenJson(String userEmail, Map<String, Object> connectionParams)
      throws AuthException {
    // Caching is done by the cache loader that calls this; this method only fetches a token. Every
    // failure, including a null provider, becomes AuthException so the retry loop handles it.
    try {
      // Generate new token with user as subject
      AuthProvider authProvider = AuthProviderFactory.getAuthProvider(connectionParams);
      if (authProvider == null) {
        throw new IllegalArgumentException("Invalid Auth provider");
      }

      AuthProvider.TokenResponse tokenResponse = authProvider.getToken();
      String accessToken = tokenResponse.access_token();

      log.info("Generated and cached token for user: {}", userEmail);
      return accessToken;

    } catch (Exception e) {
      log.error("Failed to generate token for user: {}", userEmail, e);
      throw new AuthException("Failed to generate token for user: " + userEmail, e);
    }
  }

  /**
   * Generates a token for the user with configurable retry logic.
   *
   * @param userEmail the email of the user
   * @param connectionParams the connection parameters
   * @return access token string
   * @throws AuthException if all retry attempts fail
   */
  private String generateTokenWithRetry(String userEmail, Map<String, Object> connectionParams)
      throws AuthException {
    // Retries run while the user lock is held. For example, 3 attempts with a 500 ms delay mean 3
    // token calls and 2 sleeps, about 1 s plus call time. Waiters for the same user can time out
    // if this exceeds the lock timeout.
    int maxRetryAttempts = config.getMaxRetryAttempts();
    long retryDelayMs = config.getRetryDelayMs();
    // Taken once, so the timer metric covers all attempts and delays, not just the last call.
    long startTime = System.currentTimeMillis();
    int attempt = 1;
    while (attempt <= maxRetryAttempts) {
      try {
        log.debug(
            "Generating impersonation token for user {} (attempt {}/{})",
            userEmail,
            attempt,
            maxRetryAttempts);
        String token = generateAndCacheTokenJson(userEmail, connectionParams);
        ConnectorMetricsService.updateTimerAndCounter(
            MetricName.AUTH_IMPERSONATION,
            startTime,
            "success",
            "true",
            "attempts_number",
            String.valueOf(attempt));
        return token;
      } catch (AuthException e) {
        // On the final attempt the failure is recorded as max_retries_exceeded and rethrown
        // unchanged. Earlier attempts sleep and retry.
        if (attempt == maxRetryAttempts) {
          log.error(
              "Failed to generate impersonation token for user: {} after {} attempts: {}",
              userEmail,
              maxRetryAttempts,
              e.getMessage());
          ConnectorMetricsService.updateTimerAndCounter(
              MetricName.AUTH_IMPERSONATION,
              startTime,
              "success",
              "false",
              "attempts_number",
              String.valueOf(attempt),
              "error_type",
              "max_retries_exceeded");
          throw e;
        }

        log.warn(
            "Impersonation token generation failed for user {} (attempt {}/{}): {}. Retrying in {} ms...",
            userEmail,
            attempt,
            maxRetryAttempts,
            e.getMessage(),
            retryDelayMs);

        try {
          // Never reached after the final attempt, so no trailing delay.
          Thread.sleep(retryDelayMs);
          attempt++;
        } catch (InterruptedException ie) {
          // Restores the interrupt flag and stops retrying at once, recording how many attempts
          // were made.
          Thread.currentThread().interrupt();
          ConnectorMetricsService.updateTimerAndCounter(
              MetricName.AUTH_IMPERSONATION,
              startTime,
              "success",
              "false",
              "attempts_number",
              String.valueOf(attempt),
              "error_type",
              "interrupted");
          throw new AuthException(
              "Token generation was interrupted for user: " + userEmail, ie);
        }
      }
    }

    // Reached only when no attempt is configured
    throw new AuthException("Failed to generate token for user: " + userEmail);
  }
}
