/*
 * Unchecked exception for storage failures, carrying a message and optionally the underlying
 * cause, so callers need not declare it.
 */
package com.garletia.connectivity.cds.repository;

public class ContentDocumentStorageException extends RuntimeException {
    public ContentDocumentStorageException(String message) {
        super(message);
    }

    public ContentDocumentStorageException(String message, Throwable cause) {
        super(message, cause);
    }

}
