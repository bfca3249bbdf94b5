package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.example.PagedBooksExample;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A model with one paged operation of each pagination kind (the README's paged example): the project written for
 * it compiles, and the stand-in host pages through each operation against a local server, two pages each.
 */
class SdkPaginationOperationTest {

  @Test
  void eachPagedOperationCompilesAndServesTwoPages(@TempDir Path outputDir) throws Exception {
    new SdkConnectorTemplateEntity(PagedBooksExample.model(), Collections.emptyList(),
                                   RestSdkRunConfiguration.builder().build(), outputDir).applyTemplates();
    Path classes = compile(outputDir.resolve("PagedBooks/src/main/java"), outputDir.resolve("classes"));

    HttpServer server = PagedBooksExample.server(0);
    try {
      for (String operation : List.of("listBooksOffset", "listBooksPage", "listBooksMarker", "listBooksLink")) {
        String output = host(classes, "extension=com.garletia.connectors.pagedbooks.internal.extension.PagedBooks",
                             "provider.baseUri=http://localhost:" + server.getAddress().getPort() + "/api",
                             "operation=" + operation);
        assertTrue(output.contains("Page 1: 2 items") && output.contains("Page 2: 1 items") && !output.contains("Page 3"),
                   operation + ": " + output);
      }
    } finally {
      server.stop(0);
    }
  }

  /**
   * Compiles the written sources as the host needs them (parameter names kept) against this module's classpath.
   */
  static Path compile(Path sources, Path classes) throws Exception {
    List<String> arguments = new ArrayList<>(List.of("-parameters", "-proc:none", "-nowarn", "-d", classes.toString(),
                                                     "-cp", System.getProperty("java.class.path")));
    try (Stream<Path> files = Files.walk(sources)) {
      arguments.addAll(files.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList()));
    }
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
    return classes;
  }

  static String host(Path classes, String... arguments) throws Exception {
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                                                   classes + File.pathSeparator + System.getProperty("java.class.path"),
                                                   "com.garletia.connectivity.standin.host.ExtensionHost"));
    command.addAll(List.of(arguments));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    process.waitFor();
    return output;
  }
}
