package com.garletia.connectivity.cds.function;

import com.garletia.connectivity.cds.model.ContentDocumentModel;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;
import com.garletia.connectivity.cds.utils.ServiceUtils;

import java.util.HashMap;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionResult;
import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * Looks up an existing ContentDocument by its id and returns a map shaped like
 *
 * <pre>{@code
 * {
 *     fileName:    String,
 *     description: String,   // optional — only present when the document carries a description
 *     size:        Number,   // optional — only present when the document carries a size
 *     content:     Binary
 * }
 * }</pre>
 *
 * <p>
 * {@code id} is required; {@code offset} and {@code length} are both optional and apply
 * to the Binary slice: when {@code offset} is omitted {@code content} exposes the full file, when
 * both are present {@code content} exposes bytes {@code [offset, offset+length)}. Providing
 * {@code offset} without {@code length} is rejected up front, as are negative values.
 *
 * <p>
 * {@code fileName} reconstructs the original file name from the stored Content
 * Document fields: {@code title} + ( "." + {@code fileExtension} ). When {@code
 * fileExtension} is null, or equals the extension already present at the end of
 * {@code title}, the title alone is used.
 */
public class GetContentDocumentFunction extends AbstractContentDocumentFunction {

    private static final String FUNCTION_NAME = "getContentDocument";

    public static GetContentDocumentFunction getInstance() {
        return new GetContentDocumentFunction();
    }

    @Override
    public JavaPlainBasedFunctionResult call(@Nullable Object @Nullable [] args, ServiceProvider serviceProvider) {
        if (args == null || args.length == 0 || args[0] == null) {
            throw new IllegalArgumentException("Parameter 'id' (String) is required");
        }
        // Any non-null value is accepted as the id and converted with toString().
        final var id = args[0].toString();
        // A non-Number offset or length throws ClassCastException. longValue() truncates
        // fractions, so 2.9 becomes 2.
        final Long offset = args.length > 1 && args[1] != null ? ((Number) args[1]).longValue() : null;
        final Long length = args.length > 2 && args[2] != null ? ((Number) args[2]).longValue() : null;
        // Length and sign are checked only when offset is given. A length without an offset is
        // ignored, and the full content is returned.
        if (offset != null) {
            if (length == null) {
                throw new IllegalArgumentException("Parameter 'length' (Number) is required when 'offset' is provided");
            }
            if (offset < 0) {
                throw new IllegalArgumentException("Parameter 'offset' must be non-negative, got: " + offset);
            }
            if (length < 0) {
                throw new IllegalArgumentException("Parameter 'length' must be non-negative, got: " + length);
            }
        }
        // The lookup runs after argument validation, so malformed arguments are reported even
        // without a registered repository.
        final var service = ServiceUtils.lookupService(serviceProvider, ContentDocumentRepositoryInterface.class);
        final var document = service.findById(id);
        if (document == null) {
            throw new IllegalArgumentException("Document not found: " + id);
        }

        // Absent description or size leaves the key out entirely rather than mapping it to null.
        final var map = new HashMap<String, Object>();
        map.put("fileName", computeFileName(document));
        if (document.getDescription() != null) {
            map.put("description", document.getDescription());
        }
        if (document.getSize() != null) {
            map.put("size", document.getSize());
        }
        if (offset != null && length != null) {
            map.put("content", service.openContentStream(id, offset, length));
        } else {
            map.put("content", service.openContentStream(id));
        }
        // The map is captured once, so repeated reads of the result see the same map and the same
        // opened stream.
        return () -> map;
    }

    /**
     * The title is re-split with the create rule, and the stored extension is appended only when
     * the title does not already end in it, ignoring case. Title "report" with "pdf" gives
     * "report.pdf". Title "report.PDF" with "pdf" stays "report.PDF".
     */
    static String computeFileName(ContentDocumentModel document) {
        final var fileExtension = document.getFileExtension();
        if (fileExtension != null) {
            // Only the re-derived extension of this model is used. The description passed here
            // does not affect the result.
            final var c = CreateContentDocumentFunction.createContentDocumentModel(document.getTitle(), document.getDescription());
            if (fileExtension.equalsIgnoreCase(c.getFileExtension())) {
                return document.getTitle();
            } else {
                return document.getTitle() + '.' + document.getFileExtension();
            }
        }
        return document.getTitle();
    }

    @Override
    public String functionName() {
        return FUNCTION_NAME;
    }
}
