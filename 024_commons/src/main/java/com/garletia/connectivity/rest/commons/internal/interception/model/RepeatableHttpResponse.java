package com.garletia.connectivity.rest.commons.internal.interception.model;

import com.garletia.connectivity.rest.commons.api.streaming.StreamingHelper;

import java.util.Collection;
import java.util.Objects;

import org.mule.api.annotation.NoExtend;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Wraps an {@link HttpResponse} to avoid use {@link java.io.InputStream} as entity content and replace it with a repeatable entity.
 * <p>
 * It handles a {@link HttpEntity} as a {@link HttpEntityCursorStreamProviderBased} whose content is resolved
 * from the original entity through the {@link StreamingHelper}.
 */
@NoExtend
public class RepeatableHttpResponse implements HttpResponse {

    private HttpResponse response;

    /**
     * Package-private; newRepeatableHttpResponse is the entry point that guarantees a
     * cursor-backed entity.
     */
    RepeatableHttpResponse(HttpResponse response) {
        Objects.requireNonNull(response, "response cannot be null.");
        this.response = response;
    }

    /**
     * Creates a new {@link RepeatableHttpResponse}.
     *
     * @param response        the original {@link HttpResponse}.
     * @param streamingHelper a streaming helper.
     * @return a {@link RepeatableHttpResponse}.
     */
    public static RepeatableHttpResponse newRepeatableHttpResponse(HttpResponse response, StreamingHelper streamingHelper) {
        // A response that is already wrapped is returned as it is, so wrapping twice never
        // resolves the content again.
        if (response instanceof RepeatableHttpResponse) {
            return (RepeatableHttpResponse) response;
        }
        // The copy keeps the status, reason phrase and headers and swaps only the entity.
        // Responses built here therefore always hold a HttpEntityCursorStreamProviderBased.
        return new RepeatableHttpResponse(
                HttpResponse.builder()
                        .statusCode(response.getStatusCode())
                        .reasonPhrase(response.getReasonPhrase())
                        .headers(response.getHeaders())
                        .entity(toRepeatableStreamingHttpEntity(response, streamingHelper))
                        .build());
    }

    private static HttpEntity toRepeatableStreamingHttpEntity(HttpResponse response, StreamingHelper streamingHelper) {
        HttpEntity entity = response.getEntity();
        // An existing cursor-backed entity is reused only while its provider is still open.
        // Otherwise it falls through and is resolved again like any other entity.
        if (entity instanceof HttpEntityCursorStreamProviderBased) {
            if (!((HttpEntityCursorStreamProviderBased) entity).getCursorStreamProvider().isClosed()) {
                return entity;
            }
        }
        // The declared byte length is carried over unchanged.
        CursorStreamProvider payload = streamingHelper.resolveCursorStreamProvider(entity.getContent());
        return new HttpEntityCursorStreamProviderBased(payload, entity.getBytesLength());
    }

    /**
     * Closes the current {@link RepeatableHttpResponse} and clean up the resources.
     */
    public void close() {
        ((HttpEntityCursorStreamProviderBased) getEntity()).close();
    }

    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @Override
    public String getReasonPhrase() {
        return response.getReasonPhrase();
    }

    @Override
    public HttpEntity getEntity() {
        // Returns the wrapped entity, which the factory makes repeatable.
        return response.getEntity();
    }

    @Override
    public Collection<String> getHeaderNames() {
        return response.getHeaderNames();
    }

    @Override
    public boolean containsHeader(String headerName) {
        return response.containsHeader(headerName);
    }

    @Override
    public String getHeaderValue(String headerName) {
        return response.getHeaderValue(headerName);
    }

    @Override
    @Deprecated
    public String getHeaderValueIgnoreCase(String headerName) {
        return response.getHeaderValueIgnoreCase(headerName);
    }

    @Override
    public Collection<String> getHeaderValues(String headerName) {
        return response.getHeaderValues(headerName);
    }

    @Override
    @Deprecated
    public Collection<String> getHeaderValuesIgnoreCase(String headerName) {
        return response.getHeaderValuesIgnoreCase(headerName);
    }

    @Override
    public MultiMap<String, String> getHeaders() {
        return response.getHeaders();
    }

    /**
     * @return a {@link HttpEntityCursorStreamProviderBased} from the response.
     */
    public HttpEntityCursorStreamProviderBased getRepeatableEntity() {
        // The cast holds for responses from newRepeatableHttpResponse. Built directly around
        // another entity type, it throws ClassCastException.
        return (HttpEntityCursorStreamProviderBased) getEntity();
    }

}
