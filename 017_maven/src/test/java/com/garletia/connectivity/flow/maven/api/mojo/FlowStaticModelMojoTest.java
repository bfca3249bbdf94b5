/*
 * Builds a complete connector model in code and calls createStaticModel twice on a mojo whose
 * static model directory is a temporary folder. The model has name Orders, version 1.2.0, GA
 * status, since R260, one icon, one basic connection and a test connection. The first call must
 * return service model file names keyed by release and write those files. The second, with a
 * pre-release version, must be refused.
 */
package com.garletia.connectivity.flow.maven.api.mojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorDescriptorModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.maven.internal.semver.Semver;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.weave.v2.ts.AnyType;

/**
 * The static model step of createFlowStaticMetaData, after the model is loaded: one service model
 * per release up to since, and the release status checked against the version.
 */
class FlowStaticModelMojoTest {

  @Test
  void writesServiceModelsAndChecksTheReleaseStatus(@TempDir Path dir) throws Exception {
    FlowStaticModelMojo mojo = new FlowStaticModelMojo();
    // Service model files are written into this folder, which is where the componentType check
    // below reads Orders.r260.
    mojo.setStaticModelDirectory(dir.toString());
    FlowConnectorModel model = new FlowConnectorModel.Builder()
        .withName("Orders")
        .withModelReference("orders::Connector")
        .withVersion("1.2.0")
        .withDisplayName("Orders")
        .withReleaseStatus(ReleaseStatus.GA)
        .withDescription("Orders connector")
        .withVendor("Garletia")
        .withSince("R260")
        .withIcons(List.of(new IconMetadata.Builder().withName("Orders").withAlternateText("Orders")
            .withResource("icon/orders.svg").build()))
        .withConnections(List.of(new FlowConnectionProviderModel.Builder().name("basic")
            .inputType(new TypeModel.Builder().withDataType(AnyType.apply()).build()).build()))
        .withTestConnection(new TestConnectionModel.Builder().withModelReference("orders::test").build())
        .build();

    FlowConnectorDescriptorModel descriptor =
        mojo.createStaticModel(model, SalesforceRelease.R260, new Semver("1.2.0"), ReleaseStatus.GA);

    // File names follow the connector name and the lower-cased release key, so R256 maps to
    // Orders.r256.
    assertEquals(Map.of("R256", "Orders.r256", "R260", "Orders.r260"), descriptor.getServiceModels());
    assertTrue(Files.readString(dir.resolve("Orders.r260")).contains("\"componentType\": \"Service\""));
    IllegalArgumentException notGa = assertThrows(IllegalArgumentException.class,
        () -> mojo.createStaticModel(model, SalesforceRelease.R260, new Semver("1.0.0-SNAPSHOT"), ReleaseStatus.GA));
    // Semver puts 1.0.0-SNAPSHOT below 1.0.0: the numbers 1, 0, 0 tie, and a version with a
    // pre-release sorts before one without, so GA is rejected with the version quoted in the
    // message.
    assertEquals("Release status is GA, but the version '1.0.0-SNAPSHOT' is less than 1.0.0", notGa.getMessage());
  }
}
