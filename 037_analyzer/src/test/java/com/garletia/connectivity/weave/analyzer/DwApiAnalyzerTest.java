/*
 * Runs a full Revapi analysis on two jars, each holding one DataWeave module, example/Limits.dwl,
 * in which the variable limit changes from Number to String. The analyzers are loaded from the
 * thread context class loader, so the test relies on the analyzer's service registration being on
 * the test class path. The analysis is expected to fail, with a message naming the module
 * example::Limits and saying that no DataWeave engine is present.
 */
package com.garletia.connectivity.weave.analyzer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.AnalysisResult;
import org.revapi.Revapi;
import org.revapi.base.FileArchive;

class DwApiAnalyzerTest {

  @TempDir
  Path dir;

  /**
   * Revapi finds the analyzer by its service registration; the analyzer finds each module of the
   * jars through the resolver path and hands it to the DataWeave tooling, which is a stand-in here.
   */
  @Test
  void analysisOfTwoModuleJarsReachesTheDataWeaveStandIn() throws Exception {
    // The two modules differ only in the declared type of limit, Number in the old jar and String
    // in the new one.
    File v1 = jar("v1.jar", "%dw 2.0\nvar limit: Number = 10\n");
    File v2 = jar("v2.jar", "%dw 2.0\nvar limit: String = \"10\"\n");
    Revapi revapi = Revapi.builder().withAnalyzersFromThreadContextClassLoader().build();
    AnalysisContext context = AnalysisContext.builder(revapi)
        .withOldAPI(API.of(new FileArchive(v1)).build())
        .withNewAPI(API.of(new FileArchive(v2)).build())
        .build();

    // try-with-resources closes the AnalysisResult even when an assertion fails.
    try (AnalysisResult result = revapi.analyze(context)) {
      assertFalse(result.isSuccess());
      // String.valueOf turns a null message into "null", so the checks below fail with a readable
      // message instead of a NullPointerException.
      String message = String.valueOf(result.getFailure().getMessage());
      // The module name comes from the entry path: example/Limits.dwl is read as example::Limits.
      assertTrue(message.contains("Parsing failed for module 'example::Limits'"), message);
      assertTrue(message.contains("No DataWeave engine is present"), message);
    }
  }

  private File jar(String name, String module) throws IOException {
    Path jar = dir.resolve(name);
    try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out)) {
      // Each jar holds exactly one entry, written as UTF-8, which is the encoding the resolver
      // decodes with.
      zip.putNextEntry(new ZipEntry("example/Limits.dwl"));
      zip.write(module.getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    return jar.toFile();
  }
}
