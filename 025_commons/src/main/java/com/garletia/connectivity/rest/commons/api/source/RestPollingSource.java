/*
 * Drives each poll of a REST endpoint. It reads the stored watermark through the strategy and
 * sends the request the subclass builds for that watermark. It then reads the whole response body
 * into a string, lets the strategy split it into items, and hands each item to the poll context.
 * The connection and the strategy are both set in doStart, so poll depends on start having run.
 * Each item's result, watermark and identity are filled in by a consumer passed to
 * pollContext.accept.
 */
package com.garletia.connectivity.rest.commons.api.source;

import com.garletia.connectivity.rest.commons.api.config.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseResult;
import com.garletia.connectivity.rest.commons.internal.http.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.MediaTypeUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.util.StringUtils;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the regular {@link PollingSource} to use with Rest source implementation.
 * <p>
 * It allows to configure:
 * <ul>
 *     <li>The request parameters need to fetch Watermark value and the items</li>
 *     <li>How items are identified and watermark values extracted from each single item</li>
 *     <li>How items are extracted from the response received from the endpoint</li>
 * </ul>
 *
 * @param <C> the generic type of the Rest Connections being used
 */
public abstract class RestPollingSource<C extends RestConnection, S extends Serializable, A> extends PollingSource<InputStream, A> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestPollingSource.class);

    @Connection
    protected ConnectionProvider<C> connectionProvider;

    @Inject
    private ExpressionLanguage expressionLanguage;

    /**
     * Opened in doStart and released in doStop; every poll sends through this one connection.
     */
    protected C connection;

    @Config
    protected RestConfiguration config;

    /**
     * Obtained once from the subclass in doStart and reused for every poll.
     */
    protected RestPollingSourceStrategy<S, A> restPollingSourceStrategy;

    protected ExpressionLanguage getExpressionLanguage() {
        return expressionLanguage;
    }

    protected abstract RestPollingSourceStrategy<S, A> getRestPollingSourceStrategy() throws MuleException;

    /**
     * Fallback passed to MediaTypeUtils when resolving which media type to assume for responses;
     * subclasses may override it.
     */
    protected MediaType getDefaultResponseMediaType() {
        return MediaType.APPLICATION_JSON;
    }

    @Override
    protected void doStart() throws MuleException {
        // Connecting first means the connection field is already set when
        // getRestPollingSourceStrategy runs.
        connection = connectionProvider.connect();
        restPollingSourceStrategy = getRestPollingSourceStrategy();
    }


    @Override
    protected void doStop() {
        connectionProvider.disconnect(connection);
    }

    /**
     * Wraps any send failure in MuleRuntimeException, naming the source class. Only an expired
     * access token is also reported to the poll context as a ConnectionException before the
     * rethrow.
     */
    private HttpResponseResult send(HttpRequest httpRequest, PollContext<InputStream, A> pollContext, MediaType defaultMediaType) {
        String triggerIdentifier = getClass().getSimpleName();
        try {
            return connection.send(httpRequest, defaultMediaType);
        } catch (AccessTokenExpiredException e) {
            pollContext.onConnectionException(new ConnectionException(e));
            throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage(String.format("Exception found while executing poll: '%s'. Access token expiration. '%s'", triggerIdentifier, e.getMessage())), e);
        } catch (Exception e) {
            throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage(String.format("Exception found while executing poll: '%s'. '%s'", triggerIdentifier, e.getMessage())), e);
        }
    }

    @Override
    public void poll(PollContext<InputStream, A> pollContext) {

        // Read once per poll; this same value feeds the request, item extraction and every item's
        // watermark and identity.
        Optional<S> lastWatermark = restPollingSourceStrategy.getLastWatermark().apply(pollContext);

        // Execute a HTTP request
        HttpResponseResult result = send(getRequest(lastWatermark), pollContext, MediaTypeUtils.resolveDefaultResponseMediaType(config, getDefaultResponseMediaType()));

        // The body is fully read into a string and the stream closed, so expressions can be
        // evaluated against it repeatedly.
        TypedValue<String> rawPage = RestUtils.consumeStringAndClose(result.getEntityContent(), result.getMediaType(), result.getCharset());
        // There may be not results on this trip
        if (!StringUtils.isBlank(rawPage.getValue())) {
            HttpResponseAttributes httpResponseAttributes = result.getHttpResponseAttributes();
            List<TypedValue<String>> items = restPollingSourceStrategy.extractItems(lastWatermark, rawPage, httpResponseAttributes.getStatusCode(),
                    httpResponseAttributes.getReasonPhrase(), httpResponseAttributes.getHeaders());
            // A null list fails the poll with IllegalArgumentException, whereas an empty list
            // simply accepts nothing.
            if (Objects.isNull(items)) {
                throw new IllegalArgumentException("Extracted items must not be null. An empty list must be returned instead of null.");
            }
            // Attributes are computed per item, but from the status, reason phrase and headers of
            // this single response.
            for (TypedValue<String> item : items) {
                // set item by using the method specified in the pollContext. Mule runtime will do the rest!
                pollContext.accept(getPollItemConsumer(lastWatermark, rawPage, item, restPollingSourceStrategy.getItemAttributes(httpResponseAttributes.getStatusCode(),
                        httpResponseAttributes.getReasonPhrase(), httpResponseAttributes.getHeaders(), item)));
            }
        }

    }

    private Consumer<PollContext.PollItem<InputStream, A>> getPollItemConsumer(Optional<S> lastWatermark, TypedValue<String> fullResponse, TypedValue<String> item, A itemAttributes) {
        // Runs when the runtime accepts the item. The body is re-encoded with the item's media type
        // charset, or the platform default charset when none is declared.
        return pollItem -> {
            Result<InputStream, A> itemResult = Result.<InputStream, A>builder()
                    .output(new ByteArrayInputStream(item.getValue().getBytes(
                            item.getDataType().getMediaType().getCharset().orElse(Charset.defaultCharset()))))
                    .mediaType(item.getDataType().getMediaType())
                    .attributes(itemAttributes)
                    .build();
            pollItem.setResult(itemResult);
            // Watermark and identity use the full response and the watermark read at the start of
            // this poll, not one updated by earlier items.
            pollItem.setWatermark(restPollingSourceStrategy.getItemWatermark(lastWatermark, fullResponse, item));
            pollItem.setId(restPollingSourceStrategy.getItemIdentity(lastWatermark, fullResponse, item));
        };
    }

    @Override
    public void onRejectedItem(Result<InputStream, A> result, SourceCallbackContext callbackContext) {
        // Only the output stream is released; for items built in this class it is a
        // ByteArrayInputStream.
        if (result.getOutput() != null) {
            RestUtils.closeStream(result.getOutput());
        }
        LOGGER.debug("Item Rejected");
    }

    /**
     * Called once per poll with the watermark read from the poll context, which is empty when none
     * is stored.
     */
    protected abstract HttpRequest getRequest(Optional<S> lastWatermark);

}
