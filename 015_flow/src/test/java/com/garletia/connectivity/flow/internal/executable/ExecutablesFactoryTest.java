/*
 * Tests that ExecutablesFactory.fromConnectorModel sorts a connector model's parts into maps keyed
 * by name. Operations and triggers become Executables with numbered versions; value providers and
 * metadata providers become Providers, and the metadata ones are listed under getTypeProviders.
 * The connector model is a mock that returns two of each kind plus one connection provider model
 * built for real. Within each pair the paginated flag differs for operations, triggers and value
 * providers, so both flag values are checked. Helper methods stub the mocks and compare each
 * result's name, reference and pagination.
 */
package com.garletia.connectivity.flow.internal.executable;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.internal.connection.AuthenticationTypeDeserializer;
import com.garletia.connectivity.flow.internal.executables.Executable;
import com.garletia.connectivity.flow.internal.executables.Executables;
import com.garletia.connectivity.flow.internal.executables.ExecutablesFactory;
import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.ts.AnyType;

public class ExecutablesFactoryTest {

  @Test
  public void testCreateExecutables() {
    FlowConnectorModel flowConnectorModel = mock(FlowConnectorModel.class);
    FlowOperationModel operation1 = mockOperationModel("operation1", "com::op::1", false);
    FlowOperationModel operation2 = mockOperationModel("operation2", "com::op::2", true);
    when(flowConnectorModel.getOperations()).thenReturn(List.of(operation1, operation2));
    when(flowConnectorModel.getConnections()).thenReturn(List.of(mockConnectionModel()));
    TriggerModel trigger1 = mockTriggerModel("trigger1", "com::trg::1", false);
    TriggerModel trigger2 = mockTriggerModel("trigger2", "com::trg::2", true);
    when(flowConnectorModel.getTriggers()).thenReturn(List.of(trigger1, trigger2));
    ValueProviderModel valueProvider1 = mockValueProviderModel("valueProvider1", "com::vp::1", false);
    ValueProviderModel valueProvider2 = mockValueProviderModel("valueProvider2", "com::vp::2", true);
    when(flowConnectorModel.getValueProviders()).thenReturn(List.of(valueProvider1, valueProvider2));
    MetadataProviderModel metadataProvider1 = mockMetadataProviderModel("metadataProvider1", "com::mp::1");
    MetadataProviderModel metadataProvider2 = mockMetadataProviderModel("metadataProvider2", "com::mp::2");
    when(flowConnectorModel.getMetadataProviders()).thenReturn(List.of(metadataProvider1, metadataProvider2));

    // The factory takes no constructor arguments; all its input comes from the connector model.
    ExecutablesFactory executablesFactory = new ExecutablesFactory();
    Executables executables = executablesFactory.fromConnectorModel(flowConnectorModel);

    // Lookups use the stubbed names. If the factory keyed its maps differently, get would return
    // null and the helper would throw NullPointerException.
    assertExecutable(executables.getOperations().get("operation1"), "operation1", "com::op::1", false);
    assertExecutable(executables.getOperations().get("operation2"), "operation2", "com::op::2", true);
    assertExecutable(executables.getTriggers().get("trigger1"), "trigger1", "com::trg::1", false);
    assertExecutable(executables.getTriggers().get("trigger2"), "trigger2", "com::trg::2", true);
    assertProvider(executables.getValueProviders().get("valueProvider1"), "valueProvider1", "com::vp::1", false);
    assertProvider(executables.getValueProviders().get("valueProvider2"), "valueProvider2", "com::vp::2", true);
    // The metadata mocks never stub isPaginated, so Mockito's default of false is what both
    // asserts expect.
    assertProvider(executables.getTypeProviders().get("metadataProvider1"), "metadataProvider1", "com::mp::1", false);
    assertProvider(executables.getTypeProviders().get("metadataProvider2"), "metadataProvider2", "com::mp::2", false);
  }

  /**
   * Reads version 1 because mockModel registers the model under that key only; any other key would
   * return null.
   */
  private void assertExecutable(Executable executable, String name, String modelReference, boolean isPaginated) {
    Assertions.assertEquals(name, executable.getName());
    // A version's model reference is compared with a plain string, so the factory must unwrap the
    // Optional that the mocked model returns.
    Assertions.assertEquals(modelReference, executable.getVersions().get(1).getModelReference());
    Assertions.assertEquals(isPaginated, executable.getVersions().get(1).isPaginated());
  }

  private void assertProvider(Provider provider, String name, String modelReference, boolean isPaginated) {
    Assertions.assertEquals(name, provider.getName());
    Assertions.assertEquals(modelReference, provider.getModelReference());
    Assertions.assertEquals(isPaginated, provider.isPaginated());
  }

  private FlowOperationModel mockOperationModel(String name, String modelReference, boolean isPaginated) {
    FlowOperationModel operationModel = mock(FlowOperationModel.class);
    mockModel(operationModel, name, modelReference, isPaginated);
    return operationModel;
  }

  private TriggerModel mockTriggerModel(String name, String modelReference, boolean isPaginated) {
    TriggerModel triggerModel = mock(TriggerModel.class);
    mockModel(triggerModel, name, modelReference, isPaginated);
    return triggerModel;
  }

  /**
   * Built with the real builder rather than mocked. The bearer map goes through
   * AuthenticationTypeDeserializer.fromMap, but no assert reads the connection back.
   */
  private FlowConnectionProviderModel mockConnectionModel() {
    FlowConnectionProviderModel connectionModel = new FlowConnectionProviderModel.Builder()
        .name("name")
        .testConnection(new TestConnectionModel.Builder().withModelReference("test::Connection").build())
        .authenticationType(AuthenticationTypeDeserializer.fromMap(Map.of("type", "bearer")))
        .inputType(new TypeModel.Builder().withDataType(new AnyType()).build())
        .withModelReference("connection::Reference")
        .build();
    return connectionModel;
  }

  /**
   * Shared stubbing for operations and triggers, which are both passed here as
   * ExecutableComponentModel.
   */
  private void mockModel(ExecutableComponentModel model, String name, String modelReference, boolean isPaginated) {
    when(model.getName()).thenReturn(name);
    when(model.getModelReference()).thenReturn(Optional.of(modelReference));
    when(model.isPaginated()).thenReturn(isPaginated);
    // The versions map holds only key 1, mapped to the model itself, so version 1 reports the same
    // name, reference and pagination as the top-level model.
    final NavigableMap<Integer, ExecutableComponentModel> versions = new TreeMap<>();
    versions.put(1, model);
    when(model.getVersions()).thenReturn(versions);
  }

  /**
   * Value providers get no versions map; the asserts read name, reference and pagination straight
   * from the resulting Provider.
   */
  private ValueProviderModel mockValueProviderModel(String name, String modelReference, boolean isPaginated) {
    ValueProviderModel valueProviderModel = mock(ValueProviderModel.class);
    when(valueProviderModel.getName()).thenReturn(name);
    when(valueProviderModel.getModelReference()).thenReturn(Optional.of(modelReference));
    when(valueProviderModel.isPaginated()).thenReturn(isPaginated);
    return valueProviderModel;
  }

  private MetadataProviderModel mockMetadataProviderModel(String name, String modelReference) {
    MetadataProviderModel metadataProviderModel = mock(MetadataProviderModel.class);
    when(metadataProviderModel.getName()).thenReturn(name);
    when(metadataProviderModel.getModelReference()).thenReturn(Optional.of(modelReference));
    return metadataProviderModel;
  }
}
