/*
 * Packs a directory into an in-memory jar. The directory is looked up as a classpath resource
 * relative to the given class, with a plain filesystem path as the fallback.
 */
package com.garletia.connectivity.analyzer.integration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

public class Utils
{
    /**
     * Returns the bytes of a jar without a manifest that holds every regular file found at any
     * depth under the directory. Throws IllegalArgumentException if the resolved path is not a
     * directory.
     */
    public static byte[] getJarFromDirectory(Class<?> clasz, String directory) throws IOException
    {
        URL resource = clasz.getResource(directory);
        Path basePath;
        if (resource != null)
        {
            try
            {
                basePath = Paths.get(resource.toURI());
            }
            catch (URISyntaxException e)
            {
                throw new IllegalArgumentException("Invalid resource URL: " + resource, e);
            }
        }
        else
        {
            // Used when no classpath resource matches, so a relative directory resolves against
            // the working directory.
            basePath = Path.of(directory);
        }

        if (basePath == null)
        {
            throw new IllegalArgumentException(
                String.format("Resource '%s' was not found in the classpath", directory));
        }
        if (!Files.isDirectory(basePath))
        {
            throw new IllegalArgumentException("Provided path is not a directory: " + directory);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (JarOutputStream jos = new JarOutputStream(baos);
            Stream<Path> stream = Files.walk(basePath))
        {
            // Only files become entries, so the jar has no explicit directory entries; entry order
            // follows Files.walk.
            stream.filter(Files::isRegularFile)
                .forEach(path -> {
                    try
                    {
                        // Entry names are relative to the base and always use "/", e.g.
                        // "com\\x\\A.class" becomes "com/x/A.class" on Windows.
                        String entryName = basePath.relativize(path).toString().replace("\\", "/");
                        JarEntry entry = new JarEntry(entryName);
                        jos.putNextEntry(entry);
                        Files.copy(path, jos);
                        jos.closeEntry();
                    }
                    catch (IOException e)
                    {
                        throw new UncheckedIOException(e);
                    }
                });
        }
        // Read only after the try block has closed the jar stream, which writes the jar's trailing
        // data; reading earlier would give an incomplete jar.
        return baos.toByteArray();
    }
}
