/*
 * Wraps a CursorStreamProvider as an HTTP entity so the body can be read again and again: each
 * read opens its own cursor over the same buffered content. getContent hands the caller a new
 * cursor that the caller must close. getBytes opens a cursor, drains it and closes it itself. The
 * length is fixed at construction and returned unchanged by both length getters. close shuts the
 * provider and then releases its resources.
 */
package com.garletia.connectivity.rest.commons.internal.interception.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.IOUtils;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.entity.multipart.HttpPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link HttpEntity} backed by a {@link CursorStreamProvider}, so its content can be
 * read more than once.
 */
public class HttpEntityCursorStreamProviderBased implements HttpEntity {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpEntityCursorStreamProviderBased.class);

    private CursorStreamProvider cursorStreamProvider;
    private OptionalLong contentLength;

    /**
     * Both arguments are required; an unknown length must be passed as OptionalLong.empty(), never
     * null.
     */
    public HttpEntityCursorStreamProviderBased(CursorStreamProvider cursorStreamProvider, OptionalLong contentLength) {
        Objects.requireNonNull(cursorStreamProvider, "cursorStreamProvider cannot be null.");
        Objects.requireNonNull(contentLength, "contentLength cannot be null.");
        this.cursorStreamProvider = cursorStreamProvider;
        this.contentLength = contentLength;
    }

    /**
     * @return {@link CursorStreamProvider} with HTTP body content.
     */
    public CursorStreamProvider getCursorStreamProvider() {
        return cursorStreamProvider;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public boolean isComposed() {
        return false;
    }

    @Override
    public InputStream getContent() {
        // A new cursor is opened on every call, so repeated calls each start at the beginning of
        // the body.
        return cursorStreamProvider.openCursor();
    }

    @Override
    public byte[] getBytes() throws IOException {
        // The try-with-resources closes only this cursor, leaving the provider open for later
        // reads.
        try (InputStream cursor = cursorStreamProvider.openCursor()) {
            return IOUtils.toByteArray(cursor);
        }
    }

    @Override
    public Collection<HttpPart> getParts() {
        return Collections.emptyList();
    }

    @Override
    public Optional<Long> getLength() {
        // Converts the primitive optional, e.g. OptionalLong.of(42) becomes Optional.of(42L) and
        // an empty value stays empty.
        return contentLength.isPresent() ? Optional.of(contentLength.getAsLong()) : Optional.empty();
    }

    @Override
    public OptionalLong getBytesLength() {
        return contentLength;
    }

    /**
     * Closes and release the cursor provider content.
     */
    public void close() {
        // Each step has its own try, so an exception from close is logged and releaseResources
        // still runs; neither failure reaches the caller.
        try {
            cursorStreamProvider.close();
        } catch (Exception e) {
            LOGGER.error("Error closing cursor provider", e);
        }
        try {
            cursorStreamProvider.releaseResources();
        } catch (Exception e) {
            LOGGER.error("Error releasing cursor provider resources", e);
        }
    }
}
