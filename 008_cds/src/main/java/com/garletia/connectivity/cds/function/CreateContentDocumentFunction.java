package com.garletia.connectivity.cds.function;

import com.garletia.connectivity.cds.model.ContentDocumentModel;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;
import com.garletia.connectivity.cds.utils.ServiceUtils;

import java.io.InputStream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionResult;
import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * Accepts a filename, optional description and a content stream, stores them through the
 * {@link ContentDocumentRepositoryInterface} service and returns the id of the created document.
 *
 * <p>
 * {@code fileName} must be a String, {@code description} may be {@code null}; {@code content}
 * must be a non-null {@link InputStream}.
 */
public class CreateContentDocumentFunction extends AbstractContentDocumentFunction {

    private static final String FUNCTION_NAME = "createContentDocument";

    public static CreateContentDocumentFunction getInstance() {
        return new CreateContentDocumentFunction();
    }

    @Override
    public JavaPlainBasedFunctionResult call(@Nullable Object @Nullable [] args, ServiceProvider serviceProvider) {
        // A null or empty args yields a null fileName. The instanceof check then throws, so args
        // is known to be non-null from here on.
        final var fileName = args != null && args.length > 0 ? args[0] : null;
        if (!(fileName instanceof String s)) {
            throw new IllegalArgumentException("Parameter 'fileName' must be a String");
        }
        // Reading args.length is safe here because the fileName check has already ruled out a null
        // array.
        final var description = args.length > 1 && args[1] != null ? args[1] : null;
        if (description != null && !(description instanceof String)) {
            throw new IllegalArgumentException("Parameter 'description' must be a String or null");
        }
        // A missing third argument becomes null and is rejected, so the repository never receives
        // a null content stream from this function.
        final var content = args.length > 2 ? args[2] : null;
        if (!(content instanceof InputStream is)) {
            throw new IllegalArgumentException("Parameter 'content' must be Binary/InputStream");
        }
        // The repository is looked up only after every argument passes. Bad input therefore fails
        // with IllegalArgumentException even when no repository is registered.
        return call(s, (String) description, is,
                ServiceUtils.lookupService(serviceProvider, ContentDocumentRepositoryInterface.class));
    }

    private JavaPlainBasedFunctionResult call(String fileName, @Nullable String description, InputStream contentStream,
                                              ContentDocumentRepositoryInterface service) {
        final var document = createContentDocumentModel(fileName, description);
        final var id = service.createContentDocument(document, contentStream);
        // The id is captured once, so every read of this result returns the same value.
        return () -> id;
    }

    /**
     * Build a {@link ContentDocumentModel} from {@code fileName} and {@code description}. The
     * title is {@code fileName} without its extension; the extension is taken after the last '.'
     * in {@code fileName}. When there is no '.', or it is the first or last character, the whole
     * name is the title and the extension is null. The third model field is left null.
     */
    static ContentDocumentModel createContentDocumentModel(String fileName, @Nullable String description) {
        final String title;
        final String fileExtension;
        final int pos = fileName.lastIndexOf('.');
        // Examples: "report.pdf" gives "report" and "pdf". "a.tar.gz" gives "a.tar" and "gz".
        // ".bashrc" and "notes." keep the whole name as title, with a null extension.
        if (pos > 0 && pos < fileName.length() - 1) {
            title = fileName.substring(0, pos);
            fileExtension = fileName.substring(pos + 1);
        } else {
            title = fileName;
            fileExtension = null;
        }
        return new ContentDocumentModel(title, description, null, fileExtension);
    }

    @Override
    public String functionName() {
        return FUNCTION_NAME;
    }
}
