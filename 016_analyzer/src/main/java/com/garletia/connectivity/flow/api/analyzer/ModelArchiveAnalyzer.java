package com.garletia.connectivity.flow.api.analyzer;

import com.garletia.connectivity.flow.api.analyzer.element.ConnectorModelElement;
import com.garletia.connectivity.flow.api.analyzer.element.ModelElement;
import com.garletia.connectivity.flow.run.IncompleteConnectorException;
import com.garletia.connectivity.flow.run.LoadedConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.revapi.API;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;
import org.revapi.base.BaseArchiveAnalyzer;
import org.revapi.base.BaseElementForest;

/**
 * Builds the element forest for one API by loading its archives as a connector. Only one root, the
 * connector, is produced.
 */
class ModelArchiveAnalyzer extends BaseArchiveAnalyzer<BaseElementForest<ModelElement>, ModelElement> {

    ModelArchiveAnalyzer(ApiAnalyzer<ModelElement> analyzer, API api) {
        super(analyzer, api);
    }

    @Override
    protected BaseElementForest<ModelElement> newElementForest() {
        return new BaseElementForest<>(getApi());
    }

    @Override
    protected Stream<ModelElement> discoverRoots(@Nullable Object context) {

        // Map to help identify elements
        final IdentityHashMap<URL, Archive> sources = new IdentityHashMap<>();

        // Copy each archive to a temporary file so the connector can be loaded from it
        for (Archive archive : getApi().getArchives()) {
            // Keys in the identity map are compared by reference, not with URL.equals. The lookup
            // below only finds an archive if getMainJar returns one of these same URL instances.
            try {

                // The whole archive is held in memory before it is written to the temporary file.
                byte[] bytes;
                try (InputStream archiveStream = archive.openStream()) {
                    bytes = archiveStream.readAllBytes();
                }

                Path tempFile  = createTemporaryFileSecurely();
                try (OutputStream out = Files.newOutputStream(tempFile)) {
                    new ByteArrayInputStream(bytes).transferTo(out);
                }
                // Maps each temporary file back to its archive, so the main jar can be traced to
                // the archive it came from.
                sources.put(tempFile.toUri().toURL(), archive);

            } catch (IOException e) {
                // The first archive that fails aborts the discovery. Temporary files already
                // written stay until the JVM exits.
                throw new UncheckedIOException(e);
            }
        }

        // try loading the connector components and analyze it
        try {
            // The element is built inside the try block, because the loaded connector is closed as
            // soon as it returns.
            try (LoadedConnector loadedConnector = new LoadedConnector(sources.keySet(), new DataWeaveScriptingEngine())) {
                // If the main jar is not one of the copied files, the archive passed here is null.
                return Stream.of(new ConnectorModelElement(getApi(), sources.get(loadedConnector.getMainJar()), loadedConnector.getConnectorModel()));
            }
        } catch (IncompleteConnectorException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IllegalArgumentException(e.getMessage());
        } catch (IOException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Stream<ModelElement> discoverElements(final @Nullable Object context,
                                                    final ModelElement element) {
        // Children come from the element itself, so each element type decides its own subtree.
        return element.discoverElements().stream();
    }


    /**
     * Creates a temporary file securely.
     *
     * If the file system doesn't support POSIX permissions, tries to match them.
     *
     * The file is marked to be deleted when the application exits.
     *
     * @return The path to the temp file
     * @throws IOException If the file system doesn't allow temporary file creation and permissions modification
     */
    private Path createTemporaryFileSecurely() throws IOException {
        Path tempFile;
        try {
            // Owner read and write only, with no access for group or others.
            Set<PosixFilePermission> ownerOnly = PosixFilePermissions.fromString("rw-------");
            var permissions = PosixFilePermissions.asFileAttribute(ownerOnly);
            // Throws UnsupportedOperationException where the file system has no POSIX attributes.
            // That case is handled by the fallback below.
            tempFile = Files.createTempFile("revapi", ".jar", permissions);
        } catch (UnsupportedOperationException e) {
            // if we are not running in a POSIX filesystem, we can't really do much here...
            tempFile = Files.createTempFile("revapi", ".jar");
            // The second argument true limits each permission to the owner. Either call returning
            // false aborts with an IOException.
            if (!tempFile.toFile().setWritable(true, true) || !tempFile.toFile().setReadable(true, true)) {
                throw new IOException("Failed to set permissions on temporary file: " + tempFile);
            }
        }
        // Files are deleted only at JVM exit, so every analysis run leaves its copies on disk
        // until then.
        tempFile.toFile().deleteOnExit();
        return tempFile;
    }
}
