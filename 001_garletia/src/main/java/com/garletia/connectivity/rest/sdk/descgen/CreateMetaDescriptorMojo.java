/*
 * Maven goal that reads an API spec and writes a meta descriptor file generated from it. execute
 * checks the skip flag and the inputs, then resolves an exchange.json to the spec it names. It
 * then hands the spec to CreateMetaDescriptor in a fixed order: parseAPISpec yields the model,
 * load takes that model, and writeTo runs on the same instance. Parse, vendor-extension, directory
 * and write failures are each wrapped in a MojoExecutionException naming the file involved.
 */
package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecution;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONParser;

@Mojo(name = "createMetaDescriptor", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresProject = false)
public class CreateMetaDescriptorMojo extends AbstractMojo
{

    /**
     * API spec file, or an exchange.json whose "main" entry points to it
     */
    @Parameter(property = "apiSpec", required = true)
    protected File apiSpec;

    /**
     * Generated Source Directory
     */
    @Parameter(property = "generatedSourceDir", defaultValue = "${project.build.directory}/generated-sources/")
    private File generatedSourceDir;

    /**
     * Generated Resource Directory
     */
    @Parameter(property = "generatedResourceDir", defaultValue = "${project.build.directory}/generated-resources/")
    private File generatedResourceDir;

    /**
     * Output path, used twice: it is given to the CreateMetaDescriptor constructor and it is
     * opened for writing after load succeeds.
     */
    @Parameter(property = "descriptor", defaultValue = "${project.build.directory}/generated-resources/meta-generated-descriptor.yaml")
    private File metaGeneratedDescriptorFile;

    /**
     * When true, the mojo does nothing
     */
    @Parameter(property = "skipValidation", defaultValue = "false")
    protected boolean skipValidation;

    /**
     * Class that represents the execution of this mojo
     */
    @Parameter(defaultValue = "${mojoExecution}")
    protected MojoExecution mojoExecution;

    /**
     * Kept as a String and read with Boolean.parseBoolean at write time, so any value other than a
     * case-insensitive "true" turns location output off.
     */
    @Parameter(property = "writeLocationInformation", defaultValue = "true")
    private String writeLocationInformation;

    @Override
    public void execute() throws MojoExecutionException
    {
        if (skipValidation)
        {
            getLog().warn("Skipping createMetaDescriptor");
            return;
        }
        // Only the apiSpec parameter as given is checked, before any exchange.json indirection is
        // followed.
        validate();

        final Path resolvedApiSpec = getApiSpec(apiSpec.toPath(), getLog());
        final CreateMetaDescriptor createMetaDescriptor = new CreateMetaDescriptor(metaGeneratedDescriptorFile.toPath());
        APIModel apiModel;
        try
        {
            apiModel = createMetaDescriptor.parseAPISpec(resolvedApiSpec);
        }
        catch (ModelGenerationException e)
        {
            throw new MojoExecutionException(String.format("There was an error reading the api spec file [%s]", resolvedApiSpec), e);
        }
        getLog().info(String.format("API Spec read correctly from [%s]", resolvedApiSpec.toAbsolutePath()));

        try
        {
            createMetaDescriptor.load(apiModel);
        }
        catch (InvalidVendorExtension e)
        {
            // Only the message goes on, without the cause; the InvalidVendorExtension message
            // already carries the file and position text.
            throw new MojoExecutionException(e.getMessage());
        }

        Path metaGeneratedDescriptorPath = metaGeneratedDescriptorFile.toPath();
        try
        {
            // Parent folders must exist before Files.newBufferedWriter, which does not create
            // directories.
            createParentFoldersIfNeeded(metaGeneratedDescriptorPath);
        }
        catch (IOException e)
        {
            throw new MojoExecutionException("Couldn't create directories for '" + metaGeneratedDescriptorPath + "': " + e, e);
        }
        // With no open options, Files.newBufferedWriter creates the file or truncates an existing
        // one, which is the overwrite validate warns about. try-with-resources closes the writer
        // even when writeTo throws.
        try (Writer writer = Files.newBufferedWriter(metaGeneratedDescriptorPath))
        {
            createMetaDescriptor.writeTo(writer, Boolean.parseBoolean(writeLocationInformation));
        }
        catch (IOException e)
        {
            throw new MojoExecutionException(String.format("There was an error writing down descriptor file '%s' for API spec '%s': %s", metaGeneratedDescriptorPath, resolvedApiSpec, e), e);
        }

        getLog().info(String.format("Descriptor properly written to '%s'", metaGeneratedDescriptorPath));
    }

    private void createParentFoldersIfNeeded(Path file) throws IOException
    {
        Path containingDir = file.getParent();
        if (!Files.exists(containingDir))
        {
            getLog().debug(String.format("Creating project structure under '%s' for the file '%s'", containingDir.toAbsolutePath(), file.toAbsolutePath()));
            // createDirectories also makes any missing intermediate folders, not just the last
            // one.
            Files.createDirectories(containingDir);
        }
    }

    public static Path getApiSpec(Path inputApiSpec, Log log) throws MojoExecutionException
    {
        // Only an exact, case-sensitive file name of exchange.json takes this branch; every other
        // path is returned unchanged.
        if (inputApiSpec.getFileName().toString().equals("exchange.json"))
        {
            try
            {
                log.info(String.format("It's an exchange dependency, reading the [%s] file to extract the main api file", inputApiSpec.toAbsolutePath()));
                String content = new String(Files.readAllBytes(inputApiSpec));
                JSONObject jsonObject = (JSONObject) JSONParser.parseJSON(content);
                // org.json's get throws when "main" is absent, and the cast throws if the value is
                // not a string; both land in the catch below.
                String mainFile = (String) jsonObject.get("main");
                log.info(String.format("Main file from exchange is [%s]", mainFile));

                // "main" is relative to the folder holding exchange.json, e.g.
                // /deps/api/exchange.json with main "api.raml" gives /deps/api/api.raml.
                final Path apiSpecFileFromExchange = inputApiSpec.getParent().resolve(mainFile);
                log.info(String.format("Calculated api file [%s]", apiSpecFileFromExchange));
                return apiSpecFileFromExchange;
            }
            catch (Exception e)
            {
                // Catches every failure in the block (I/O, JSON parsing, casts) so callers only
                // see MojoExecutionException.
                throw new MojoExecutionException(String.format("There has been an error reading the [%s]: %s", inputApiSpec, e), e);
            }
        }
        else
        {
            return inputApiSpec;
        }
    }

    private void validate() throws MojoExecutionException
    {
        if (!apiSpec.isFile())
        {
            throw new MojoExecutionException(String.format("The API spec [%s] does not exist, failing this mojo", apiSpec));
        }
        else if (metaGeneratedDescriptorFile.isFile())
        {
            // An existing descriptor is only warned about, not treated as an error.
            getLog().warn(String.format("Meta generated descriptor [%s] already exists, mojo will overwrite this file.", metaGeneratedDescriptorFile));
        }
    }
}
