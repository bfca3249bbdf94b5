/*
 * Wraps an HTTP client response so that a callback receives a copy of the full body once the
 * caller has read the stream to its end. Every accessor except getBody hands back the wrapped
 * response's value unchanged. getBody returns a filtering stream that records each byte as it is
 * read and passes the accumulated array to the consumer on the first end-of-stream result. Nothing
 * is buffered or delivered until the caller reads, so the consumer runs on the reading thread.
 */
package com.garletia.connectivity.flow.run;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.mule.weave.v2.module.http.service.HttpClientHeaders;
import org.mule.weave.v2.module.http.service.HttpClientResponse;
import org.mule.weave.v2.module.http.service.metadata.ObjectMetadataValue;

public class InterceptedHttpClientResponse implements HttpClientResponse {

    /**
     * The response whose status, headers, metadata and cookies are returned as they are; only its
     * body stream is wrapped.
     */
    private final HttpClientResponse original;
    /**
     * Receives the complete body copy at most once for each stream that getBody returns, since
     * each call builds a new wrapper with its own flag.
     */
    private final Consumer<byte[]> bodyReceived;

    public InterceptedHttpClientResponse(HttpClientResponse original, Consumer<byte[]> bodyReceived) {
        this.original = original;
        this.bodyReceived = bodyReceived;
    }

    @Override
    public int getStatus() {
        return original.getStatus();
    }

    @Override
    public Optional<String> getStatusText() {
        return original.getStatusText();
    }

    @Override
    public HttpClientHeaders getHeaders() {
        return original.getHeaders();
    }

    @Override
    public Optional<String> getContentType() {
        return original.getContentType();

    }

    @Override
    public Optional<InputStream> getBody() {
        // Bytes are copied as they pass through. The consumer fires only when a read returns -1. A
        // caller that stops early or closes first never triggers it, and later reads at end of
        // stream do not fire it again.
        return original.getBody().map(stream -> new FilterInputStream(stream) {

            // Grows with every byte read, so the whole body is kept in memory for as long as the
            // wrapper stream is referenced.
            private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Set before the consumer runs, so repeated end-of-stream reads deliver nothing
            // further.
            private boolean delivered;

            @Override
            public int read() throws IOException {
                int ch = super.read();
                if (ch == -1) {
                    if (!delivered) {
                        delivered = true;
                        bodyReceived.accept(bos.toByteArray());
                    }
                } else
                    bos.write(ch);
                return ch;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Only the n bytes actually read are copied, starting at off; for example, a read
                // into b at off 10 that returns 40 stores b[10] through b[49].
                int n = super.read(b, off, len);
                if (n == -1) {
                    if (!delivered) {
                        delivered = true;
                        bodyReceived.accept(bos.toByteArray());
                    }
                } else
                    bos.write(b, off, n);
                return n;
            }
        });
    }

    @Override
    public Optional<ObjectMetadataValue> getMetadata() {
        return original.getMetadata();
    }

    @Override
    public Optional<String> getLocation() {
        return original.getLocation();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return original.getCookies();
    }
}
