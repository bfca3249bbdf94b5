/*
 * Builds the connector's mule-artifact.json descriptor during prepare-package and writes it under
 * the build output's classes/META-INF/mule-artifact folder, then records a package-phase result.
 * execute assembles nested maps, using the model reference that modelReferenceFor derives from
 * dwRef, and passes them to writeMuleArtifactJSON, which pretty-prints them with Gson. Any
 * exception is recorded as a failure result and then rethrown as MojoExecutionException, so a
 * result is written on both paths.
 */
package com.garletia.connectivity.mule.maven.mojo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.maven.api.model.Phase;
import com.garletia.connectivity.maven.api.model.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

@Mojo(
    name = "packageConnector",
    defaultPhase = LifecyclePhase.PREPARE_PACKAGE,
    requiresDependencyCollection = ResolutionScope.RUNTIME,
    threadSafe = true
)
public class MulePackagingMojo extends AbstractMuleMojo {

    private static final String MIN_MULE_VERSION = "4.8.0";
    /**
     * Kept as separate segments so Path.of joins them with the platform separator under the build
     * directory.
     */
    private static final String[] MULE_ARTIFACT_JSON_PATH = "classes/META-INF/mule-artifact/mule-artifact.json".split("/");

    @Override
    public void execute() throws MojoExecutionException {
        try {
            String artifactName = project.getArtifactId();
            // Map.of rejects null values, so a null artifact id or model reference throws here and
            // is handled by the catch below; its key order is unspecified, so the JSON key order
            // is not fixed.
            Map<String, Object> extensionModelLoaderDescriptorJSON = Map.of(
                "id", "interpreted-connectivity",
                "attributes", Map.of("modelReference", modelReferenceFor(dwRef))
            );
            Map<String, Object> classLoaderModelLoaderDescriptorJSON = Map.of(
                "id", "mule",
                "attributes", Map.of()
            );
            Map<String, Object> bundleDescriptorLoaderJSON = Map.of(
                "id", "mule",
                "attributes", Map.of()
            );
            Map<String, Object> muleArtifactJSON = Map.of(
                "name", artifactName,
                "minMuleVersion", MIN_MULE_VERSION,
                "requiredProduct", "MULE",
                "extensionModelLoaderDescriptor", extensionModelLoaderDescriptorJSON,
                "classLoaderModelLoaderDescriptor", classLoaderModelLoaderDescriptorJSON,
                "bundleDescriptorLoader", bundleDescriptorLoaderJSON
            );
            writeMuleArtifactJSON(muleArtifactJSON);
            writeMojoResult(Phase.PACKAGE, Status.SUCCESS);
        } catch (Exception ex) {
            // The failure is recorded with the exception and no extra data before rethrowing, so a
            // result exists even when the build stops.
            writeMojoResult(Phase.PACKAGE, Status.FAILURE, ex, Collections.emptyMap());
            throw new MojoExecutionException("Failed to create the `mule-artifact.json` descriptor: " + ex.getMessage(), ex);
        }
    }

    private String modelReferenceFor(String connectorReference) {
        // A null parse result becomes a NullPointerException, which execute reports as a failure;
        // module parts a and b give the reference "a::b".
        CodeSourceLocation location = Objects.requireNonNull(CodeSourceLocation.from(connectorReference));
        return String.join("::", location.getModuleParts());
    }

    private void writeMuleArtifactJSON(Map<String, ?> contents) throws IOException {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonText = gson.toJson(contents);
        Path muleArtifactJSONPath = Path.of(project.getBuild().getDirectory(), MULE_ARTIFACT_JSON_PATH);
        File outputFile = muleArtifactJSONPath.toFile();
        File outputFolder = outputFile.getParentFile();
        // The exists check keeps an already present folder from counting as a mkdirs failure.
        if (!outputFolder.exists() && !outputFolder.mkdirs()) {
            throw new IllegalStateException("Failed to create " + outputFolder.getPath());
        }
        // FileOutputStream truncates any earlier descriptor, so each run replaces it completely.
        try (FileOutputStream output = new FileOutputStream(outputFile)) {
            output.write(jsonText.getBytes(StandardCharsets.UTF_8));
        }
    }

}
