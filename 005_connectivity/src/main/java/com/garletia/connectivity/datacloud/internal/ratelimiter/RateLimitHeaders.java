package com.garletia.connectivity.datacloud.internal.ratelimiter;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Parses and represents rate limit information from HTTP response headers. Supports both standard
 * and non-standard rate limit header formats to ensure compatibility across different APIs.
 */
@Slf4j
@Getter
@Builder
public class RateLimitHeaders {

  /**
   * from() stores this only when it is positive, because zero, negative or past values become
   * null.
   */
  private final @Nullable Long retryAfterSeconds;
  private final @Nullable Long rateLimitLimit;
  private final @Nullable Long rateLimitRemaining;
  /**
   * These are seconds relative to the moment of reading, since getResetTime adds them to the
   * current time.
   */
  private final @Nullable Long rateLimitReset;
  private final @Nullable String rateLimitPolicy;

  // Pattern for parsing IETF RateLimit header: "key=value, key=value"
  private static final Pattern RATE_LIMIT_PATTERN =
      Pattern.compile("(?:^|,)\\s*([a-z_]+)\\s*=\\s*(\\d+)(?=\\s*[,;]|$)");

  // Pattern for parsing IETF RateLimit-Policy header: "quota;w=window"
  private static final Pattern RATE_LIMIT_POLICY_PATTERN = Pattern.compile("(\\d+)(?:;w=(\\d+))?");

  /**
   * This never returns null. A response without recognised headers yields all fields null. Legacy
   * headers are read only when no string RateLimit or RateLimit-Policy value exists, and a policy
   * header alone is enough to skip them.
   */
  public static RateLimitHeaders from(Map<?, ?> errorResponse) {
    RateLimitHeadersBuilder builder = RateLimitHeaders.builder();

    // Extract headers map if present, otherwise use errorResponse directly
    Map<?, ?> headers = extractHeaders(errorResponse);
    if (headers == null) {
      return builder.build();
    }

    // Parse Retry-After header
    builder.retryAfterSeconds(parseRetryAfter(headers));

    // Parse IETF standard headers first
    boolean foundStandardHeaders = parseIetfHeaders(headers, builder);

    // If no IETF headers found, parse legacy headers for compatibility
    if (!foundStandardHeaders) {
      parseLegacyHeaders(headers, builder);
    }

    return builder.build();
  }

  /**
   * Checks if a positive Retry-After delay was provided.
   *
   * @return true if the retry-after delay is present and greater than zero
   */
  public boolean hasRetryAfter() {
    return retryAfterSeconds != null && retryAfterSeconds > 0;
  }

  /**
   * Gets the suggested delay before retrying, in milliseconds.
   *
   * @return delay in milliseconds, or 0 if no delay is suggested
   */
  public long getRetryDelayMillis() {
    // For example, 30 seconds gives 30000.
    return retryAfterSeconds != null ? retryAfterSeconds * 1000 : 0;
  }

  /**
   * Gets the time when the rate limit window resets.
   *
   * @return Optional containing the reset time, or empty if not available
   */
  public Optional<Instant> getResetTime() {
    if (rateLimitReset != null) {
      // The time is recomputed from the clock on each call, so repeated calls give later instants.
      return Optional.of(Instant.now().plusSeconds(rateLimitReset));
    }
    return Optional.empty();
  }

  /**
   * Checks if the rate limit is close to being exhausted.
   *
   * @return true if remaining requests is below 20% of the limit
   */
  public boolean isNearLimit() {
    if (rateLimitLimit == null || rateLimitRemaining == null || rateLimitLimit <= 0) {
      return false;
    }

    // With a limit of 100, a remaining count of 19 is near the limit and 20 is not.
    return rateLimitRemaining < (rateLimitLimit * 0.2);
  }

  /**
   * Gets the percentage of rate limit remaining.
   *
   * @return Optional containing the percentage (0.0 to 1.0), or empty if not available
   */
  public Optional<Double> getRemainingPercentage() {
    if (rateLimitLimit == null || rateLimitRemaining == null || rateLimitLimit <= 0) {
      return Optional.empty();
    }

    // For example, 50 remaining of 100 gives 0.5. The result exceeds 1.0 when remaining is greater
    // than limit.
    return Optional.of((double) rateLimitRemaining / rateLimitLimit);
  }

  /**
   * Gets the rate limit maximum allowed requests.
   *
   * @return the rate limit maximum, or empty if not specified
   */
  public Optional<Long> getLimit() {
    return Optional.ofNullable(rateLimitLimit);
  }

  /**
   * Gets the remaining allowed requests in current window.
   *
   * @return the remaining requests, or empty if not specified
   */
  public Optional<Long> getRemaining() {
    return Optional.ofNullable(rateLimitRemaining);
  }

  /**
   * Gets the seconds until rate limit resets.
   *
   * @return the reset time in seconds, or empty if not specified
   */
  public Optional<Long> getReset() {
    return Optional.ofNullable(rateLimitReset);
  }

  /**
   * Gets the rate limit policy string.
   *
   * @return the policy string, or empty if not specified
   */
  public Optional<String> getPolicy() {
    return Optional.ofNullable(rateLimitPolicy);
  }

  /** Extracts headers map from error response if present. */
  private static @Nullable Map<?, ?> extractHeaders(Map<?, ?> errorResponse) {
    // A nested "headers" map takes precedence. Otherwise the response itself is used only if it
    // carries one of the key spellings listed below, matched exactly.
    Object headers = errorResponse.get("headers");
    if (headers instanceof Map<?, ?> headerMap) {
      return headerMap;
    }

    if (errorResponse.containsKey("RateLimit")
        || errorResponse.containsKey("RateLimit-Policy")
        || errorResponse.containsKey("Retry-After")
        || errorResponse.containsKey("retry-after")) {
      return errorResponse;
    }

    // Only these spellings qualify a top-level map. The other legacy spellings are read only from
    // a nested headers map.
    if (errorResponse.containsKey("X-RateLimit-Limit")
        || errorResponse.containsKey("x-rate-limit-limit")
        || errorResponse.containsKey("X-RateLimit-Remaining")
        || errorResponse.containsKey("x-rate-limit-remaining")
        || errorResponse.containsKey("X-RateLimit-Reset")
        || errorResponse.containsKey("x-rate-limit-reset")) {
      return errorResponse;
    }

    return null;
  }

  /** Parses Retry-After header from headers map. */
  private static @Nullable Long parseRetryAfter(Map<?, ?> headers) {
    String[] retryAfterHeaders = {"Retry-After", "retry-after"};

    // The first Number or String value ends the search, even when it yields null. Values of other
    // types fall through to the next spelling.
    for (String headerName : retryAfterHeaders) {
      Object value = headers.get(headerName);
      if (value != null) {
        try {
          // Handle numeric value (seconds)
          if (value instanceof Number) {
            long seconds = ((Number) value).longValue();
            // Zero and negative values mean no delay.
            return seconds > 0 ? seconds : null;
          }

          // Handle string value
          if (value instanceof String stringValue) {
            String trimmedValue = stringValue.trim();

            // Try to parse as integer first (seconds)
            try {
              long seconds = Long.parseLong(trimmedValue);
              return seconds > 0 ? seconds : null;
            } catch (NumberFormatException e) {
              // Try to parse as HTTP date
              return parseHttpDate(trimmedValue);
            }
          }
        } catch (Exception e) {
          log.debug("Failed to parse retry-after header: {}", value, e);
        }
      }
    }

    return null;
  }

  /** Parses HTTP date format for Retry-After header. */
  private static @Nullable Long parseHttpDate(String dateString) {
    try {
      ZonedDateTime retryTime = ZonedDateTime.parse(dateString, DateTimeFormatter.RFC_1123_DATE_TIME);
      Instant now = Instant.now();
      Instant retryInstant = retryTime.toInstant();
      // The delay is truncated to whole seconds, and dates not in the future give null.
      long delaySeconds = retryInstant.getEpochSecond() - now.getEpochSecond();
      return delaySeconds > 0 ? delaySeconds : null;
    } catch (DateTimeParseException e) {
      log.debug("Failed to parse retry-after HTTP date: {}", dateString, e);
      return null;
    }
  }

  /** Parses IETF standard rate limit headers. */
  private static boolean parseIetfHeaders(Map<?, ?> headers, RateLimitHeadersBuilder builder) {
    boolean foundAnyHeader = false;

    // Parse RateLimit header: "limit=X, remaining=Y, reset=Z"
    String[] rateLimitHeaders = {"RateLimit", "ratelimit"};
    // The first string value wins and marks the headers as found, even if no key in it parses.
    for (String headerName : rateLimitHeaders) {
      Object value = headers.get(headerName);
      if (value instanceof String stringValue) {
        parseRateLimitValue(stringValue, builder);
        foundAnyHeader = true;
        break;
      }
    }

    // Parse RateLimit-Policy header: "quota;w=window"
    String[] policyHeaders = {"RateLimit-Policy", "ratelimit-policy"};
    for (String headerName : policyHeaders) {
      Object value = headers.get(headerName);
      if (value instanceof String stringValue) {
        parseRateLimitPolicyValue(stringValue, builder);
        foundAnyHeader = true;
        break;
      }
    }

    return foundAnyHeader;
  }

  /** Parses legacy rate limit headers for compatibility. */
  private static void parseLegacyHeaders(Map<?, ?> headers, RateLimitHeadersBuilder builder) {
    log.debug("IETF standard headers not found, trying legacy headers for compatibility");

    String[] limitHeaders = {
      "X-RateLimit-Limit",
      "x-rate-limit-limit",
      "X-Rate-Limit-Limit",
      "x-ratelimit-limit",
      "RateLimit-Limit",
      "ratelimit-limit",
      "Rate-Limit-Limit"
    };
    String[] remainingHeaders = {
      "X-RateLimit-Remaining",
      "x-rate-limit-remaining",
      "X-Rate-Limit-Remaining",
      "x-ratelimit-remaining",
      "RateLimit-Remaining",
      "ratelimit-remaining",
      "Rate-Limit-Remaining"
    };
    String[] resetHeaders = {
      "X-RateLimit-Reset",
      "x-rate-limit-reset",
      "X-Rate-Limit-Reset",
      "x-ratelimit-reset",
      "RateLimit-Reset",
      "ratelimit-reset",
      "Rate-Limit-Reset"
    };

    parseFirstAvailableHeader(headers, limitHeaders, builder::rateLimitLimit);
    parseFirstAvailableHeader(headers, remainingHeaders, builder::rateLimitRemaining);
    parseFirstAvailableHeader(headers, resetHeaders, builder::rateLimitReset);
  }

  /** Parses the first available header from a list of possible header names. */
  private static void parseFirstAvailableHeader(
      Map<?, ?> headers, String[] headerNames, Consumer<Long> setter) {
    // The first spelling that parses wins. An unparsable string is logged and the next spelling is
    // tried.
    for (String headerName : headerNames) {
      Object value = headers.get(headerName);
      if (value != null) {
        try {
          if (value instanceof Number) {
            setter.accept(((Number) value).longValue());
            log.debug("Parsed legacy header {}: {}", headerName, ((Number) value).longValue());
            return; // Found and parsed, exit
          }

          if (value instanceof String stringValue) {
            // Unlike Retry-After, zero and negative values are kept.
            Long parsedValue = Long.parseLong(stringValue.trim());
            setter.accept(parsedValue);
            log.debug("Parsed legacy header {}: {}", headerName, parsedValue);
            return; // Found and parsed, exit
          }
        } catch (NumberFormatException e) {
          log.debug("Failed to parse legacy header {}: {}", headerName, value, e);
        }
      }
    }
  }

  /** Parses RateLimit header value like "limit=100, remaining=50, reset=60". */
  private static void parseRateLimitValue(String value, RateLimitHeadersBuilder builder) {
    try {
      // Keys must be lowercase letters or underscores, values must be digits, and each pair must
      // be followed by a comma, a semicolon or the end. For example, "limit=100, remaining=50,
      // reset=60" sets all three fields, while "limit=100;w=60" sets only the limit. A repeated
      // key overwrites the earlier one.
      Matcher matcher = RATE_LIMIT_PATTERN.matcher(value.trim());

      while (matcher.find()) {
        String key = Objects.requireNonNull(matcher.group(1));
        String val = Objects.requireNonNull(matcher.group(2));

        switch (key) {
          case "limit":
            // Digits beyond the long range throw here. Pairs already parsed stay set, and the
            // remaining pairs are skipped.
            builder.rateLimitLimit(Long.parseLong(val));
            log.debug("Parsed IETF RateLimit limit: {}", val);
            break;
          case "remaining":
            builder.rateLimitRemaining(Long.parseLong(val));
            log.debug("Parsed IETF RateLimit remaining: {}", val);
            break;
          case "reset":
            builder.rateLimitReset(Long.parseLong(val));
            log.debug("Parsed IETF RateLimit reset: {}", val);
            break;
          default:
            log.debug("Unknown RateLimit key: {}", key);
        }
      }
    } catch (NumberFormatException e) {
      log.debug("Failed to parse RateLimit header: {}", value, e);
    }
  }

  /** Parses RateLimit-Policy header value like "100;w=3600". */
  private static void parseRateLimitPolicyValue(String value, RateLimitHeadersBuilder builder) {
    try {
      // Store the full policy string for reference
      builder.rateLimitPolicy(value.trim());

      // Try to extract quota and window information
      Matcher matcher = RATE_LIMIT_POLICY_PATTERN.matcher(value.trim());
      if (matcher.find()) {
        String quota = matcher.group(1);
        // This is null when the value has no ";w=" part.
        String window = matcher.group(2);
        log.debug("Parsed RateLimit-Policy: quota={}, window={}", quota, window);
      }
    } catch (NumberFormatException e) {
      log.debug("Failed to parse RateLimit-Policy header: {}", value, e);
    }
  }
}
