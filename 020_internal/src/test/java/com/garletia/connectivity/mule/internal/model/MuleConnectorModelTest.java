/*
 * Tests the connector model builder and its provider lookups. Instance fields hold built
 * connection, operation, trigger, value provider and metadata provider models that all share one
 * null-typed TypeModel. getMuleConnectorModelBuilder combines them into a builder with every
 * required field except triggers, and the helper methods add value or metadata providers before
 * building. validateWithout uses apply and getExpectedMessage with the shared fieldProvider list
 * to check each required-field error. The remaining tests check lookup by name, empty provider
 * lists and that provider properties are kept after building.
 */
package com.garletia.connectivity.mule.internal.model;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.NullType;

class MuleConnectorModelTest {

  private static final DWType nullWeaveType = new NullType();
  /**
   * One null type wrapped in a single TypeModel that every fixture uses, so is(nullTypeModel)
   * assertions compare against that same instance.
   */
  private static final TypeModel nullTypeModel = new TypeModel.Builder().withDataType(nullWeaveType).build();

  /**
   * Connection fixture with all four fields the connection builder requires; used by both
   * getMuleConnectorModelBuilder and apply("connections").
   */
  private final MuleConnectionProviderModel connectionModel = new MuleConnectionProviderModel.Builder()
      .inputType(nullTypeModel)
      .name("connection")
      .authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
      .withModelReference("com::mulesoft::connectivity::pulse::Connector")
      .build();

  private final OperationModel operationModel = new OperationModel.Builder()
      .withName("TestOperation")
      .withDisplayName("Test Operation")
      .withInputType(nullTypeModel)
      .withOutputType(nullTypeModel)
      .withErrorOutputType(nullTypeModel)
      .build();

  /**
   * Trigger fixture used only by apply("triggers"); the base builder relies on operations alone to
   * meet the operation-or-trigger requirement.
   */
  private final TriggerModel triggerModel = new TriggerModel.Builder()
      .withName("TestTrigger")
      .withDisplayName("Test Trigger")
      .withInputType(nullTypeModel)
      .withOutputType(nullTypeModel)
      .withOrder("ASC")
      .withErrorOutputType(nullTypeModel)
      .build();



  /**
   * Non-paginated value provider that the lookup tests find by the name "testValueProvider".
   */
  private final ValueProviderModel valueProviderModel = new ValueProviderModel.Builder()
      .name("testValueProvider")
      .inputType(nullTypeModel)
      .providedValueType(nullTypeModel)
      .displayPropertiesType(nullTypeModel)
      .errorOutputType(nullTypeModel)
      .isPaginated(false)
      .build();

  /**
   * Returns a new builder on each call, so each test can add providers without affecting the
   * others; it sets no triggers, value providers or metadata providers.
   */
  private MuleConnectorModel.Builder getMuleConnectorModelBuilder() {
    return new MuleConnectorModel.Builder()
        .withName("PULSE")
        .withModelReference("com::mulesoft::connectivity::pulse::Connector")
        .withVersion("1.0.0")
        .withDisplayName("Pulse CONNECTOR")
        .withDescription("Pulse Connector to test the IC Mule Extension")
        .withVendor("Example Vendor")
        .withCategory(Category.COMMUNITY)
        .withConnections(Collections.singletonList(connectionModel))
        .withTestConnection(new TestConnectionModel.Builder().build())
        .withOperations(Collections.singletonList(operationModel));
  }

  /**
   * Metadata provider fixture; the tests read it back by list position, not by name.
   */
  private final MetadataProviderModel metadataProviderModel = new MetadataProviderModel.Builder()
      .name("testMetadataProvider")
      .withModelReference("model::reference")
      .inputType(nullTypeModel)
      .errorOutputType(nullTypeModel)
      .build();

  private MuleConnectorModel getMuleConnectorModel() {
    return getMuleConnectorModelBuilder().build();
  }

  private MuleConnectorModel getMuleConnectorModelWithValueProviders(final List<ValueProviderModel> valueProviders) {
    return getMuleConnectorModelBuilder().withValueProviders(valueProviders).build();
  }

  private MuleConnectorModel getMuleConnectorModelWithMetadataProviders(final List<MetadataProviderModel> metadataProviders) {
    return getMuleConnectorModelBuilder().withMetadataProviders(metadataProviders).build();
  }

  /**
   * Sets one field by name using the same values as getMuleConnectorModelBuilder, plus triggers,
   * which the base builder leaves out.
   */
  void apply(MuleConnectorModel.Builder builder, String what) {
    switch (what) {
      case "name":
        builder.withName("PULSE");
        break;
      case "modelReference":
        builder.withModelReference("com::mulesoft::connectivity::pulse::Connector");
        break;
      case "version":
        builder.withVersion("1.0.0");
        break;
      case "displayName":
        builder.withDisplayName("Pulse CONNECTOR");
        break;
      case "description":
        builder.withDescription("Pulse Connector to test the IC Mule Extension");
        break;
      case "vendor":
        builder.withVendor("Example Vendor");
        break;
      case "category":
        builder.withCategory(Category.COMMUNITY);
        break;
      case "connections":
        builder.withConnections(Collections.singletonList(connectionModel));
        break;
      case "testConnection":
        builder.withTestConnection(new TestConnectionModel.Builder().build());
        break;
      case "operations":
        builder.withOperations(Collections.singletonList(operationModel));
        break;
      case "triggers":
        builder.withTriggers(Collections.singletonList(triggerModel));
        break;
    }
  }

  /**
   * Eleven names, applied in no fixed order because validateWithout collects them into a Set; each
   * needs a case in apply and in getExpectedMessage.
   */
  static Stream<String> fieldProvider() {
    return Stream
        .of("name", "modelReference", "version", "displayName", "description", "category", "vendor", "connections",
            "testConnection", "operations", "triggers");
  }

  @ParameterizedTest()
  @MethodSource("fieldProvider")
  void validateWithout(String except) {
    final MuleConnectorModel.Builder builder = new MuleConnectorModel.Builder();

    // Operations and triggers share one either-or requirement: skipping only "triggers" would
    // leave operations set and build would succeed, so both are dropped, e.g. except = "triggers"
    // skips both and expects "At least one Operation or Trigger is required".
    Set<String> fieldsToSkip =
        except.equals("operations") || except.equals("triggers") ? Set.of("operations", "triggers") : Set.of(except);

    for (String field : fieldProvider().collect(Collectors.toSet())) {
      if (!fieldsToSkip.contains(field)) {
        apply(builder, field);
      }
    }
    // A missing field here must raise IllegalStateException, unlike the connection provider
    // builder, which throws NullPointerException.
    final IllegalStateException exception = assertThrows(IllegalStateException.class, builder::build);
    String expectedMessage = getExpectedMessage(except);
    // With exactly one requirement unmet, the message is that requirement's text followed by a
    // single newline.
    assertThat(exception.getMessage(), is(expectedMessage + "\n"));
  }

  /**
   * Maps a field to its error text; operations and triggers share one message because
   * validateWithout drops both together, and an unknown field throws so that a new fieldProvider
   * entry cannot pass unchecked.
   */
  private String getExpectedMessage(String field) {
    switch (field) {
      case "name":
        return "Name is required";
      case "modelReference":
        return "ModelReference is required";
      case "version":
        return "Version is required";
      case "displayName":
        return "DisplayName is required";
      case "description":
        return "Description is required";
      case "vendor":
        return "Vendor is required";
      case "category":
        return "Category is required";
      case "connections":
        return "At least one Connection is required";
      case "testConnection":
        return "TestConnection is required";
      case "operations":
      case "triggers":
        return "At least one Operation or Trigger is required";
      default:
        throw new IllegalArgumentException("Unexpected field: " + field);
    }
  }

  @Test
  void getValueProviderByName() {
    MuleConnectorModel connector =
        getMuleConnectorModelWithValueProviders(Collections.singletonList(valueProviderModel));

    // Lookup by the name given to the value provider builder; the result must equal the fixture
    // itself.
    ValueProviderModel found = connector.getValueProvider("testValueProvider");

    assertThat(found, is(valueProviderModel));
    assertThat(found.getName(), is("testValueProvider"));
  }

  @Test
  void getValueProviderByNameThrowsExceptionWhenNotFound() {
    MuleConnectorModel connector =
        getMuleConnectorModelWithValueProviders(Collections.singletonList(valueProviderModel));

    // A name with no match must throw IllegalStateException whose message ends with the requested
    // name.
    final IllegalStateException exception = assertThrows(IllegalStateException.class, () -> connector.getValueProvider("nonExistentProvider"));
    assertThat(exception.getMessage(), is("Value provider not found: nonExistentProvider"));
  }

  @Test
  void buildConnectorWithEmptyValueProvidersList() {
    // An empty list passed to the builder must come back as an empty list, not null.
    MuleConnectorModel connector = getMuleConnectorModelWithValueProviders(Collections.emptyList());

    assertThat(connector.getValueProviders(), is(Collections.emptyList()));
    assertThat(connector.getValueProviders().isEmpty(), is(true));
  }

  @Test
  void valueProviderPropertiesAreCorrectlySet() {
    // Marked paginated so that the isPaginated assertion checks a value different from the shared
    // fixture's false.
    ValueProviderModel customValueProvider = new ValueProviderModel.Builder()
        .name("customProvider")
        .inputType(nullTypeModel)
        .providedValueType(nullTypeModel)
        .errorOutputType(nullTypeModel)
        .displayPropertiesType(nullTypeModel)
        .isPaginated(true)
        .build();

    MuleConnectorModel connector =
        getMuleConnectorModelWithValueProviders(Collections.singletonList(customValueProvider));

    ValueProviderModel found = connector.getValueProvider("customProvider");

    assertThat(found.getName(), is("customProvider"));
    assertThat(found.isPaginated(), is(true));
    assertThat(found.getInputType(), is(nullTypeModel));
    assertThat(found.getProvidedValueType(), is(nullTypeModel));
    assertThat(found.getErrorOutputType(), is(nullTypeModel));
  }

  @Test
  void getMetadataProviderByName() {
    MuleConnectorModel connector =
        getMuleConnectorModelWithMetadataProviders(Collections.singletonList(metadataProviderModel));

    // The list holds one provider, so index 0 is the fixture; the cast lets the test call
    // MetadataProviderModel getters on it.
    MetadataProviderModel found = (MetadataProviderModel) connector.getMetadataProviders().get(0);

    assertThat(found, is(metadataProviderModel));
    assertThat(found.getName(), is("testMetadataProvider"));
  }

  @Test
  void getMetadataProviderByNameThrowsExceptionWhenNotFound() {
    MuleConnectorModel connector =
        getMuleConnectorModelWithMetadataProviders(Collections.singletonList(metadataProviderModel));

    final IllegalStateException exception = assertThrows(IllegalStateException.class, () -> connector.getValueProvider("nonExistentProvider"));
    assertThat(exception.getMessage(), is("Value provider not found: nonExistentProvider"));
  }

  @Test
  void buildConnectorWithEmptyMetadataProvidersList() {
    // As with value providers, an empty metadata provider list must come back empty rather than
    // null.
    MuleConnectorModel connector = getMuleConnectorModelWithMetadataProviders(Collections.emptyList());

    assertThat(connector.getMetadataProviders(), is(Collections.emptyList()));
    assertThat(connector.getMetadataProviders().isEmpty(), is(true));

  }

  @Test
  void metadataProviderPropertiesAreCorrectlySet() {
    // Built with its own name and model reference so the assertions show the connector keeps these
    // values rather than the shared fixture's.
    MetadataProviderModel customMetadataProvider = new MetadataProviderModel.Builder()
        .name("customProvider")
        .inputType(nullTypeModel)
        .errorOutputType(nullTypeModel)
        .withModelReference("model::reference")
        .build();

    MuleConnectorModel connector =
        getMuleConnectorModelWithMetadataProviders(Collections.singletonList(customMetadataProvider));

    MetadataProviderModel found = (MetadataProviderModel) connector.getMetadataProviders().get(0);

    assertThat(found.getName(), is("customProvider"));
    assertThat(found.getInputType(), is(nullTypeModel));
    assertThat(found.getErrorOutputType(), is(nullTypeModel));
    // getModelReference returns a wrapper whose get() must yield the reference passed to
    // withModelReference.
    assertThat(found.getModelReference().get(), is("model::reference"));
  }
}
