/*
 * Loads a flow connector from a set of jar URLs and keeps it open for use. The constructor takes
 * the first jar that carries a JSON descriptor and builds a class loader over all the URLs. It
 * then loads the descriptor's model reference through the DataWeave engine while that loader is
 * the thread's context loader. runInConnectorClassLoader gives callers the same context switch,
 * which getIcons also uses. close releases the loader, after which it can load no new classes or
 * resources.
 */
package com.garletia.connectivity.flow.run;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.loader.FlowConnectorLoader;
import com.garletia.connectivity.flow.api.loader.FlowModelLoaderFactory;
import com.garletia.connectivity.flow.api.model.FlowConnectorDescriptorModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadedConnector implements Closeable {

    /**
     * Passed to the model loader and to every interpreter from createInterpreter; close does not
     * touch it.
     */
    final DWScriptingEngine dataWeaveEngine;

    private final FlowConnectorDescriptorModel connectorDescriptorModel;
    private final URLClassLoader connectorClassLoader;
    private final FlowConnectorModel connectorModel;
    /**
     * The jar whose descriptor was used; the other URLs contribute only to the class loader.
     */
    private final URL mainJar;
    /**
     * Captured at construction. It is the parent of the connector class loader.
     */
    final ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadedConnector.class);

    /**
     * Filled lazily by getIcons and reused afterwards; it stays null until the first call
     * succeeds.
     */
    private @Nullable List<Icon> icons;

    public LoadedConnector(Collection<URL> urls, DWScriptingEngine dataWeaveEngine) throws IOException, InvocationTargetException, IncompleteConnectorException {
        this.dataWeaveEngine = dataWeaveEngine;
        FlowConnectorDescriptorModel descriptorModel = null;
        URL jarUrl = null;
        JarFile jarFile;
        // URLs are scanned in iteration order and the first jar with a descriptor wins; a failure
        // to open any URL before that propagates as IOException.
        for (URL url : urls) {
            jarFile = getJarFile(url);
            descriptorModel = getFlowConnectorDescriptorModel(jarFile).orElse(null);
            if (descriptorModel != null) {
                jarUrl = url;
                break;
            }
        }
        // Covers an empty collection as well as sources in which no jar has the descriptor.
        if (descriptorModel == null) {
            throw new IncompleteConnectorException("Failed to find flow-connector.ic file in all sources.");
        }
        mainJar = jarUrl;
        connectorDescriptorModel = descriptorModel;
        // The loader spans every URL, not only mainJar, and its parent is the context loader
        // captured at construction.
        connectorClassLoader = URLClassLoader.newInstance(urls.toArray(URL[]::new), originalContextClassLoader);
        try {
            // When the descriptor gives no since value, the name of the R256 release is passed
            // instead.
            FlowConnectorLoader.ExtraData extraData = new FlowConnectorLoader.ExtraData(this.connectorDescriptorModel.getVersion(),
                    this.connectorDescriptorModel.getReleaseStatus(), this.connectorDescriptorModel.getSince() != null ? this.connectorDescriptorModel.getSince() : SalesforceRelease.R256.name());
            // Runs with the connector loader as the context loader, so code that consults the
            // thread context loader during loading sees the connector's jars.
            connectorModel = runInConnectorClassLoader(() -> {
                final LanguageModelLoader languageModelLoader =
                        new LanguageModelLoader(dataWeaveEngine, new FlowModelLoaderFactory().create(), "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement");
                return (FlowConnectorModel) languageModelLoader.loadConnector(this.connectorDescriptorModel.getModelReference(), extraData);
            });
        } catch (Exception e) {
            // The loader is closed here because no object will exist to close it later; a failure
            // while closing is attached to the original exception as suppressed.
            try {
                connectorClassLoader.close();
            } catch (IOException closeException) {
                e.addSuppressed(closeException);
            }
            // Walks to the deepest cause; for example, a RuntimeException caused by a
            // CompilationException yields the CompilationException.
            Throwable rootCause = e;
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                rootCause = cause;
            }
            // Unresolved module or reference errors mean connector elements are missing from the
            // given URLs and are reported as incomplete; any other failure is wrapped in
            // InvocationTargetException.
            if (rootCause instanceof CompilationException) {
                final String message = rootCause.getMessage();
                if (message != null && (message.contains("Unable to resolve module with identifier") ||
                        message.contains("Unable to resolve reference of:"))) {
                    throw new IncompleteConnectorException("Failed to find all connector elements in the given sources.");
                }
            }
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Returns empty when the jar lacks the descriptor entry; otherwise the entry is parsed as
     * UTF-8 JSON into the descriptor model.
     */
    static Optional<FlowConnectorDescriptorModel> getFlowConnectorDescriptorModel(JarFile jarFile) throws IOException {
        final JarEntry jarEntry = jarFile.getJarEntry("META-INF/flow-connector.ic");
        if (jarEntry == null) {
            return Optional.empty();
        }
        return Optional.of(new Gson().fromJson(
                new InputStreamReader(jarFile.getInputStream(jarEntry), StandardCharsets.UTF_8),
                FlowConnectorDescriptorModel.class));
    }

    private static JarFile getJarFile(URL url) throws IOException {
        // Plain URLs are turned into jar URLs that point at the archive root; for example,
        // file:/tmp/c.jar becomes jar:file:/tmp/c.jar!/. URLs that already use the jar protocol
        // are kept as they are.
        if (!url.getProtocol().equalsIgnoreCase("jar")) {
            url = new URL("jar:" + url + "!/");
        }
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        return connection.getJarFile();
    }

    public FlowConnectorModel getConnectorModel() {
        return connectorModel;
    }

    public FlowConnectorDescriptorModel getConnectorDescriptorModel() {
        return connectorDescriptorModel;
    }

    public List<Icon> getIcons() {
        try {
            // Returns the cached list after the first successful load; if loading throws, icons
            // stays null and the next call tries again.
            if (icons != null)
                return icons;

            // Icons are built with the connector loader as context, and entries rejected by
            // loadIcon are dropped, so the list can be shorter than the descriptor's icon
            // metadata; any exception is rethrown unchecked.
            icons = runInConnectorClassLoader(() ->
                    connectorDescriptorModel.getIcons().stream()
                            .map(this::getIconResource)
                            .<Icon>map(this::loadIcon)
                            .filter(Objects::nonNull)
                            .toList()
            );
            return icons;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Chooses by file suffix: an SVG icon is created at 32 by 32 from the connector loader; a PNG
     * file is looked up there and skipped with a warning if absent; any other suffix yields null.
     */
    private @Nullable ImageIcon loadIcon(String resource) {
        if (resource.endsWith(".svg")) {
            return new FlatSVGIcon(resource, 32, 32, connectorClassLoader);
        } else if (resource.endsWith(".png")) {
            URL url = connectorClassLoader.getResource(resource);
            if (url == null) {
                LOGGER.warn("Can't find resource {}", resource);
                return null;
            }
            return new ImageIcon(url);
        } else {
            LOGGER.warn("Icon with unknown format {}", resource);
            return null;
        }
    }

    private String getIconResource(IconMetadata iconMetadata) {
        String modelReference = this.connectorDescriptorModel.getModelReference();
        // Example: com::mulesoft::connectivity::shop::v1::Model::conn with icon.svg maps to
        // com/garletia/connectivity/shop/v1/icon.svg.
        if (modelReference.startsWith("com::mulesoft::connectivity::")) {
            // The greedy group keeps every segment between the prefix and the last two, which are
            // dropped before each :: turns into a slash.
            String name = this.connectorDescriptorModel.getModelReference().replaceAll("com::mulesoft::connectivity::(.*)::[^:]+::[^:]+", "$1").replaceAll("::", "/");
            return "com/garletia/connectivity/" + name + "/" + iconMetadata.getResource();
        } else {
            // For any other reference, the icon path is used exactly as given and resolved from
            // the class loader root.
            return iconMetadata.getResource();
        }
    }

    public URL getMainJar() {
        return mainJar;
    }

    /**
     * Each call returns a new interpreter with the default configuration over the shared engine.
     */
    public ModelInterpreter createInterpreter() {
        ModelInterpreterConfig config =
                new ModelInterpreterConfig.Builder().build();
        return new ModelInterpreter(dataWeaveEngine, config);
    }

    /**
     * The context loader is reset to the calling thread's previous one even when code throws.
     */
    public <T> T runInConnectorClassLoader(Callable<? extends T> code) throws Exception {
        final ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(connectorClassLoader);
        try {
            return code.call();
        } finally {
            Thread.currentThread().setContextClassLoader(previousContextClassLoader);
        }
    }

    @Override
    public void close() throws IOException {
        // After closing, the connector loader can load no new classes or resources, which affects
        // later getIcons and runInConnectorClassLoader calls.
        connectorClassLoader.close();
    }
}
