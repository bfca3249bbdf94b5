/*
 * A connection that authenticates with OAuth and flags expired tokens. Each request is sent with a
 * bearer Authorization header taken from the OAuthState. When the parent reports an error
 * response, the connection decides whether the token needs refreshing. If a refresh condition
 * expression is configured, it is evaluated with the response bound as payload and attributes;
 * otherwise only RestError.UNAUTHORIZED counts. A token needing refresh completes the future with
 * AccessTokenExpiredException for the resource owner, and any other error goes to the parent's
 * handling.
 */
package com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection.oauth;

import static java.util.Optional.ofNullable;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.chainedoneconnector.rest.commons.api.error.RestError;
import com.garletia.connectivity.chainedoneconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.connectivity.oauth.OAuthState;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public class OAuthRestConnection extends DefaultRestConnection {

  /**
   * Read on every buildRequest call; the access token is fetched per request, not stored in this
   * class.
   */
  private final OAuthState oauthState;
  /**
   * Passed to AccessTokenExpiredException so the expired token can be tied to its owner.
   */
  private final String resourceOwnerId;
  /**
   * May be null, in which case needsRefresh falls back to the UNAUTHORIZED check.
   */
  private final String refreshTokenCondition;

  public OAuthRestConnection(String baseUri, String configName, HttpClient client,
                             HttpAuthentication httpAuthentication, MultiMap<String, String> defaultQueryParameters,
                             MultiMap<String, String> defaultHeaders, OAuthState oauthState,
                             String resourceOwnerId, ExpressionLanguage expressionLanguage,
                             String refreshTokenCondition) {
    super(baseUri, configName, client, httpAuthentication, defaultQueryParameters, defaultHeaders, expressionLanguage);
    // Unlike the two fields below, the condition is not null-checked because it is optional.
    this.refreshTokenCondition = refreshTokenCondition;
    Preconditions.checkArgument(resourceOwnerId != null, "resourceOwnerId cannot be null");
    this.resourceOwnerId = resourceOwnerId;
    Preconditions.checkArgument(oauthState != null, "oauthState cannot be null");
    this.oauthState = oauthState;
  }

  @Override
  protected HttpRequest buildRequest(RestRequestBuilder requestBuilder) {
    // The header is put on the caller's builder before the parent builds the request, so every
    // request built here carries the current token.
    requestBuilder.addHeader("Authorization", "Bearer " + oauthState.getAccessToken());
    return super.buildRequest(requestBuilder);
  }

  private BindingContext buildContext(HttpResponse response, RestError error, MediaType defaultResponseMediaType) {
    // Converts the raw response with a null StreamingHelper. Payload and attributes get their
    // media types when known, or MediaType.ANY otherwise. For example, a response with no media
    // type gets a payload typed as ANY.
    Result<Object, HttpResponseAttributes> result = toResult(response, true, defaultResponseMediaType, null);
    BindingContext.Builder builder = BindingContext.builder()
        .addBinding("payload", new TypedValue(result.getOutput(), DataType.builder()
            .mediaType(result.getMediaType().orElse(MediaType.ANY)).build()))
        .addBinding("attributes", new TypedValue(result.getAttributes(), DataType.builder()
            .mediaType(result.getAttributesMediaType().orElse(MediaType.ANY)).build()));
    return builder.build();
  }

  public Optional<String> getRefreshTokenCondition() {
    return ofNullable(refreshTokenCondition);
  }

  /**
   * Only reached when a condition is set, so a connection without one never needs expression
   * language support.
   */
  private ExpressionLanguage requireExpressionLanguage() {
    return getExpressionLanguage()
        .orElseThrow(() -> new MuleRuntimeException(createStaticMessage("No expression language support to execute OAuth2 RefreshTokenCondition expression.")));
  }

  /**
   * With a condition set, its boolean result alone decides, replacing the UNAUTHORIZED check
   * rather than adding to it. Without one, an UNAUTHORIZED error returns true and any other
   * RestError returns false.
   */
  private boolean needsRefresh(HttpResponse response, RestError error, MediaType defaultResponseMediaType) {
    String refreshTokenCondition = getRefreshTokenCondition().orElse(null);
    if (refreshTokenCondition != null) {
      try {
        return (boolean) requireExpressionLanguage()
            .evaluate(refreshTokenCondition, DataType.BOOLEAN, buildContext(response, error, defaultResponseMediaType))
            .getValue();
      } catch (ExpressionExecutionException | ExpressionRuntimeException e) {
        // Evaluation failures are rethrown rather than treated as "no refresh", so a broken
        // condition surfaces instead of hiding the original error.
        throw new MuleRuntimeException(createStaticMessage("Failed to execute defined OAuth2 RefreshTokenCondition expression."), e);
      }
    }
    return error == RestError.UNAUTHORIZED;

  }

  @Override
  protected void handleResponseError(HttpResponse response, MediaType defaultResponseMediaType,
                                   CompletableFuture<Result<InputStream, HttpResponseAttributes>> future,
                                   StreamingHelper streamingHelper, RestError error) {
    if (needsRefresh(response, error, defaultResponseMediaType)) {
      // AccessTokenExpiredException is the Mule SDK exception type for an expired access token.
      // The future is completed with it instead of being passed to the parent's error handling.
      future.completeExceptionally(new AccessTokenExpiredException(resourceOwnerId));
    } else {
      super.handleResponseError(response, defaultResponseMediaType, future, streamingHelper, error);
    }
  }
}
