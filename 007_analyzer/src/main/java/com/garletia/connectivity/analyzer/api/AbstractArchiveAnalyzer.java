/*
 * Base archive analyzer that builds a Revapi element forest out of Element trees. Before any roots
 * are found, it copies each archive of the API into its own temporary .jar file and maps that
 * file's URL back to the archive. The subclass receives this map, reads the copies and returns the
 * root elements. Children of any element are found by asking the element for its own elements.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.revapi.API;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;
import org.revapi.base.BaseArchiveAnalyzer;
import org.revapi.base.BaseElementForest;

public abstract class AbstractArchiveAnalyzer<T extends Enum<T> & ElementType<T, ?>>
    extends BaseArchiveAnalyzer<BaseElementForest<Element<T>>, Element<T>> {

  protected AbstractArchiveAnalyzer(ApiAnalyzer<Element<T>> apiAnalyzer, API api) {
    super(apiAnalyzer, api);
  }

  protected BaseElementForest<Element<T>> newElementForest() {
    return new BaseElementForest<>(getApi());
  }

  @Override
  public Stream<Element<T>> discoverRoots(@Nullable Object context) {
    // Keys compare by identity, so URL.equals and URL.hashCode, which can resolve host names, are
    // never called here. Each temp file's URL object is its own key.
    IdentityHashMap<URL, Archive> sources = new IdentityHashMap<>();
    for (Archive archive : getApi().getArchives()) {
      try {

        // The whole archive is read into memory first, so its stream is closed before the temp
        // file is opened for writing.
        byte[] bytes;
        try (InputStream archiveStream = archive.openStream()) {
          bytes = archiveStream.readAllBytes();
        }

        Path tempFile = createTemporaryFileSecurely("revapi");

        try (OutputStream out = Files.newOutputStream(tempFile)) {
          new ByteArrayInputStream(bytes).transferTo(out);
        }

        sources.put(tempFile.toUri().toURL(), archive);
      } catch (IOException e) {
        // One failing archive stops discovery for all of them. The overridden method declares no
        // checked exceptions, so the failure is rethrown unchecked.
        throw new UncheckedIOException(e);
      }
    }
    return discoverRootsFromSources(sources, context);
  }

  protected abstract Stream<Element<T>> discoverRootsFromSources(IdentityHashMap<URL, Archive> sources,
                                                                 @Nullable Object context);

  @Override
  protected Stream<Element<T>> discoverElements(@Nullable Object context, Element<T> element) {
    return element.discoverElements().stream();
  }

  /**
   * Creates an empty temp .jar with owner read and write. File systems without POSIX attributes
   * make the first createTempFile throw UnsupportedOperationException. The file is then created
   * with default permissions and given owner read and write afterwards, and an IOException is
   * thrown if either setter reports failure.
   */
  protected Path createTemporaryFileSecurely(String prefix) throws IOException {
    Path tempFile;
    try {
      Set<PosixFilePermission> ownerOnly = PosixFilePermissions.fromString("rw-------");
      FileAttribute<Set<PosixFilePermission>> permissions =
          PosixFilePermissions.asFileAttribute(ownerOnly);
      tempFile = Files.createTempFile(prefix, ".jar", permissions);
    } catch (UnsupportedOperationException e) {
      tempFile = Files.createTempFile(prefix, ".jar");

      if (!tempFile.toFile().setWritable(true, true)
          || !tempFile.toFile().setReadable(true, true)) {
        throw new IOException("Failed to set permissions on temporary file: " + tempFile);
      }
    }
    // The file lives until the JVM exits, so the paths handed to discoverRootsFromSources stay
    // readable for the whole analysis.
    tempFile.toFile().deleteOnExit();
    return tempFile;
  }
}
