/*
 * Immutable, serializable value holding a document's required title and optional description, size
 * and file extension; Jackson builds it through the annotated constructor, and equality uses all
 * four fields.
 */
package com.garletia.connectivity.cds.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Represents a content document.
 * Holds the document's title and optional description, size and file extension.
 */
public class ContentDocumentModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final @Nullable String description;
    private final @Nullable Long size;
    private final @Nullable String fileExtension;

    /**
     * Jackson binds JSON properties to these parameters by name, so an absent or null title
     * reaches requireNonNull and throws NullPointerException; no instance holds a null title.
     */
    @JsonCreator
    public ContentDocumentModel(
            @JsonProperty("title") String title,
            @JsonProperty("description") @Nullable String description,
            @JsonProperty("size") @Nullable Long size,
            @JsonProperty("fileExtension") @Nullable String fileExtension) {
        this.title = Objects.requireNonNull(title);
        this.description = description;
        this.size = size;
        this.fileExtension = fileExtension;
    }

    /**
     * For callers without size or extension; both stay null.
     */
    public ContentDocumentModel(String title, @Nullable String description) {
        this(title, description, null, null);
    }

    public String getTitle() {
        return title;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public @Nullable Long getSize() {
        return size;
    }

    public @Nullable String getFileExtension() {
        return fileExtension;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requiring the exact class rather than instanceof keeps equals symmetric when a subclass
        // instance is compared.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ContentDocumentModel that = (ContentDocumentModel) obj;
        return Objects.equals(title, that.title) &&
               Objects.equals(description, that.description) &&
               Objects.equals(size, that.size) &&
               Objects.equals(fileExtension, that.fileExtension);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances share a hash; null
        // fields are accepted.
        return Objects.hash(title, description, size, fileExtension);
    }

    @Override
    public String toString() {
        // A null optional field prints as the text null, for example description='null'.
        return "ContentDocumentModel{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", size=" + size +
                ", fileExtension='" + fileExtension + '\'' +
                '}';
    }
}
