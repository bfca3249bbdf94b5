/*
 * Checks that MuleModelLoader turns the DataWeave module pulseConnector::Connector into a
 * MuleConnectorModel whose descriptor, five connection providers, test connection, operations,
 * value providers and triggers match fixed expectations. It also checks that malformed inputs fail
 * with specific exceptions and messages. One static DataWeaveScriptingEngine backs the static
 * loader, so the loading tests all share it. The happy-path test loads the model once and passes
 * it to assertMuleConnectorModel, which fans out into one helper per section and then one per
 * component. Components are picked by list index, types are normalised with WeaveTypeSimplifier
 * before casting, and field lists are matched with fieldLike through Hamcrest contains or
 * containsInAnyOrder.
 */
package com.garletia.connectivity.mule.internal.loader;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel.ProviderReferences;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.value.Holder;
import com.garletia.connectivity.linkweave.test.TestUtils;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hamcrest.core.IsInstanceOf;
import org.jspecify.annotations.NonNull;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.TypeParameter;

/**
 * The class has no instance fields. JUnit builds a fresh instance for each test method, but the
 * static loaders below are created once when the class loads and are reused by every test.
 */
public class MuleConnectorLoaderTest {

  /**
   * Created once per class load and handed to MuleModelLoader's constructor, so every loadModule
   * call in this class goes through this single engine instance.
   */
  private static final DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine();
  /**
   * Obtained from MuleConnectorLoaderFactory rather than constructed directly. Only
   * testConfigureBuilderInvalidTypeMuleConnectorLoader uses it, to call configureBuilder with a
   * hand-built reference and skip module loading entirely.
   */
  private static final MuleConnectorLoader muleConnectorLoader = new MuleConnectorLoaderFactory().create();

  /**
   * Declared through the generic LanguageModelLoader interface, parameterised with the connector
   * model and its Builder, so these tests use only what that interface exposes. loadModule takes
   * an identifier of the form module::Path and either returns the built model or throws.
   */
  private static final LanguageModelLoader<@NonNull MuleConnectorModel, MuleConnectorModel.@NonNull Builder> muleLoader =
      new MuleModelLoader(dataWeaveEngine);


  @Test
  void testConnectorModelLoadingWithDescriptorAndConnectionAndOperationAndTrigger() {
    // Loads the valid fixture. Every check runs inside assertMuleConnectorModel, so a mismatch
    // anywhere in the model is reported from this one test.
    MuleConnectorModel connectorModel = muleLoader.loadModule("pulseConnector::Connector");
    assertMuleConnectorModel(connectorModel);
  }

  @Test
  void testConnectorModelLoadingWithInvalidCategory() {
    // The check below reads the cause, not the wrapper. For it to pass, the loader must wrap the
    // underlying error exactly one level deep inside a RuntimeException.
    final RuntimeException runtimeException = assertThrows(RuntimeException.class, () -> {
      muleLoader.loadModule("pulseConnectorWithInvalidCategory::Connector");
    });
    // The expected text is the message format of Enum.valueOf. This shows the category string from
    // the fixture is turned into a Category constant by enum lookup, here with the name INVALID.
    assertThat(runtimeException.getCause().getMessage(), is("No enum constant org.mule.runtime.api.meta.Category.INVALID"));

  }

  @Test
  void testConnectorModelLoadingWithInvalidModuleReference() {
    // Unlike the other failure tests, a CompilationException is expected directly, with no
    // wrapping, when the module identifier cannot be resolved.
    final CompilationException compilationException = assertThrows(CompilationException.class, () -> {
      muleLoader.loadModule("pulseConnectorWithInvalidPath::Connector");
    });
    // containsString allows extra text around this sentence. Only the sentence itself, including
    // the full identifier, is pinned.
    assertThat(compilationException.getMessage(),
        containsString("Unable to resolve module with identifier pulseConnectorWithInvalidPath::Connector."));
  }

  @Test
  void testConfigureBuilderInvalidTypeMuleConnectorLoader() {
    // The reference points at the same path as the valid connector, but its declared type is an
    // AnyType and its map is empty, so the type is the only thing that differs from a real
    // reference.
    final DataWeaveObjectReference objectRef =
        new DataWeaveObjectReference("pulseConnector::Connector::connector", new AnyType(), new HashMap<>());
    final MuleConnectorModel.@NonNull Builder builder = new MuleConnectorModel.Builder();
    final IllegalStateException illegalStateException = assertThrows(IllegalStateException.class, () -> {
      // null is passed as the third argument, so this call must fail on the type check before that
      // argument is used; otherwise a different exception would reach assertThrows.
      muleConnectorLoader.configureBuilder(builder, objectRef, null);
    });
    // The message names both sides: the expected kind, Object, and the kind found, Any, which
    // matches the AnyType passed in above.
    assertThat(illegalStateException.getMessage(), is("Invalid connector type. Expected Object but Any found"));
  }

  @Test
  void testConnectorModelLoadingWithoutPlacementAttributeInOAuth() {
    // Loads a fixture whose OAuth connection provider lacks the placement attribute.
    final RuntimeException runtimeException = assertThrows(RuntimeException.class, () -> {
      muleLoader.loadModule("pulseConnectorWithoutPlacement::Connector");
    });
    // The wrapper is a RuntimeException whose direct cause must be an IllegalStateException. A
    // different cause class fails here, before the message is compared.
    assertInstanceOf(IllegalStateException.class, runtimeException.getCause());
    assertThat(runtimeException.getCause().getMessage(), is("OAuth Connection Provider doesn't have 'placement' attribute"));
  }

  /**
   * Entry point for the happy-path checks. It pins the descriptor values first and then delegates
   * each section in turn; JUnit stops at the first failing assertion.
   */
  private void assertMuleConnectorModel(MuleConnectorModel connectorModel) {
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    // The reference is the module identifier followed by ::connector. Each nested component
    // reference checked below extends it with a dotted path such as .operations.getRecords.
    assertThat(connectorModel.getModelReference().get(), equalTo("pulseConnector::Connector::connector"));
    assertThat(connectorModel.getName(), equalTo("PULSE"));
    assertThat(connectorModel.getDisplayName(), equalTo("Pulse Connector"));
    assertThat(connectorModel.getDescription(), equalTo("Pulse Connector to test the IC Mule Extension"));
    assertThat(connectorModel.getVendor(), equalTo("Salesforce"));
    assertThat(connectorModel.getVersion(), equalTo("1.2.3"));
    // Compared against the enum constant, so the loader must have converted the category text; the
    // same conversion is what fails in the invalid-category test.
    assertThat(connectorModel.getCategory(), equalTo(Category.COMMUNITY));
    // assertConnections reads the connection list from the model itself, while the helpers after
    // it each receive a single sub-model or list.
    assertConnections(connectorModel);
    // The connector-level test connection is expected to be non-null, whereas each connection
    // provider's own getTestConnection is expected to be null in the connection helpers.
    assertTestConnection(connectorModel.getTestConnection());
    assertOperations(connectorModel.getOperations());
    assertValueProviders(connectorModel.getValueProviders());
    assertTriggers(connectorModel.getTriggers());

  }

  private void assertOperations(List<OperationModel> operations) {
    // Pins the count at eleven. The helpers below fetch operations by index, so they rely on the
    // list keeping the fixture's order.
    assertThat(operations, hasSize(11));
    assertGetRecordsOperation(operations.get(0));
    assertGetRecordByIdOperation(operations.get(1));
    assertCreateRecordOperation(operations.get(2));
    assertGetOffsetPaginatedOperation(operations.get(3));
    assertGetPageNumberPaginatedOperation(operations.get(4));
    assertGetHypermediaPaginatedOperation(operations.get(5));
    assertGetMarkerPaginatedOperation(operations.get(6));
    // Index 9 holds the operation whose value providers take arguments. Its reference is checked
    // inside the helper, so a reordering shows up as a reference mismatch rather than a confusing
    // field mismatch.
    assertGetRecordByIdVPWithParam(operations.get(9));
  }

  private void assertTriggers(List<TriggerModel> triggers) {
    // Two triggers are expected, with the paginated one first.
    assertThat(triggers, hasSize(2));
    assertPaginatedTrigger(triggers.get(0));
    // Both triggers go through the same input, output and provider checks; the isPaginated flag is
    // the only asserted difference between them.
    assertNonPaginatedTrigger(triggers.get(1));
  }

  private void assertPaginatedTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel, "pulseConnector::Connector::connector.triggers.paginatedTrigger");
    assertTriggerInputAndOutputType(triggerModel);
    assertThat(triggerModel.isPaginated(), is(true));
    // The output provider map only has to exist as a map; no entries are required.
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  private void assertNonPaginatedTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel, "pulseConnector::Connector::connector.triggers.nonPaginatedTrigger");
    assertTriggerInputAndOutputType(triggerModel);
    assertThat(triggerModel.isPaginated(), is(false));
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  /**
   * Used for both triggers. It checks the input shape and then the output shape, and ends with a
   * ClassCastException rather than an assertion error if either simplified type is not an object.
   */
  private void assertTriggerInputAndOutputType(TriggerModel triggerModel) {
    assertNotNull(triggerModel.getInputType());
    assertNotNull(triggerModel.getInputType().getDataType());

    // The cast is applied to the simplified type, not the raw data type. The check therefore holds
    // for whatever form the loader emits, as long as it simplifies to an ObjectType.
    final ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getInputType().getDataType());
    assertThat(List.of(inputType.getProperties()), hasSize(3));
    // contains demands exactly these three fields in this order, each a NumberType with the flag
    // set to true.
    assertThat(List.of(inputType.getProperties()), org.hamcrest.Matchers.contains(
                                                                                  fieldLike("itemsPerPage", NumberType.class,
                                                                                            true),
                                                                                  fieldLike("itemsPerPoll", NumberType.class,
                                                                                            true),
                                                                                  fieldLike("totalItems", NumberType.class,
                                                                                            true)));

    // Assert trigger output type
    assertNotNull(triggerModel.getOutputType());
    assertNotNull(triggerModel.getOutputType().getDataType());

    final ObjectType outputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getOutputType().getDataType());
    // Five numeric output fields in declaration order. No separate size check precedes this, but
    // contains already rejects both extra and missing fields.
    assertThat(List.of(outputType.getProperties()),
               org.hamcrest.Matchers.contains(
                                              fieldLike("pollID", NumberType.class, true),
                                              fieldLike("pageID", NumberType.class, true),
                                              fieldLike("pageLocalID", NumberType.class, true),
                                              fieldLike("pollLocalID", NumberType.class, true),
                                              fieldLike("globalID", NumberType.class, true)));
  }


  private void assertValueProviders(List<ValueProviderModel> valueProviders) {
    // Counted at four. The helpers below read indices 0 to 2 and confirm each one's reference, so
    // they depend on the fixture's order.
    assertThat(valueProviders, hasSize(4));
    assertRecordValueProviderParam(valueProviders.get(0));
    assertRecordValueProvider(valueProviders.get(1));
    assertPaginatedValueProvider(valueProviders.get(2));
  }

  /**
   * The parameterised record provider takes a plain object with one string field, state. That
   * field is the parameter the operation input bindings later target through a ProviderArgument.
   */
  private void assertRecordValueProviderParam(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.valueProviders.recordValueProviderParam"));
    assertThat(valueProviderModel.isPaginated(), is(false));

    assertThat(valueProviderModel.getName(), is("recordValueProviderParam"));
    // Checked on the raw data type with no simplification, so the loader must emit an ObjectType
    // here directly.
    assertThat(valueProviderModel.getInputType().getDataType() instanceof ObjectType, is(true));
    assertThat(List.of(((ObjectType) valueProviderModel.getInputType().getDataType()).getProperties()),
               contains(fieldLike("state", StringType.class, true)));

    // Only the presence of the provided value type is checked; its shape is not pinned.
    assertNotNull(valueProviderModel.getProvidedValueType());

    assertNotNull(valueProviderModel.getDisplayPropertiesType());
    assertThat(valueProviderModel.getDisplayPropertiesType().getDataType() instanceof ObjectType, is(true));
  }

  private void assertPaginatedValueProvider(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.valueProviders.paginatedValueProvider"));

    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());
    // The cast is made on the raw input type, so a non-object input ends with ClassCastException.
    // The two number fields, page and limit, must appear in this order.
    assertThat(List.of(((ObjectType) valueProviderModel.getInputType().getDataType()).getProperties()),
               contains(fieldLike("page", NumberType.class, true),
                        fieldLike("limit", NumberType.class, true)));

    // Reported as paginated, while both record providers are expected not to be.
    assertThat(valueProviderModel.isPaginated(), is(true));
    assertThat(valueProviderModel.getName(), is("paginatedValueProvider"));
    assertNotNull(valueProviderModel.getProvidedValueType());
  }

  /**
   * The unparameterised record provider. Its input is a TypeParameter rather than an object with
   * fields, and its display properties carry a single field.
   */
  private void assertRecordValueProvider(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.valueProviders.recordValueProvider"));

    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());

    assertThat(valueProviderModel.isPaginated(), is(false));
    assertThat(valueProviderModel.getName(), is("recordValueProvider"));
    // The instanceof check uses TypeParameter from the org.mule.weave.v2.ts package, not the
    // tooling API types used for most other checks in this file.
    assertThat(valueProviderModel.getInputType().getDataType() instanceof TypeParameter, is(true));

    assertNotNull(valueProviderModel.getProvidedValueType());

    assertNotNull(valueProviderModel.getDisplayPropertiesType());
    assertThat(valueProviderModel.getDisplayPropertiesType().getDataType() instanceof ObjectType, is(true));
    // The display properties carry exactly one string field, helpText, with the flag set to true.
    assertThat(List.of(((ObjectType) valueProviderModel.getDisplayPropertiesType().getDataType()).getProperties()),
               contains(fieldLike("helpText", StringType.class, true)));
  }

  /**
   * Shared by the trigger and operation helpers. The Optional reference must be present and equal
   * to the full dotted path, which also confirms the component sits at the expected list index.
   */
  private void assertModelReference(ExecutableComponentModel<?> model, String expectedReference) {
    assertNotNull(model);
    assertThat(model.getModelReference().isPresent(), is(true));
    assertThat(model.getModelReference().get(), equalTo(expectedReference));
  }

  /**
   * Walks a fixed path through the error output type: simplify it to an object and read its error
   * property. Take the first member of that union, which must be an intersection, then the first
   * part of that intersection, which must be an object.
   */
  private void assertErrorOutputType(ExecutableComponentModel<?> model) {
    ObjectType errorOutputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(model.getErrorOutputType().getDataType());
    assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
    // Each cast encodes an expected shape: if error is not a union, or its first member is not an
    // intersection, the test ends with ClassCastException. Only index 0 of each array is examined,
    // so any later members go unchecked.
    DWType[] dwErrorTypeArray = ((IntersectionType) ((UnionType) TypeUtils.getProperty(errorOutputType, "error")).unionOf()[0])
        .intersectionOf();

    // The two fields may appear in any order. description must be a UnionType, and value must be a
    // SimpleReferenceType, which is not simplified before the match.
    assertThat(List.of(((ObjectType) dwErrorTypeArray[0]).getProperties()), containsInAnyOrder(
                                                                                                fieldLike("description",
                                                                                                          UnionType.class, true),

                                                                                                fieldLike("value",
                                                                                                          SimpleReferenceType.class,
                                                                                                          true)));
  }

  /**
   * getRecords takes only the two custom map inputs and returns an array whose elements are
   * records.
   */
  private void assertGetRecordsOperation(OperationModel operationModel) {
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Both fields are objects with the flag set to false, and they must appear in this order.
    assertThat(List.of(inputType.getProperties()),
               org.hamcrest.Matchers.contains(
                                              fieldLike("customHeaders", ObjectType.class, false),
                                              fieldLike("customQueryParams", ObjectType.class, false)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());

    // The simplifier runs on the data type and then again on its result; the cast to ArrayType is
    // made on the second result.
    DWType bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    DWType simplifiedBodyType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    // Extract the array element type: if it is an object, assert its properties; otherwise, accept any type.
    DWType elementType = WeaveTypeSimplifier.simplifyWeaveType(((ArrayType) simplifiedBodyType).arrayOf());
    // The element may be either an object or AnyType. An object element must carry exactly the
    // record fields, and any other element type fails the else branch.
    if (elementType instanceof ObjectType objType) {
      assertRecordObjectType(objType);
    } else {
      assertThat(elementType, IsInstanceOf.instanceOf(AnyType.class));
    }

    // Called by each non-paginated record operation helper; the four paginated-operation helpers
    // do not check error output.
    assertErrorOutputType(operationModel);

    // Expected false here, while the four paginated-operation helpers below expect true.
    assertThat(operationModel.isPaginated(), is(false));
  }

  /**
   * getRecordById has seven input fields and returns a single record, with its output providers
   * checked last.
   */
  private void assertGetRecordByIdOperation(OperationModel operationModel) {

    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getRecordById");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Any order is accepted. recordId and query1 carry the flag true, the other three strings
    // carry false, and the two custom maps are objects with false.
    assertThat(List.of(inputType.getProperties()),
               org.hamcrest.Matchers.containsInAnyOrder(
                                                        fieldLike("recordId", StringType.class, true),
                                                        fieldLike("recordName", StringType.class, false),
                                                        fieldLike("header1", StringType.class, false),
                                                        fieldLike("query1", StringType.class, true),
                                                        fieldLike("query2", StringType.class, false),
                                                        fieldLike("customHeaders", ObjectType.class, false),
                                                        fieldLike("customQueryParams", ObjectType.class, false)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());

    // Same two-pass simplification as in getRecords, with the second result cast directly; a
    // non-object result ends the test with ClassCastException.
    DWType bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    DWType simplifiedRecordType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    // For getRecordById operation, the body type is an object (not an array) representing the Record.
    assertRecordObjectType((ObjectType) simplifiedRecordType);

    assertErrorOutputType(operationModel);

    assertThat(operationModel.isPaginated(), is(false));

    // Only the output provider map is checked for this operation.
    assertOutputResolvedProviders(operationModel);
  }

  /**
   * Asserts the input resolved providers of the given operation model.
   * <p>
   * This assertion checks that the operation model's map of input resolved providers is correctly configured.
   * The map should contain exactly one entry:
   * <ul>
   * <li>The key must be an {@code ObjectFieldSelector} created for the path "/recordId".</li>
   * <li>The corresponding value must not be null.</li>
   * <li>It must have a non-null {@code valueProviderReference} whose name equals "recordValueProvider" and contains no arguments.</li>
   * </ul>
   *
   * @param operationModel the operation model to be validated. Must not be {@code null}.
   * @throws AssertionError if any of the assertions fail.
   */
  private void assertInputResolvedProviders(OperationModel operationModel) {
    Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders = operationModel.getInputResolvedProviders();
    assertThat(inputResolvedProviders, is(not(nullValue())));
    assertThat(inputResolvedProviders.size(), is(equalTo(1)));

    // Create an ObjectFieldSelector from the path "/recordId".
    ObjectFieldSelector recordIdFieldSelector = ObjectFieldSelector.create("/recordId");
    // Map.get matches keys with equals, so this finds the entry only if selectors created from the
    // same path string compare equal.
    ProviderReferences providerReferences = inputResolvedProviders.get(recordIdFieldSelector);
    assertThat(providerReferences, is(not(nullValue())));

    // Verify the valueProviderReference.
    ProviderReference valueProviderReference = providerReferences.getValueProviderReference();
    assertThat(valueProviderReference, is(not(nullValue())));
    assertThat(valueProviderReference.getName(), is(equalTo("recordValueProvider")));
    // hasSize(0) means the reference has no arguments, unlike the parameterised provider, which
    // has a single state argument.
    assertThat(valueProviderReference.getArguments(), hasSize(0));

    // Verify getValueProviderReferenceFor("/recordId") returns the provider reference.
    Optional<ProviderReference> valueProviderRef = operationModel.getValueProviderReferenceFor("/recordId");
    assertThat(valueProviderRef.isPresent(), is(true));
    assertThat(valueProviderRef.get().getName(), is(equalTo("recordValueProvider")));
    assertThat(valueProviderRef.get().getArguments(), hasSize(0));
  }

  /**
   * getRecordByIdVPWithParam has five input fields, three of which are bound to the parameterised
   * provider through different argument paths. Its output is a single record.
   */
  private void assertGetRecordByIdVPWithParam(OperationModel operationModel) {

    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getRecordByIdVPWithParam");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // country is an object field and province is a top-level string. The argument paths checked
    // later refer to /country/province and to /province respectively.
    assertThat(List.of(inputType.getProperties()),
               org.hamcrest.Matchers.containsInAnyOrder(
                                                        fieldLike("recordId", StringType.class, true),
                                                        fieldLike("province", StringType.class, true),
                                                        fieldLike("country", ObjectType.class, true),
                                                        fieldLike("recordIdWithContextRef", StringType.class, true),
                                                        fieldLike("recordIdWithRelativePath", StringType.class, true)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());

    DWType bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    DWType simplifiedRecordType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    // For getRecordByIdVPWithParam operation, the body type is an object (not an array) representing the Record.
    assertRecordObjectType((ObjectType) simplifiedRecordType);

    assertErrorOutputType(operationModel);

    assertThat(operationModel.isPaginated(), is(false));

    // Checks the input bindings first and then the output map; both are read from the same model.
    assertInputResolvedProvidersWithParam(operationModel);
    assertOutputResolvedProvidersWithParam(operationModel);
  }


  private void assertInputResolvedProvidersWithParam(OperationModel operationModel) {
    Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders = operationModel.getInputResolvedProviders();
    assertThat(inputResolvedProviders, is(not(nullValue())));
    // Exactly three of the five input fields have providers. The three lookups below find
    // recordId, recordIdWithContextRef and recordIdWithRelativePath, so province and country have
    // none.
    assertThat(inputResolvedProviders.size(), is(equalTo(3)));

    // Create an ObjectFieldSelector from the path "/recordId".
    ObjectFieldSelector recordIdFieldSelector = ObjectFieldSelector.create("/recordId");
    ProviderReferences providerReferences = inputResolvedProviders.get(recordIdFieldSelector);
    assertThat(providerReferences, is(not(nullValue())));

    // Verify the valueProviderReference.
    ProviderReference valueProviderReference = providerReferences.getValueProviderReference();
    assertThat(valueProviderReference, is(not(nullValue())));
    assertThat(valueProviderReference.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReference.getArguments(), hasSize(1));
    // Index 0 is read only after hasSize(1) has confirmed that exactly one argument exists.
    ProviderArgument argument = valueProviderReference.getArguments().get(0);
    // Both selectors are compared through toString. The parameter side is the bare name state,
    // while the input side is a slash path into the operation input.
    assertThat(argument.getParameterSelector().toString(), is(equalTo("state")));
    // For recordId, the bound value comes from the nested path /country/province.
    assertThat(argument.getInputSelector().toString(), is(equalTo("/country/province")));

    // Verify the valueProviderReference for "recordIdWithContextRef"
    ObjectFieldSelector recordIdWithContextRefSelector = ObjectFieldSelector.create("/recordIdWithContextRef");
    ProviderReferences providerReferencesWithContextRef = inputResolvedProviders.get(recordIdWithContextRefSelector);
    assertThat(providerReferencesWithContextRef, is(not(nullValue())));

    ProviderReference valueProviderReferenceWithContextRef = providerReferencesWithContextRef.getValueProviderReference();
    assertThat(valueProviderReferenceWithContextRef, is(not(nullValue())));
    assertThat(valueProviderReferenceWithContextRef.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReferenceWithContextRef.getArguments(), hasSize(1));
    ProviderArgument argumentWithContextRef = valueProviderReferenceWithContextRef.getArguments().get(0);
    assertThat(argumentWithContextRef.getParameterSelector().toString(), is(equalTo("state")));
    // The context-ref field resolves to /province, the top-level field, rather than the nested
    // path used for recordId.
    assertThat(argumentWithContextRef.getInputSelector().toString(), is(equalTo("/province")));

    // Verify the valueProviderReference for "recordIdWithRelativePath"
    ObjectFieldSelector recordIdWithRelativePathSelector = ObjectFieldSelector.create("/recordIdWithRelativePath");
    ProviderReferences providerReferencesWithRelativePath = inputResolvedProviders.get(recordIdWithRelativePathSelector);
    assertThat(providerReferencesWithRelativePath, is(not(nullValue())));

    ProviderReference valueProviderReferenceWithRelativePath = providerReferencesWithRelativePath.getValueProviderReference();
    assertThat(valueProviderReferenceWithRelativePath, is(not(nullValue())));
    assertThat(valueProviderReferenceWithRelativePath.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReferenceWithRelativePath.getArguments(), hasSize(1));
    ProviderArgument argumentWithRelativePath = valueProviderReferenceWithRelativePath.getArguments().get(0);
    assertThat(argumentWithRelativePath.getParameterSelector().toString(), is(equalTo("state")));
    // The relative-path field yields the same text, /province, as the context-ref field, so both
    // forms produce identical arguments in this fixture.
    assertThat(argumentWithRelativePath.getInputSelector().toString(), is(equalTo("/province")));

    // Verify getValueProviderReferenceFor("/recordId") returns the provider reference.
    Optional<ProviderReference> valueProviderRef = operationModel.getValueProviderReferenceFor("/recordId");
    assertThat(valueProviderRef.isPresent(), is(true));
    assertThat(valueProviderRef.get().getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderRef.get().getArguments(), hasSize(1));

    // Verify getInputMetadataProviderReferenceFor("/recordId") returns empty as there are no resolved metadata providers.
    Optional<ProviderReference> metadataProviderRef = operationModel.getInputMetadataProviderReferenceFor("/recordId");
    assertThat(metadataProviderRef.isPresent(), is(false));
  }

  /**
   * Asserts that the output resolved providers of the given operation are present as a map.
   *
   * @param operationModel the operation model to validate; must not be {@code null}
   * @throws AssertionError if the outputResolvedProviders map is not as expected
   */
  private void assertOutputResolvedProviders(OperationModel operationModel) {
    // Shared by getRecordById and createRecord. A map is required but no particular entries, so an
    // empty map passes.
    Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders =
        operationModel.getOutputResolvedProviders();


    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, is(IsInstanceOf.instanceOf(Map.class)));

  }

  /**
   * Runs the same checks as assertOutputResolvedProviders, for the parameterised operation.
   */
  private void assertOutputResolvedProvidersWithParam(OperationModel operationModel) {
    Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders =
        operationModel.getOutputResolvedProviders();


    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, is(IsInstanceOf.instanceOf(Map.class)));
  }

  /**
   * Trigger counterpart of the output provider checks; an empty map passes here too.
   */
  private void assertTriggerOutputResolvedProviders(TriggerModel triggerModel) {
    Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders =
        triggerModel.getOutputResolvedProviders();


    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, is(IsInstanceOf.instanceOf(Map.class)));
  }

  /**
   * createRecord takes a record object plus the two custom maps and returns a single record.
   */
  private void assertCreateRecordOperation(OperationModel operationModel) {
    // Assert model reference
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.createRecord");

    // Assert operation parameters type
    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());

    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Verify that the input type contains exactly the "record", "customHeaders" and "customQueryParams" fields.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("record", ObjectType.class, true),
                                                            fieldLike("customHeaders", ObjectType.class, false),
                                                            fieldLike("customQueryParams", ObjectType.class, false)));

    // Verify that the "record" field contains the Record properties.
    DWType recordField = TypeUtils.getProperty(inputType, "record");
    // The property type is read without simplification, so it must already be an ObjectType.
    assertThat(recordField, is(IsInstanceOf.instanceOf(ObjectType.class)));
    ObjectType recordType = (ObjectType) recordField;
    // The record field set checked on outputs is also required on the input record.
    assertRecordObjectType(recordType);

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());

    DWType bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    // Two-pass simplification followed by a direct cast to ObjectType; the response is one record,
    // matching the input.
    DWType simplifiedRespType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    assertRecordObjectType((ObjectType) simplifiedRespType);

    assertErrorOutputType(operationModel);

    assertThat(operationModel.isPaginated(), is(false));

    assertOutputResolvedProviders(operationModel);
  }



  /**
   * Offset pagination takes two string inputs, from and limit, both with the flag true, and
   * returns an array of items.
   */
  private void assertGetOffsetPaginatedOperation(OperationModel operationModel) {
    // Assert model reference
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getOffsetPaginated");

    // Assert operation parameters type
    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Verify that the input type contains "from" and "limit" parameters.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("from", StringType.class, true),
                                                            fieldLike("limit", StringType.class, true)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // For paginated operations the output response is an array of items.
    DWType outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    // The ArrayType check runs before the cast, so a wrong shape fails as an assertion rather than
    // a ClassCastException.
    assertThat(outputType, is(IsInstanceOf.instanceOf(ArrayType.class)));
    ArrayType arrayType = (ArrayType) outputType;
    // Extract the array element type and assert its properties.
    ObjectType itemType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(arrayType.arrayOf());
    // Items use the pagination field set of id, name and email, not the record fields.
    assertPaginationItemObjectType(itemType);

    // Assert operation fields
    assertThat(operationModel.isPaginated(), is(true));

  }


  /**
   * Page-number pagination takes two string inputs, page and limit, both with the flag true, in
   * this order.
   */
  private void assertGetPageNumberPaginatedOperation(OperationModel operationModel) {
    // Assert model reference
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getPageNumberPaginated");

    // Assert operation parameters type
    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Verify that the input type contains "page" and "limit" parameters.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("page", StringType.class, true),
                                                            fieldLike("limit", StringType.class, true)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // For paginated operations the output response is an array of items.
    DWType outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, is(IsInstanceOf.instanceOf(ArrayType.class)));
    ArrayType arrayType = (ArrayType) outputType;
    // Extract the array element type and assert its properties.
    ObjectType itemType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(arrayType.arrayOf());
    assertPaginationItemObjectType(itemType);

    // Assert operation fields
    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Marker pagination: markerToken carries the flag false, while limit carries true.
   */
  private void assertGetMarkerPaginatedOperation(OperationModel operationModel) {
    // Assert model reference
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getMarkerPaginated");

    // Assert operation parameters type
    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Verify that the input type contains "markerToken" and "limit" parameters.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("markerToken", StringType.class, false),
                                                            fieldLike("limit", StringType.class, true)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // For paginated operations the output response is an array of items.
    DWType outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, is(IsInstanceOf.instanceOf(ArrayType.class)));
    ArrayType arrayType = (ArrayType) outputType;
    // Extract the array element type and assert its properties.
    ObjectType itemType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(arrayType.arrayOf());
    assertPaginationItemObjectType(itemType);

    // Assert operation fields
    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Hypermedia pagination: pageMarker and limit both carry the flag false. This is the only
   * paginated operation here whose limit is flagged false.
   */
  private void assertGetHypermediaPaginatedOperation(OperationModel operationModel) {
    // Assert model reference
    assertModelReference(operationModel, "pulseConnector::Connector::connector.operations.getHypermediaPaginated");

    // Assert operation parameters type
    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    final ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
    // Verify that the input type contains "pageMarker" and "limit" parameters.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("pageMarker", StringType.class, false),
                                                            fieldLike("limit", StringType.class, false)));

    // Assert operation output type
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // For paginated operations the output response is an array of items.
    DWType outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, is(IsInstanceOf.instanceOf(ArrayType.class)));
    ArrayType arrayType = (ArrayType) outputType;
    // Extract the array element type and assert its properties.
    ObjectType itemType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(arrayType.arrayOf());
    assertPaginationItemObjectType(itemType);

    // Assert operation fields
    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Asserts that the provided object type contains the basic pagination item properties.
   * <p>
   * The object type is expected to have fields such as "id", "name", and "email" with appropriate types.
   * The field "id" must be of type StringType, "name" of type StringType, and "email" of type StringType.
   *
   * @param paginationItemType The object type representing a pagination item.
   */
  private void assertPaginationItemObjectType(ObjectType paginationItemType) {
    // Exactly these three fields, in any order; an extra or missing field fails the match.
    assertThat(List.of(paginationItemType.getProperties()), containsInAnyOrder(
                                                                               fieldLike("id", StringType.class, true),
                                                                               fieldLike("name", StringType.class, true),
                                                                               fieldLike("email", StringType.class, true)));
  }

  /**
   * Five providers in a fixed order: basic, bearer, API key, OAuth client credentials and OAuth
   * authorization code. Each helper reads its own index and confirms it by reference.
   */
  private void assertConnections(MuleConnectorModel connectorModel) {
    assertThat(connectorModel.getConnections(), hasSize(5));
    assertBasicConnection(connectorModel);
    assertBearerConnection(connectorModel);
    assertApiKeyConnection(connectorModel);
    assertOAuthClientCredentialsConnection(connectorModel);
    assertOAuthAuthorizationCodeConnection(connectorModel);
  }

  /**
   * The basic-auth provider at index 0. It is the only provider whose field labels and semantic
   * terms are checked.
   */
  private void assertBasicConnection(MuleConnectorModel connectorModel) {
    MuleConnectionProviderModel connectionProviderModel = connectorModel.getConnections().get(0);
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.connections.basicAuth"));
    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    // The authentication type is exposed through accept with a callback. The method reference
    // stores the value in the Holder so it can be read after the call returns; every connection
    // helper uses the same capture pattern.
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.basic));
    // The sub type is empty for basic, bearer and API key, and non-empty for both OAuth providers.
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    // Cast directly after simplification, unlike the other connection helpers, which first assert
    // ObjectType.
    ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    // Exact order of baseUri, username and password, all strings with the flag true.
    assertThat(List.of(inputType.getProperties()),
               contains(fieldLike("baseUri", StringType.class, true),
                        fieldLike("username", StringType.class, true),
                        fieldLike("password", StringType.class, true)));
    // The provider itself has no test connection; the connector-level one is checked in
    // assertTestConnection.
    assertNull(connectionProviderModel.getTestConnection());

    // Labels are checked on the simplified type, so the annotations must still be present after
    // simplification.
    assertAnnotations(inputType);
  }

  /**
   * Each field name is passed with its expected label, and password must also carry the semantic
   * term password. The last call passes no field name, only a label.
   */
  private void assertAnnotations(ObjectType inputType) {
    TestUtils.assertLabel(inputType, "baseUri", "Base Uri");
    TestUtils.assertLabel(inputType, "username", "Username");
    TestUtils.assertLabel(inputType, "password", "Password");
    TestUtils.assertSemanticTerms(inputType, "password", List.of("password"));
    TestUtils.assertLabel(inputType, "Pulse basic connection");
  }

  /**
   * The bearer provider at index 1, with inputs baseUri and token in this order.
   */
  private void assertBearerConnection(MuleConnectorModel connectorModel) {
    MuleConnectionProviderModel connectionProviderModel = connectorModel.getConnections().get(1);

    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.connections.bearer"));
    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.bearer));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, is(IsInstanceOf.instanceOf(ObjectType.class)));
    assertThat(List.of(((ObjectType) inputType).getProperties()),
               contains(fieldLike("baseUri", StringType.class, true),
                        fieldLike("token", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * The API key provider at index 2, with inputs baseUri and then apiKey.
   */
  private void assertApiKeyConnection(MuleConnectorModel connectorModel) {
    MuleConnectionProviderModel connectionProviderModel = connectorModel.getConnections().get(2);

    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.connections.apikey"));
    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.apiKey));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));
    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, is(IsInstanceOf.instanceOf(ObjectType.class)));
    assertThat(List.of(((ObjectType) inputType).getProperties()),
               contains(fieldLike("baseUri", StringType.class, true),
                        fieldLike("apiKey", StringType.class, true)));

    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * The OAuth client-credentials provider at index 3, of type oauth2 with a sub type present.
   */
  private void assertOAuthClientCredentialsConnection(MuleConnectorModel connectorModel) {
    MuleConnectionProviderModel connectionProviderModel = connectorModel.getConnections().get(3);
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.connections.oauthClientCredentials"));
    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    // Only non-emptiness of the sub type is checked. This provider and the authorization-code
    // provider therefore differ in these assertions only by index and reference.
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, is(IsInstanceOf.instanceOf(ObjectType.class)));
    // accessToken comes before baseUri here, the reverse of the non-OAuth providers, which list
    // baseUri first.
    assertThat(List.of(((ObjectType) inputType).getProperties()),
               contains(fieldLike("accessToken", StringType.class, true),
                        fieldLike("baseUri", StringType.class, true)));

    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * The authorization-code provider at index 4. Its checks mirror the client-credentials helper
   * apart from the index and the reference.
   */
  private void assertOAuthAuthorizationCodeConnection(MuleConnectorModel connectorModel) {
    MuleConnectionProviderModel connectionProviderModel = connectorModel.getConnections().get(4);
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.connections.oauthAuthorizationCode"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, is(IsInstanceOf.instanceOf(ObjectType.class)));
    assertThat(List.of(((ObjectType) inputType).getProperties()),
               contains(fieldLike("accessToken", StringType.class, true),
                        fieldLike("baseUri", StringType.class, true)));

    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * The connector-level test connection must exist and carry its own reference directly under the
   * connector path.
   */
  private void assertTestConnection(TestConnectionModel testConnection) {
    assertThat(testConnection, is(not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
               equalTo("pulseConnector::Connector::connector.testConnection"));
  }

  /**
   * Asserts that the provided object type contains the expected properties for a record.
   * <p>
   * The object type is expected to have exactly the fields "recordId", "friendlyName", "status", "type",
   * "recordIntegerId" and "recordDate", in any order.
   *
   * @param recordType The object type representing a record.
   */
  private void assertRecordObjectType(ObjectType recordType) {
    // recordId is expected as a UnionType with the flag true. The other five fields carry false,
    // and recordIntegerId is the only NumberType among them.
    assertThat(List.of(recordType.getProperties()), containsInAnyOrder(
                                                                       fieldLike("recordId", UnionType.class, true),
                                                                       fieldLike("friendlyName", StringType.class, false),
                                                                       fieldLike("status", StringType.class, false),
                                                                       fieldLike("type", StringType.class, false),
                                                                       fieldLike("recordIntegerId", NumberType.class, false),
                                                                       fieldLike("recordDate", StringType.class, false)));
  }
}
