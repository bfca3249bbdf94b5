/*
 * Adds OAuth bearer-token handling to the default REST connection. Every request it builds gets an
 * Authorization header holding the current access token from the OAuth state. When a response is
 * handled as an error, a refresh check runs: either a configured boolean expression evaluated over
 * the response's payload and attributes or, without one, a test for an UNAUTHORIZED error. A
 * positive check completes the request's future with an AccessTokenExpiredException for the
 * resource owner; otherwise the parent's error handling runs.
 */
package com.garletia.connectivity.rest.commons.api.connection.oauth;

import com.garletia.connectivity.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.interception.model.RepeatableHttpResponse;
import com.garletia.connectivity.rest.commons.internal.streaming.DataWeaveBasedStreamingHelper;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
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
     * Source of the access token, read again at each request build.
     */
    private final OAuthState oauthState;
    private final String resourceOwnerId;
    /**
     * Optional expression; null means a refresh is wanted only on UNAUTHORIZED.
     */
    private final String refreshTokenCondition;

    public OAuthRestConnection(String baseUri, String configName, HttpClient httpClient,
                               HttpAuthentication httpAuthentication, MultiMap<String, String> defaultQueryParams,
                               MultiMap<String, String> defaultHeaders, OAuthState oauthState,
                               String resourceOwnerId, ExpressionLanguage expressionLanguage, String refreshTokenCondition) {
        super(baseUri, configName, httpClient, httpAuthentication, defaultQueryParams, defaultHeaders, expressionLanguage);
        this.refreshTokenCondition = refreshTokenCondition;
        // The owner id and OAuth state are required, while the refresh condition may be null.
        Preconditions.checkArgument(resourceOwnerId != null, "resourceOwnerId cannot be null");
        this.resourceOwnerId = resourceOwnerId;
        Preconditions.checkArgument(oauthState != null, "oauthState cannot be null");
        this.oauthState = oauthState;
    }

    @Override
    protected HttpRequest buildRequest(RestRequestBuilder requestBuilder) {
        // The token is read from the state at every build, so a token replaced in the state is
        // used by the next request without rebuilding the connection.
        requestBuilder.addHeader("Authorization", "Bearer " + oauthState.getAccessToken());
        return super.buildRequest(requestBuilder);
    }

    /**
     * Converts the response into a result through the parent's toResult. Its output is bound as
     * payload and its attributes as attributes, each typed with the result's media type, or ANY
     * when it has none.
     */
    private BindingContext buildContext(HttpResponse response, RestError error, MediaType mediaType) {
        Result<Object, HttpResponseAttributes> result = toResult(response, true, mediaType, null);
        BindingContext.Builder builder = BindingContext.builder()
                                                       .addBinding("payload", new TypedValue<>(result.getOutput(), DataType.builder()
                                                                                                                           .mediaType(result.getMediaType().orElse(MediaType.ANY))
                                                                                                                           .build()))
                                                       .addBinding("attributes", new TypedValue<>(result.getAttributes().orElse(null), DataType.builder()
                                                                                                                                  .mediaType(result.getAttributesMediaType().orElse(MediaType.ANY))
                                                                                                                                  .build()));
        return builder.build();
    }

    public Optional<String> getRefreshTokenCondition() {
        return Optional.ofNullable(refreshTokenCondition);
    }

    /**
     * Fails with a MuleRuntimeException when the parent connection was built without an expression
     * language, since a refresh condition cannot be evaluated without one.
     */
    private ExpressionLanguage requireExpressionLanguage() {
        return getExpressionLanguage().orElseThrow(() -> new MuleRuntimeException(I18nMessageFactory.createStaticMessage("No expression language support to execute OAuth2 RefreshTokenCondition expression.")));
    }

    private boolean needsRefresh(HttpResponse response, RestError error, MediaType defaultMediaType) {
        String refreshTokenCondition = getRefreshTokenCondition().orElse(null);
        // Example: with no condition, an UNAUTHORIZED error gives true and any other error gives
        // false. With a condition, such as one testing the attributes' status code, its boolean
        // result alone decides, even for UNAUTHORIZED.
        if(refreshTokenCondition != null) {
            try {
                return (Boolean) requireExpressionLanguage().evaluate(refreshTokenCondition, DataType.BOOLEAN, buildContext(response, error, defaultMediaType)).getValue();
            } catch (ExpressionExecutionException | ExpressionRuntimeException e) {
                throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Failed to execute defined OAuth2 RefreshTokenCondition expression."), e);
            }
        } else {
            return error == RestError.UNAUTHORIZED;
        }
    }

    @Override
    protected void handleResponseError(HttpResponse response, MediaType defaultMediaType,
                                       CompletableFuture<Result<InputStream, HttpResponseAttributes>> future,
                                       StreamingHelper streamingHelper, RestError error) {
        // A condition reads the body before the error does: both read it from a repeatable response.
        HttpResponse readTwice = getRefreshTokenCondition().isPresent()
            ? RepeatableHttpResponse.newRepeatableHttpResponse(response, new DataWeaveBasedStreamingHelper(requireExpressionLanguage()))
            : response;
        if (needsRefresh(readTwice, error, defaultMediaType)) {
            // The future fails with the expired-token exception carrying the resource owner id,
            // instead of with the error the parent would produce.
            future.completeExceptionally(new AccessTokenExpiredException(resourceOwnerId));
        } else {
            super.handleResponseError(readTwice, defaultMediaType, future, streamingHelper, error);
        }
    }
}
