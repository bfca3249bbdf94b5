/*
 * Looks up the callbacks for a CustomHandler: a pre-operation handler taking connection and
 * operation parameter maps, and an error handler taking the operation parameters. Only
 * IMPERSONATION is mapped in both tables, so any other or null handler yields an empty Optional.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import com.garletia.connectivity.datacloud.api.model.CustomHandler;
import com.garletia.connectivity.datacloud.internal.auth.AuthException;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

public class CustomHandlerMapper {

  private static final Map<CustomHandler, BiConsumer<Map<String, Object>, Map<String, Object>>>
      CUSTOM_HANDLER_MAP =
          Map.of(
              CustomHandler.IMPERSONATION,
              (connection, params) -> {
                try {
                  CustomHandlers.impersonateAsUser(connection, params);
                } catch (AuthException e) {
                  // BiConsumer cannot throw checked exceptions, so the AuthException reaches
                  // callers as the cause of a RuntimeException.
                  throw new RuntimeException(e);
                }
              });

  private static final Map<CustomHandler, Consumer<Map<String, Object>>>
      CUSTOM_ERROR_HANDLER_MAP =
          Map.of(
              CustomHandler.IMPERSONATION, CustomHandlers::handleImpersonationAuthenticationError);

  public static Optional<BiConsumer<Map<String, Object>, Map<String, Object>>> getHandlerFunction(
      @Nullable CustomHandler handler) {
    // The null guard is required because get on a Map.of map throws NullPointerException for a
    // null key.
    return handler == null
        ? Optional.empty()
        : Optional.ofNullable(CUSTOM_HANDLER_MAP.get(handler));
  }

  public static Optional<Consumer<Map<String, Object>>> getErrorHandlerFunction(
      @Nullable CustomHandler handler) {
    return handler == null
        ? Optional.empty()
        : Optional.ofNullable(CUSTOM_ERROR_HANDLER_MAP.get(handler));
  }

  private CustomHandlerMapper() throws IllegalAccessException {
    throw new IllegalAccessException("Utility class cannot be instantiated");
  }
}
