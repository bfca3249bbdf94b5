package com.garletia.connectivity.cds.repository;

import com.garletia.connectivity.cds.model.ContentDocumentModel;

import java.io.InputStream;

import org.jspecify.annotations.Nullable;

/**
 * Storage contract for content documents used by the content document functions.
 */
public interface ContentDocumentRepositoryInterface {

    /**
     * Stores the document metadata together with its content. Returns the id of the
     * created document.
     */
    String createContentDocument(ContentDocumentModel document,
                                 @Nullable InputStream content);

    /**
     * Returns the {@link ContentDocumentModel} with the given id, or {@code null} if there is none.
     */
    @Nullable ContentDocumentModel findById(String id);

    /**
     * Open a readable stream over the document's full content.
     */
    InputStream openContentStream(String id);

    /**
     * Same as {@link #openContentStream(String)} but the returned stream presents only
     * {@code [offset, offset + length)} to the caller. Used by the Mule
     * function {@code getContentDocument(id, offset, length)}.
     */
    InputStream openContentStream(String id, long offset, long length);

    /**
     * Optional: releases resources held by the repository.
     *
     * @throws UnsupportedOperationException by default
     */
    default void cleanup() {

        // Implementations without resources inherit this throwing default. A caller must either
        // know the repository overrides cleanup() or handle UnsupportedOperationException.
        throw new UnsupportedOperationException();

    }

}
