/*
 * Checks the R256 serializer's output for a connector defined in a LinkWeave source rather than in
 * a stored JSON model. The test loads the connector through the DataWeave-backed loader,
 * serializes it with the serializer the factory picks for R256, and compares the text with the
 * gold file versioning/connector256.json after normalizing that file.
 */
package com.garletia.connectivity.flow.api.model.servicemodel.r256;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.loader.FlowConnectorLoader;
import com.garletia.connectivity.flow.api.loader.FlowModelLoaderFactory;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializerFactory;
import com.garletia.connectivity.flow.api.servicemodel.SalesforceRelease;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;

public class Versioning256Test {

  private final DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
  /**
   * The loader is declared after the engine because it reads that field during construction; it is
   * bound to the Metadata::TestConnector name.
   */
  private final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> linkWeaveLoader =
      new LanguageModelLoader<>(this.dataWeaveScriptingEngine,
          new FlowModelLoaderFactory().create(), NameIdentifier.fromFQN("Metadata::TestConnector"));

  private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
  @Test
  void onlyOperationsAndTriggersAreVersioned256 () throws IOException {
    // ExtraData passes version 1.0.0 and GA release status to the load, alongside the source name.
    FlowConnectorModel connectorModel = this.linkWeaveLoader.loadConnector("versioning::Connector::connector",
        new FlowConnectorLoader.ExtraData("1.0.0", ReleaseStatus.GA));
    StringWriter actual = new StringWriter();
    ReleaseServiceModelSerializer r256 = new ReleaseServiceModelSerializerFactory().getGreatestSerializerFor(SalesforceRelease.R256);
    r256.serialize(connectorModel, actual);

    InputStream actualExpected = getClass().getClassLoader().getResourceAsStream("versioning/connector256.json");
    assert actualExpected != null;
    // The gold file is decoded explicitly as UTF-8, so the expected text does not depend on the
    // platform's default encoding.
    String expectedRaw = new String (actualExpected.readAllBytes(),
        StandardCharsets.UTF_8);
    actualExpected.close();
    // Re-printing the expected JSON with the same pretty-printing Gson makes the gold file's own
    // formatting irrelevant, while the serializer output is compared exactly as written.
    String expectedJson = gson.toJson(gson.fromJson(expectedRaw, Object.class));
    Assertions.assertEquals(expectedJson, actual.toString(), "Serialized JSON does not match");
  }

}
