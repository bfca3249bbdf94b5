/*
 * Stand-in for the DataWeave engine's seekable binary stream, the form a binary value (such as an HTTP response
 * body) takes when the engine hands it to Java. Written from the project's callers (005): backed by bytes in memory.
 */
package org.mule.weave.v2.core.io;

import java.io.ByteArrayInputStream;

public class SeekableStream extends ByteArrayInputStream {

    private SeekableStream(byte[] bytes) {
        super(bytes);
    }

    public static SeekableStream apply(byte[] bytes) {
        return new SeekableStream(bytes);
    }
}
