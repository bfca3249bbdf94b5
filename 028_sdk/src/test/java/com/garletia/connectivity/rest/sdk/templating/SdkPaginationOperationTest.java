package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.example.PagedBooksExample;
import com.garletia.connectivity.rest.sdk.example.RestSdkExample;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.standin.host.HostRunner;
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
    Path classes = compile(outputDir.resolve("PagedBooks/src/main"), outputDir.resolve("classes"));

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
   * The tickets spec and descriptor (src/test/resources/tickets): a trigger over GET /tickets given by path and method,
   * its since query parameter bound to the watermark, one by operation id whose start value 2026-01-02 is the watermark
   * of its first poll and whose event is the item's title, one over a marker-paged operation adapter, an adapter of the
   * first (base, written before it) with its own start value, and a native one (fqn) whose class, the author's, is added
   * to the written project. The project compiles and the host polls each against the file server, which answers
   * since=2026-01-02 (and since=2026-01-02T00:00:00Z) with the newer ticket only.
   * The operation getSomeTickets sends its array path parameter joined by commas and its array header as its values.
   * The paged trigger's output type is the ticket, as each polled item is.
   */
  @Test
  void descriptorTriggersCompileAndPoll(@TempDir Path outputDir) throws Exception {
    RestSdkExample.generate(Path.of("src/test/resources/tickets/api.yaml"), Path.of("src/test/resources/tickets/descriptor.yaml"),
                            outputDir);
    Path custom = Files.createDirectories(outputDir.resolve("Tickets/src/main/java/com/garletia/connectors/tickets/custom"));
    Files.copy(Path.of("src/test/resources/tickets/custom/TicketPushedSource.java"), custom.resolve("TicketPushedSource.java"));
    Path classes = compile(outputDir.resolve("Tickets/src/main"), outputDir.resolve("classes"));

    HttpServer server = HostRunner.fileServer(Path.of("src/test/resources/tickets/server"), 0);
    try {
      String tickets = "extension=com.garletia.connectors.tickets.internal.extension.Tickets";
      String baseUri = "provider.baseUri=" + HostRunner.baseUri(server);
      String all = host(classes, tickets, baseUri, "source=OnUpdatedTicketTrigger");
      assertTrue(all.contains("once: 3 items") && all.contains("Item id=t1 watermark=2026-01-01"), all);
      String newer = host(classes, tickets, baseUri, "source=OnUpdatedTicketTrigger", "watermark=2026-01-02");
      assertTrue(newer.contains("once: 1 items") && newer.contains("Item id=t3 watermark=2026-01-03"), newer);
      String title = host(classes, tickets, baseUri, "source=OnTicketTitleTrigger");
      assertTrue(title.contains("once: 1 items") && title.contains("Item id=t3 watermark=2026-01-03: \"VPN\""), title);
      String paged = host(classes, tickets, baseUri, "source=OnPagedTicketTrigger");
      assertTrue(paged.contains("once: 3 items") && paged.contains("Item id=t3 watermark=2026-01-03"), paged);
      String adapter = host(classes, tickets, baseUri, "source=OnUpdatedTicketFromJan2Trigger");
      assertTrue(adapter.contains("once: 1 items") && adapter.contains("Item id=t3 watermark=2026-01-03"), adapter);
      String pushed = host(classes, tickets, baseUri, "source=TicketPushedSource");
      assertTrue(pushed.contains("once: 1 items") && pushed.contains("Item id=tickets watermark=null: {\"items\""), pushed);
      String some = host(classes, tickets, baseUri, "operation=getSomeTickets", "param.ids=t1,t3", "param.xTags=urgent,vpn");
      assertTrue(some.contains("{\"id\":\"t3\",") && HostRunner.RECEIVED.stream()
          .anyMatch(r -> r.startsWith("GET /tickets/some/t1,t3\n") && r.contains("X-tags: urgent\nX-tags: vpn\n")), some);
      String pagedType = host(classes, tickets, baseUri, "metadata=OnPagedTicketTrigger");
      assertTrue(pagedType.contains("Output type: {\"format\":\"json\",\"type\":\"Object\"")
          && pagedType.contains("{\"name\":\"updated\"}"), pagedType);
    } finally {
      server.stop(0);
      HostRunner.RECEIVED.clear();
      HostRunner.REQUESTS.clear();
    }
  }

  /**
   * Compiles the written sources (every folder of the project's src/main) as the host needs them (parameter names kept) against this module's classpath, and
   * puts the written resources (the schemas the metadata resolvers read) beside the classes, as a package build does.
   */
  static Path compile(Path sources, Path classes) throws Exception {
    List<String> arguments = new ArrayList<>(List.of("-parameters", "-proc:none", "-nowarn", "-d", classes.toString(),
                                                     "-cp", System.getProperty("java.class.path")));
    try (Stream<Path> files = Files.walk(sources)) {
      arguments.addAll(files.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList()));
    }
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
    Path resources = sources.resolve("resources");
    try (Stream<Path> files = Files.isDirectory(resources) ? Files.walk(resources) : Stream.empty()) {
      for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path target = classes.resolve(resources.relativize(file).toString());
        Files.createDirectories(target.getParent());
        Files.copy(file, target);
      }
    }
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
