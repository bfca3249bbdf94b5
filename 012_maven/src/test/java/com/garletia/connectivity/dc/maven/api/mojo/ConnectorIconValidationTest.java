/*
 * Checks the icon rules of ConnectorValidationMojo.validateConnectionIcon. validate writes the
 * given SVG to ConnectionDefinition/<name>.svg under a JUnit temporary directory, mocks a
 * connector model with that name, and returns an Executable. The Executable runs the check with a
 * context class loader that sees only that directory, restoring the previous loader afterwards.
 * failure runs it and returns the MojoExecutionException message, and the test checks the size
 * rule, image and data-URI rules, and the missing-file case.
 */
package com.garletia.connectivity.dc.maven.api.mojo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The icon rules of the validate goal, checked on ConnectionDefinition/<name>.svg of the project's class path.
 */
class ConnectorIconValidationTest {

    /**
     * JUnit gives each test a new directory, used as the root of the class path the icon is looked
     * up on.
     */
    @TempDir
    Path classes;

    private Executable validate(String name, String svg) throws Exception {
        // createDirectories succeeds when the folder already exists, so validate can be called
        // several times in one test.
        Files.createDirectories(classes.resolve("ConnectionDefinition"));
        Files.writeString(classes.resolve("ConnectionDefinition/" + name + ".svg"), svg);
        DataCloudConnectorModel model = mock(DataCloudConnectorModel.class);
        when(model.getName()).thenReturn(name);
        // The check is deferred into the Executable so assertThrows and assertDoesNotThrow are the
        // ones that run it.
        return () -> {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            // With a null parent the loader delegates only to the bootstrap loader, so the icon
            // can be found only in the temporary directory.
            thread.setContextClassLoader(new URLClassLoader(new URL[] {classes.toUri().toURL()}, null));
            try {
                new ConnectorValidationMojo().validateConnectionIcon(model);
            } finally {
                // Restored in finally, so a failing check does not leave the temporary loader on
                // the thread.
                thread.setContextClassLoader(previous);
            }
        };
    }

    private String failure(String name, String svg) throws Exception {
        return assertThrows(MojoExecutionException.class, validate(name, svg)).getMessage();
    }

    @Test
    void iconMustBePlain100By100() throws Exception {
        // A px suffix on the width is accepted, as is a plain circle element.
        assertDoesNotThrow(validate("Ok", "<svg width=\"100px\" height=\"100\"><circle r=\"4\"/></svg>"));
        assertEquals("Icon image is required to be 100x100", failure("Wide", "<svg width=\"1000\" height=\"100\"></svg>"));
        assertEquals("Icon should not contain images",
            failure("Img", "<svg width=\"100\" height=\"100\"><image href=\"a.png\"/></svg>"));
        // The data URI sits in the href of a use element, not an image element.
        assertEquals("Icon should not contain embedded images",
            failure("Data", "<svg width=\"100\" height=\"100\"><use href=\"data:image/png;base64,AA\"/></svg>"));
        // No file is written for None, and the check runs with the thread's own context loader.
        assertEquals("Icon was not found in ConnectionDefinition/None.svg",
            assertThrows(MojoExecutionException.class, () -> {
                DataCloudConnectorModel model = mock(DataCloudConnectorModel.class);
                when(model.getName()).thenReturn("None");
                new ConnectorValidationMojo().validateConnectionIcon(model);
            }).getMessage());
    }
}
