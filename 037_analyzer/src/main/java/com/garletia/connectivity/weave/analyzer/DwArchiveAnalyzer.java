/*
 * Parses every DataWeave module inside the source archives into ModuleElement roots. A search path
 * of files is built first from classpath JARs, then the source archives, then any supplementary
 * archives, and that path is wired through a PathBasedResourceResolver, a ModuleLoader and a
 * parsing phases manager into one AST factory. Each .dwl entry is then parsed by module name
 * through that factory. A parse error, an empty parse result or an I/O failure on a source archive
 * stops discovery with an exception, so no partial element list is ever returned.
 */
package com.garletia.connectivity.weave.analyzer;

import com.garletia.connectivity.analyzer.api.AbstractArchiveAnalyzer;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.ModuleElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeFactoryResult;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.ResourceDWAstNodeFactory;
import org.mule.weave.v2.api.tooling.message.Message;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ModuleLoader;
import org.mule.weave.v2.parser.phase.ModuleLoaderManager;
import org.mule.weave.v2.parser.phase.ModuleParsingPhasesManager;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.revapi.API;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;
import org.revapi.base.FileArchive;

import scala.collection.Seq;
import scala.collection.Seq$;

class DwArchiveAnalyzer extends AbstractArchiveAnalyzer<DwElementType> {

    DwArchiveAnalyzer(ApiAnalyzer<Element<DwElementType>> apiAnalyzer, API api) {
        super(apiAnalyzer, api);
    }

    /**
     * Discover root elements from sources.
     *
     * @param context compilation context
     */
    @Override
    protected Stream<Element<DwElementType>> discoverRootsFromSources(
            IdentityHashMap<URL, Archive> sources,
            @Nullable Object context
    ) {
        // The returned list is a mutable ArrayList, which the two steps below rely on when they
        // append the source and supplementary archives to it.
        List<File> pathElements = DwArchiveAnalyzer.getDependencyFiles();
        // Each source archive joins the path as well, because factory.parse below looks modules up
        // by name through this path and not by reading the zip entry directly.
        sources.keySet().forEach(url -> pathElements.add(toFile(url)));
        addSupplementaryArchives(pathElements);

        PathBasedResourceResolver resourceResolver = new PathBasedResourceResolver(pathElements);
        // A Scala Seq holding a single ModuleLoader over the resolver is built here; the cast
        // turns the builder's generic result into the Seq type that ModuleLoaderManager.apply
        // expects.
        ModuleLoaderManager moduleLoaderManager = ModuleLoaderManager.apply(
                (Seq<ModuleLoader>) Seq$.MODULE$.<ModuleLoader>newBuilder()
                        .$plus$eq(ModuleLoader.apply(resourceResolver))
                        .result()
        );
        ModuleParsingPhasesManager parsingPhasesManager = ModuleParsingPhasesManager.apply(moduleLoaderManager);
        // This one factory is shared by every module of every archive in the loop below.
        ResourceDWAstNodeFactory factory = new ResourceDWAstNodeFactory(parsingPhasesManager, ParsingContextFactory.createDefaultComponentManager());

        List<Element<DwElementType>> elements = new LinkedList<>();
        for (Map.Entry<URL, Archive> entry : sources.entrySet()) {
            File file = toFile(entry.getKey());
            Archive archive = entry.getValue();

            // Try-with-resources closes the zip even when parsing throws; an IOException from
            // opening or reading it is rethrown below as a RuntimeException.
            try (ZipFile zipFile = new ZipFile(file)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    // Only files ending in .dwl are parsed; the entry's path inside the archive is
                    // turned into the module name that the factory resolves.
                    if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(".dwl")) {
                        NameIdentifier module = NameIdentifier.fromPath(zipEntry.getName());
                        DWAstNodeFactoryResult result = factory.parse(module);
                        // All error messages of the module are joined with newlines, and the first
                        // module that fails aborts the whole discovery.
                        if (result.errors().length != 0) {
                            String errorMsg = Arrays.stream(result.errors())
                                    .map(Message::getMessage)
                                    .collect(Collectors.joining("\n"));
                            throw new RuntimeException("Parsing failed for module '" + module + "': " + errorMsg);
                        }
                        // A result with no errors but also no node is treated as a failure too.
                        if (result.node().isEmpty()) {
                            throw new RuntimeException("Parsing failed for module '" + module + "': Unknown error");
                        }
                        DWAstNode node = result.node().get();
                        // Each element keeps the API, the archive the entry came from, the parsed
                        // root node and the module's fully qualified name.
                        elements.add(new ModuleElement(this.getApi(), archive, node, module.fullQualifiedName()));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return elements.stream();
    }

    /**
     * Going through the URI decodes percent escapes, so file:/a%20b/x.jar becomes /a b/x.jar;
     * getPath, used only when the URL is not a valid URI, would keep the raw /a%20b/x.jar.
     */
    private static File toFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException ex) {
            /*
             * URI construction failed, use URL.getPath() instead.
             */
            return new File(url.getPath());
        }
    }

    private void addSupplementaryArchives(List<File> pathElements) {
        Iterable<? extends Archive> supplementaryArchives = getApi().getSupplementaryArchives();
        // A null result is treated the same as having no supplementary archives.
        if (supplementaryArchives == null) {
            return;
        }

        // Archives not backed by a file are copied to a temporary file
        for (Archive archive : supplementaryArchives) {
            // A FileArchive already has a file on disk and is added as is; any other archive is
            // streamed into a temporary file, since the resolver takes File paths, and a copy
            // failure surfaces as UncheckedIOException.
            if (archive instanceof FileArchive) {
                pathElements.add(((FileArchive) archive).getFile());
            } else {
                try {
                    Path tempFile = createTemporaryFileSecurely("revapi-dep-");
                    try (InputStream in = archive.openStream()) {
                        Files.copy(in, tempFile, StandardCopyOption.REPLACE_EXISTING);
                    }
                    pathElements.add(tempFile.toFile());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /**
     * Collects the JAR files on this class loader's classpath by locating their <code>MANIFEST.MF</code> resources.
     *
     * @return the JAR files found, or an empty list if the manifest resources cannot be read
     */
    private static List<File> getDependencyFiles() {
        List<File> files = new ArrayList<>();
        try {
            // Each JAR on the class path normally has one manifest, so finding all manifests lists
            // the JARs, for example jar:file:/x/lib.jar!/META-INF/MANIFEST.MF.
            Enumeration<URL> manifests = DwArchiveAnalyzer.class.getClassLoader()
                    .getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                URL manifestUrl = manifests.nextElement();
                String spec = manifestUrl.toExternalForm();
                // Manifests that do not come from inside a JAR, such as those in plain
                // directories, are skipped.
                if (!spec.startsWith("jar:") || !spec.contains("!")) {
                    continue;
                }
                try {
                    // Cutting from index 4 to the '!' strips the jar: prefix and the inner path,
                    // so the example above yields file:/x/lib.jar.
                    File jarFile = new File(new URL(spec.substring(4, spec.indexOf('!'))).toURI());
                    // Paths that do not exist or are directories are left out.
                    if (jarFile.isFile()) {
                        files.add(jarFile);
                    }
                } catch (MalformedURLException | URISyntaxException ignore) {
                    // ignore
                }
            }
        } catch (IOException ignore) {
            // ignore
        }
        return files;

    }
}
