/*
 * Stores each content document in its own directory under the system temp folder, named by a
 * random UUID and holding a content file with the raw bytes and a JSON metadata file. Creation
 * copies the stream first, then writes metadata with the counted byte size, then records the
 * directory in an in-memory map. Reads resolve the directory from the id alone and never consult
 * that map. Cleanup deletes only directories recorded in the map, and one static instance serves
 * every caller.
 */
package com.garletia.connectivity.cds.impl.repository;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.garletia.connectivity.cds.model.ContentDocumentModel;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;
import com.garletia.connectivity.cds.repository.ContentDocumentStorageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

public class FileBasedContentDocumentRepository implements ContentDocumentRepositoryInterface {

    /**
     * Root for all document directories; resolveDocumentDirectory rejects ids that would resolve
     * outside it.
     */
    private static final Path BASE_STORAGE_DIRECTORY = Path.of(System.getProperty("java.io.tmpdir"), "content-documents");
    /**
     * Owner-only read, write and execute, used when the file system supports POSIX attributes.
     */
    private static final Set<PosixFilePermission> SECURE_DIR_PERMISSIONS = PosixFilePermissions.fromString("rwx------");
    private static final FileBasedContentDocumentRepository INSTANCE = new FileBasedContentDocumentRepository();

    /**
     * Metadata JSON is pretty-printed and leaves out properties whose value is null.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Ids created through this instance mapped to their directories; only cleanup reads it, and
     * the concurrent map lets several threads create documents at once.
     */
    private final Map<String, Path> documentPaths = new ConcurrentHashMap<>();

    private FileBasedContentDocumentRepository() {
    }

    public static FileBasedContentDocumentRepository getInstance() {
        return INSTANCE;
    }

    @Override
    public String createContentDocument(ContentDocumentModel document, @Nullable InputStream contentStream) {
        // A fresh UUID names the directory; createSecureDirectory throws if that directory already
        // exists.
        String id = UUID.randomUUID().toString();

        try {
            Path directory = BASE_STORAGE_DIRECTORY.resolve(id);
            createSecureDirectory(directory);

            Path metadataFile = directory.resolve("content-document.json");
            Path dataFilePath = directory.resolve("content");

            long bytesCopied = 0L;
            // CREATE_NEW makes the open fail if a content file is already there; with no stream
            // the file is still created, left empty, and its size is recorded as zero.
            try (OutputStream out = Files.newOutputStream(dataFilePath,
                StandardOpenOption.WRITE, StandardOpenOption.CREATE_NEW)) {
                if (contentStream != null) {
                    // The caller's stream is closed here once fully copied.
                    try (InputStream in = contentStream) {
                        byte[] buffer = new byte[16384];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            // Running total becomes the stored size, e.g. 40000 bytes arrive in
                            // reads of 16384, 16384 and 7232.
                            bytesCopied += read;
                        }
                    }
                }
            }

            // Metadata is rebuilt from the caller's title, description and extension, with the
            // counted byte total in place of whatever size the caller's model held.
            String json = MAPPER.writeValueAsString(new ContentDocumentModel(document.getTitle(),
                document.getDescription(), bytesCopied, document.getFileExtension()));
            Files.writeString(metadataFile, json, StandardCharsets.UTF_8);

            // Recorded only after both files are written, so cleanup only sees documents whose
            // creation got this far.
            documentPaths.put(id, directory);
        } catch (IOException e) {
            throw new ContentDocumentStorageException("Failed to save document " + document, e);
        }

        return id;
    }

    @Override
    public @Nullable ContentDocumentModel findById(String id) {
        // Resolved from the id alone, so documents left under the root by an earlier run can still
        // be found.
        Path path = resolveDocumentDirectory(id).resolve("content-document.json");
        if (!Files.exists(path)) {
            // Missing metadata means not found and returns null, not an exception.
            return null;
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            return MAPPER.readValue(json, ContentDocumentModel.class);
        } catch (IOException e) {
            throw new ContentDocumentStorageException("Failed to load document " + id, e);
        }
    }

    @Override
    public void cleanup() {
        // Directories that no longer exist are skipped; the map is emptied afterwards either way.
        documentPaths.values().forEach(dir -> {
            if (Files.isDirectory(dir)) {
                deleteDirectoryRecursively(dir);
            }
        });
        documentPaths.clear();
    }

    @Override
    public InputStream openContentStream(String id) {
        try {
            // A missing content file makes newInputStream throw, which surfaces as a storage
            // exception.
            return Files.newInputStream(resolveDocumentDirectory(id).resolve("content"));
        } catch (IOException e) {
            throw new ContentDocumentStorageException("Failed to open content stream for document " + id, e);
        }
    }

    @Override
    public InputStream openContentStream(String id, long offset, long length) {
        Path contentPath = resolveDocumentDirectory(id).resolve("content");
        try (RandomAccessFile raf = new RandomAccessFile(contentPath.toFile(), "r")) {
            long fileLength = raf.length();
            // An offset equal to the file length passes and yields an empty stream.
            if (offset > fileLength) {
                throw new ContentDocumentStorageException(
                    "Requested offset " + offset + " exceeds file length " + fileLength + " for document " + id);
            }
            
            raf.seek(offset);
            long available = fileLength - offset;
            // Reads at most what remains past the offset, e.g. a 100-byte file with offset 90 and
            // length 50 gives 10 bytes.
            int toRead = (int) Math.min(length, available);
            byte[] data = new byte[toRead];

            // The whole range is held in memory and the file is closed before returning, so the
            // returned stream holds no file handle.
            raf.readFully(data);
            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            throw new ContentDocumentStorageException("Failed to open content stream for document " + id, e);
        }
    }

    private Path resolveDocumentDirectory(String id) {
        // Normalizing both paths makes ids with .. segments resolve to their real target before
        // the check, and an id that normalizes to the root itself, such as ".", is rejected too.
        Path base = BASE_STORAGE_DIRECTORY.toAbsolutePath().normalize();
        Path directory = base.resolve(id).normalize();
        if (!directory.startsWith(base) || directory.equals(base)) {
            throw new ContentDocumentStorageException("Invalid document id " + id);
        }
        return directory;
    }

    private void deleteDirectoryRecursively(Path directory) {
        try (Stream<Path> walk = Files.walk(directory)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when its turn to be deleted comes.
            walk.sorted(Comparator.reverseOrder()).forEach(this::deletePathSilently);
        } catch (IOException e) {
            // Failures are only logged, so cleanup goes on with the remaining directories.
            System.err.println("Warning: Could not walk directory: " + directory + ": " + e.getMessage());
        }
    }

    private void deletePathSilently(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            System.err.println("Warning: Could not delete path: " + path + ": " + e.getMessage());
        }
    }

    private void createSecureDirectory(Path directory) throws IOException {
        // Refuses an id whose directory is already present rather than mixing files from two
        // documents.
        if (Files.exists(directory)) {
            throw new IllegalStateException("id already exists");
        }
        try {
            // The permission attribute applies to every directory this call creates, including the
            // shared root the first time it is made.
            Files.createDirectories(directory, PosixFilePermissions.asFileAttribute(SECURE_DIR_PERMISSIONS));
        } catch (UnsupportedOperationException e) {
            // fallback for non-POSIX file systems, created without restricted permissions
            Files.createDirectories(directory);
        }
    }

}
