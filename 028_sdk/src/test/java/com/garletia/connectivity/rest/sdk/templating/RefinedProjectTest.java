/*
 * Generates a tickets connector project from a spec and a refine descriptor, adds the author's
 * hand-written classes, then compiles it and runs it. writeProject writes the project into a
 * temporary folder and copies a native operation and three refinements into place. The first test
 * compiles the result and runs operations and a trigger, each in its own java process, against a
 * local file server. It checks both the printed output and the requests that HostRunner recorded.
 * The second test regenerates over the same folder from a changed descriptor and checks which
 * author files survive and what the validator reports.
 */
package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.example.RestSdkExample;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.standin.host.HostRunner;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The refine descriptor (src/test/resources/refine) over the tickets spec: a native operation (fqn) whose class, the
 * author's, is added to the written project, listTickets, the trigger onRecentTicket and the configuration marked refined,
 * whose refinements the author keeps in the refinement folder, and an adapter whose type-only parameter region is sent as a header, or
 * the configuration's region when not given.
 */
class RefinedProjectTest {

  /**
   * These paths are relative, so they resolve against the working directory and the tests expect
   * to run from the module root.
   */
  private static final Path SPEC = Path.of("src/test/resources/tickets/api.yaml");
  private static final Path DESCRIPTOR = Path.of("src/test/resources/refine/descriptor.yaml");
  /**
   * The trailing slash lets sub-folder names be appended directly.
   */
  private static final String PACKAGE = "com/garletia/connectors/tickets/";

  @Test
  void nativeOperationAndRefinementsCompileAndTakeEffect(@TempDir Path outputDir) throws Exception {
    Path main = writeProject(outputDir);
    String adapter = Files.readString(main.resolve("generated/" + PACKAGE + "internal/operation/ListRegionTicketsOperation.java"));
    // Region must appear as an optional string parameter, and no @Content annotation may appear,
    // so region is not sent as a body.
    assertTrue(adapter.contains("@Optional @DisplayName(\"Region\") String region") && !adapter.contains("@Content"), adapter);
    // compile fails the test unless javac exits with 0, and it returns the classes folder that
    // each host call puts on its classpath.
    Path classes = SdkPaginationOperationTest.compile(main, outputDir.resolve("classes"));

    // Port 0 lets the system choose a free port, and HostRunner.baseUri reads that port back for
    // the provider's base URI.
    HttpServer server = HostRunner.fileServer(Path.of("src/test/resources/tickets/server"), 0);
    try {
      String tickets = "extension=com.garletia.connectors.tickets.internal.extension.Tickets";
      String baseUri = "provider.baseUri=" + HostRunner.baseUri(server);
      String count = SdkPaginationOperationTest.host(classes, tickets, baseUri, "operation=countTickets");
      assertTrue(count.contains("Result: 3 tickets"), count);
      String refined = SdkPaginationOperationTest.host(classes, tickets, baseUri, "operation=listTickets");
      // The refined listTickets result must begin with ticket t3, which shows the refinement
      // changed the plain result.
      assertTrue(refined.contains("{\"items\":[{\"id\":\"t3\""), refined);
      String polled = SdkPaginationOperationTest.host(classes, tickets, baseUri, "source=OnRecentTicketTrigger");
      // Each RECEIVED entry starts with the method, the path with its query, and a newline, so the
      // prefix match pins the exact since value the poll sent.
      assertTrue(polled.contains("Polled OnRecentTicketTrigger once: 1 items") && HostRunner.RECEIVED.stream()
          .anyMatch(r -> r.startsWith("GET /tickets?since=2026-01-02\n")), polled);
      SdkPaginationOperationTest.host(classes, tickets, baseUri, "operation=listRegionTickets");
      // The first call gives no region, so the configuration's value north is expected, and this
      // call passes south explicitly.
      SdkPaginationOperationTest.host(classes, tickets, baseUri, "operation=listRegionTickets", "param.region=south");
      List<String> paged = HostRunner.RECEIVED.stream().filter(r -> r.startsWith("GET /tickets/paged\n"))
          .collect(Collectors.toList());
      // The requests are recorded in call order, so the first paged request must carry north and
      // the second south.
      assertTrue(paged.size() == 2 && paged.get(0).contains("X-region: north\n") && paged.get(1).contains("X-region: south\n"),
                 String.join("\n", HostRunner.RECEIVED));
    } finally {
      server.stop(0);
      // RECEIVED and REQUESTS are static and shared with other tests in the same JVM, so they are
      // emptied even when an assertion fails.
      HostRunner.RECEIVED.clear();
      HostRunner.REQUESTS.clear();
    }
  }

  /**
   * After a descriptor change, regenerating writes the changed class, leaves the refinements and an override (whose
   * generated copy goes to the ignored folder, so the project still compiles), and the override rule reports an
   * override in a folder of no generated class.
   */
  @Test
  void regenerateKeepsOverridesAndRefinementsAndReportsAMisplacedOverride(@TempDir Path outputDir) throws Exception {
    Path main = writeProject(outputDir);
    String operation = PACKAGE + "internal/operation/GetTicketOperation.java";
    // The override is the generated class with one string literal changed, so it can be told apart
    // from a regenerated copy.
    String override = Files.readString(main.resolve("generated/" + operation)).replace("\"getTicket\"", "\"Ticket by id\"");
    Files.createDirectories(main.resolve("override/" + operation).getParent());
    Files.writeString(main.resolve("override/" + operation), override);
    // This copy sits one folder above any generated class, so no generated file matches its path.
    Path misplaced = main.resolve("override/" + PACKAGE + "internal/GetTicketOperation.java");
    Files.writeString(misplaced, override);
    Path changed = outputDir.resolve("changed.yaml");
    Files.writeString(changed, Files.readString(DESCRIPTOR)
        .replace("  listRegionTickets:\n", "  listRegionTickets:\n    displayName: Tickets of a region\n"));

    // Regeneration runs over the project writeProject left in outputDir, and it returns the
    // validator's findings.
    List<ValidationResult> results = RestSdkExample.generate(SPEC, changed, outputDir, true);

    assertTrue(Files.readString(main.resolve("generated/" + PACKAGE + "internal/operation/ListRegionTicketsOperation.java"))
                   .contains("@DisplayName(\"Tickets of a region\")"));
    assertEquals(override, Files.readString(main.resolve("override/" + operation)));
    assertFalse(Files.exists(main.resolve("generated/" + operation)));
    // The generated copy of an overridden class lands under target/ignored instead of src/main, so
    // the two do not clash.
    assertTrue(Files.exists(outputDir.resolve("Tickets/target/ignored/" + operation)));
    // The refinement still holds the author's value north, so regeneration did not overwrite it.
    assertTrue(Files.readString(main.resolve("refinement/" + PACKAGE + "internal/config/refinement/TicketsConfigurationRefinement.java"))
                   .contains("\"north\""));
    assertEquals(1, results.size(), results.toString());
    assertTrue(results.get(0).toString().contains("File '" + misplaced + "' is not overriding a generated file."), results.toString());
    // The misplaced file has the same content as the kept override, so it declares the same class,
    // and compiling with both would fail.
    Files.delete(misplaced);
    SdkPaginationOperationTest.compile(main, outputDir.resolve("classes"));
  }

  /** Generates the project and adds the author's classes: the native operation and the three refinements. */
  private static Path writeProject(Path outputDir) throws Exception {
    RestSdkExample.generate(SPEC, DESCRIPTOR, outputDir);
    // All author files go under src/main of the Tickets project that generation writes.
    Path main = outputDir.resolve("Tickets/src/main");
    // The native operation goes beside the generated sources, in the java folder; the refinements
    // go in the refinement folder under the package path.
    copy("custom/CountTicketsOperation.java", main.resolve("java/" + PACKAGE + "custom"));
    copy("refinement/ListTicketsOperationRefinement.java", main.resolve("refinement/" + PACKAGE + "internal/operation/refinement"));
    copy("refinement/TicketsConfigurationRefinement.java", main.resolve("refinement/" + PACKAGE + "internal/config/refinement"));
    copy("refinement/OnRecentTicketTriggerRefinement.java", main.resolve("refinement/" + PACKAGE + "internal/source/refinement"));
    return main;
  }

  private static void copy(String file, Path folder) throws Exception {
    Files.createDirectories(folder);
    Path source = Path.of("src/test/resources/refine", file);
    // The file keeps its name, and REPLACE_EXISTING overwrites any file already there.
    Files.copy(source, folder.resolve(source.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }
}
