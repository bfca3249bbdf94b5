/*
 * Loads a sample Mule connector module through MuleModelLoader, backed by one shared DataWeave
 * scripting engine, and checks the resulting MuleConnectorModel piece by piece, along with several
 * ways loading can fail. The main test hands the loaded model to assertMuleConnectorModel. That
 * helper checks top-level metadata and then fans out to helpers for connections, the connector
 * test connection, operations, value providers and triggers. Each of those checks list entries at
 * fixed indexes, so the loader's output order is itself under test. Most type checks run a model's
 * DataWeave type through WeaveTypeSimplifier and cast the result, so an unexpected type shape
 * surfaces as a ClassCastException instead of an assertion message.
 */
package com.garletia.connectivity.mule.internal.loader;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertLabel;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertSemanticTerms;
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
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.value.Holder;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.core.IsInstanceOf;
import org.jspecify.annotations.NonNull;
import org.junit.jupiter.api.Assertions;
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
import org.mule.weave.v2.standin.NoDataWeaveEngineException;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.SimpleReferenceType;

/**
 * JUnit 5 test class with no per-test state: every test reads the static loaders below. Assertions
 * mix Hamcrest matchers with JUnit's own assert methods.
 */
public class MuleConnectorLoaderTest {

  /**
   * One scripting engine is created per class load and shared by every test through muleLoader, so
   * module compilation state lives in this single instance for the whole class.
   */
  private static final DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine();
  /**
   * Loader obtained from its factory instead of by direct construction; only
   * testConfigureBuilderInvalidTypeMuleConnectorLoader uses it, calling configureBuilder directly
   * without going through module loading.
   */
  private static final MuleConnectorLoader muleConnectorLoader = new MuleConnectorLoaderFactory().create();

  /**
   * The raw LanguageModelLoader cast lets a MuleModelLoader be held under the typed interface with
   * MuleConnectorModel and its Builder as type arguments. The compiler does not check that
   * pairing, so a mismatch would only appear when loadModule's result is used as a
   * MuleConnectorModel.
   */
  private static final LanguageModelLoader<@NonNull MuleConnectorModel, MuleConnectorModel.@NonNull Builder> muleLoader =
      (LanguageModelLoader) new MuleModelLoader(dataWeaveEngine);

  /**
   * End-to-end happy path. It loads the full sample connector by its DataWeave module identifier,
   * and every structural expectation lives in assertMuleConnectorModel and the helpers it calls.
   */
  @Test
  void testConnectorModelLoadingWithDescriptorAndConnectionAndOperationAndTrigger() {
    // The identifier uses DataWeave's double-colon module path syntax. The connector value itself
    // is found inside that module, as the model reference checked later ends in ::connector.
    MuleConnectorModel connectorModel =
        muleLoader.loadModule("com::mulesoft::connectivity::pulseconnector::anypoint::Connector");
    assertMuleConnectorModel(connectorModel);
  }

  /**
   * Loading a module whose category value is INVALID must fail. The failure arrives wrapped: the
   * test inspects the cause, not the thrown exception itself.
   */
  @Test
  void testConnectorModelLoadingWithInvalidCategory() {
    RuntimeException runtimeException = Assertions.assertThrows(RuntimeException.class,
        () -> muleLoader.loadModule("pulseConnectorWithInvalidCategory::Connector"));

    // The expected text is exactly the message Java's Enum.valueOf gives for an unknown constant
    // name. The category string therefore reaches a lookup on Mule's Category enum unchanged, and
    // that failure is rethrown as the cause of a RuntimeException.
    assertThat(runtimeException.getCause().getMessage(),
               is("No enum constant org.mule.runtime.api.meta.Category.INVALID"));
  }

  /**
   * An identifier that names no resolvable module fails during DataWeave compilation. Here the
   * CompilationException is thrown directly, not wrapped like the category and placement failures.
   */
  @Test
  void testConnectorModelLoadingWithInvalidModuleReference() {
    CompilationException compilationException = Assertions.assertThrows(CompilationException.class,
        () -> muleLoader.loadModule("pulseConnectorWithInvalidPath::Connector"));
    // containsString is used instead of equality, so extra text the compiler adds around this
    // sentence does not break the test. The identifier inside the message must still match
    // exactly.
    assertThat(compilationException.getMessage(),
               containsString("Unable to resolve module with identifier pulseConnectorWithInvalidPath::Connector."));
  }

  @Test
  void testModuleLoadingWithoutDataWeaveEngine() {
    // Without the DataWeave engine the loader stops where the module would be compiled, with the stand-in's message.
    NoDataWeaveEngineException exception = Assertions.assertThrows(NoDataWeaveEngineException.class,
        () -> muleLoader.loadModule("com::mulesoft::connectivity::pulseconnector::anypoint::Connector"));
    assertThat(exception.getMessage(), startsWith("No DataWeave engine is present"));
  }

  /**
   * Drives configureBuilder directly with a hand-built DataWeaveObjectReference whose type is
   * AnyType. This checks that the connector value's type is validated to be an object before a
   * builder is filled.
   */
  @Test
  void testConfigureBuilderInvalidTypeMuleConnectorLoader() {
    // The reference carries the connector path, an AnyType and an empty HashMap, and the last
    // configureBuilder argument is null. For this test to pass, the type check has to throw before
    // anything dereferences that null.
    IllegalStateException illegalStateException = Assertions.assertThrows(IllegalStateException.class,
        () -> muleConnectorLoader.configureBuilder(
            new MuleConnectorModel.Builder(),
            new DataWeaveObjectReference(
                "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector",
                new AnyType(),
                new HashMap<>()
            ),
            null
        )
    );
    // Exact message match. Both the expected kind (Object) and the found kind (Any) are part of
    // the text, so rewording the message in the loader breaks this assertion.
    assertThat(illegalStateException.getMessage(), is("Invalid connector type. Expected Object but Any found"));
  }

  /**
   * An OAuth connection provider declared without a placement attribute must make loading fail,
   * instead of falling back to some placement.
   */
  @Test
  void testConnectorModelLoadingWithoutPlacementAttributeInOAuth() {
    RuntimeException runtimeException = Assertions.assertThrows(RuntimeException.class,
        () -> muleLoader.loadModule("pulseConnectorWithoutPlacement::Connector"));
    // The cause must be an IllegalStateException specifically. A cause of another type with the
    // same message would still fail this assertion.
    Assertions.assertInstanceOf(IllegalStateException.class, runtimeException.getCause());
    assertThat(runtimeException.getCause().getMessage(), is(
        "OAuth Connection Provider doesn't have 'placement' attribute"));

  }

  /**
   * Checks top-level connector metadata, then delegates to one helper per model section. Each
   * helper asserts list size and position, so adding, removing or reordering a connection,
   * operation, value provider or trigger in the sample module means updating the matching helper.
   */
  private void assertMuleConnectorModel(MuleConnectorModel connectorModel) {
    assertThat(connectorModel.getModelReference().isPresent(), is(true));
    // Model references are built by appending the value's name inside the module to the module
    // identifier. Nested components extend this path further, for example with
    // .operations.getRecords or .connections.BasicAuth.
    assertThat(connectorModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector"));

    // Name and display name are both expected to be the same plain string here, so the sample
    // gives no separate display name, or the loader defaults it to the name.
    assertThat(connectorModel.getName(), equalTo("pulseconnector"));
    assertThat(connectorModel.getDisplayName(), equalTo("pulseconnector"));
    assertThat(connectorModel.getDescription(), equalTo("Pulse Test Connector"));
    assertThat(connectorModel.getVendor(), equalTo("auto-generated"));
    assertThat(connectorModel.getVersion(), equalTo("0.0.1-SNAPSHOT"));
    assertThat(connectorModel.getCategory(), equalTo(Category.SELECT));
    // Connections are checked first; the connector-level test connection is checked separately.
    // Each connection provider's own test connection is asserted null inside the connection
    // helpers.
    assertConnections(connectorModel);
    assertTestConnection(connectorModel.getTestConnection());
    assertOperations(connectorModel.getOperations());
    assertValueProviders(connectorModel.getValueProviders());
    assertTriggers(connectorModel.getTriggers());
  }

  /**
   * Matches operations by index, in the order the loader returns them. Each index is paired with a
   * helper that first asserts the model reference, so a reordering fails on the reference string
   * before any type check runs.
   */
  private void assertOperations(List<OperationModel> operations) {
    // The total count is pinned at sixteen, so a change in how many operations the sample module
    // exports fails here even when the checked positions still match.
    assertThat(operations, hasSize(16));
    assertCreateRecordOperation(operations.get(0));
    assertGetPageNumberPaginatedOperation(operations.get(1));
    assertGetOffsetPaginatedOperation(operations.get(2));
    assertGetRecordByIdOperation(operations.get(3));
    assertGetRecordsOperation(operations.get(4));
    assertGetRecordByIdStaticOperation(operations.get(5));
    assertGetRecordByIdVPOperation(operations.get(6));
    assertDeleteRecordsOperation(operations.get(7));
    assertDeleteRecordOperation(operations.get(8));
    assertGetRecordByIdWithDefaultOperation(operations.get(9));
    assertGetHypermediaPaginatedOperation(operations.get(10));
    assertGetMarkerPaginatedOperation(operations.get(11));
    assertGetRecordByIdVPWithParam(operations.get(12));

  }

  /**
   * Four triggers in fixed order: non-paginated, paginated, non-paginated by date, paginated by
   * date. Every helper asserts the shared empty input type and a non-null output resolved-provider
   * map.
   */
  private void assertTriggers(List<TriggerModel> triggers) {
    assertThat(triggers, hasSize(4));
    assertNonPaginatedTrigger(triggers.get(0));
    assertPaginatedTrigger(triggers.get(1));
    assertNonPaginatedByDateTrigger(triggers.get(2));
    assertPaginatedByDateTrigger(triggers.get(3));
  }

  /**
   * A paginated trigger's output simplifies to an object with id, name and email fields plus
   * recordDate, in that exact order because contains is order-sensitive.
   */
  private void assertPaginatedTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel,
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.triggers.onNewRecordPaginatedTrigger");
    assertTriggerInputType(triggerModel);
    assertNotNull(triggerModel.getOutputType());
    assertNotNull(triggerModel.getOutputType().getDataType());
    // The cast assumes the simplifier reduces the declared output type to a single ObjectType. Any
    // other shape makes the test fail with a ClassCastException before the field assertion runs.
    ObjectType outputType =
      (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getOutputType().getDataType());

    // The third fieldLike argument is true for id, name and email and false for recordDate.
    // Changing that flag for any field in the sample module fails this matcher.
    assertThat(
      List.of(outputType.getProperties()),
      contains(fieldLike("id", StringType.class, true),
               fieldLike("name", StringType.class, true),
               fieldLike("email", StringType.class, true),
               fieldLike("recordDate", StringType.class, false)));

    // isPaginated is what tells this trigger apart from onNewRecordTrigger in the assertions,
    // together with the model reference and the different output fields.
    assertThat(triggerModel.isPaginated(), is(true));
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  /**
   * A non-paginated trigger's output carries the same six record fields that
   * assertRecordObjectType checks. Here, however, they are matched in a fixed order, so field
   * order in the loaded type matters for triggers but not for operation records.
   */
  private void assertNonPaginatedTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel,
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.triggers.onNewRecordTrigger");
    assertTriggerInputType(triggerModel);
    assertNotNull(triggerModel.getOutputType());
    assertNotNull(triggerModel.getOutputType().getDataType());
    ObjectType outputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getOutputType().getDataType());

    // Only recordId gets true as the third fieldLike argument; the other five get false.
    // recordIntegerId is the single numeric field, and it must simplify to NumberType.
    assertThat(List.of(outputType.getProperties()), contains(
        fieldLike("recordId", StringType.class, true),
        fieldLike("friendlyName", StringType.class, false),
        fieldLike("status", StringType.class, false),
        fieldLike("type", StringType.class, false),
        fieldLike("recordIntegerId", NumberType.class, false),
        fieldLike("recordDate", StringType.class, false)));

    assertThat(triggerModel.isPaginated(), is(false));
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  /**
   * Shared by all four triggers: each has an input type that simplifies to an object with zero
   * properties. A non-null input type is still required even though nothing is configurable.
   */
  private void assertTriggerInputType(TriggerModel triggerModel) {
    assertNotNull(triggerModel.getInputType());
    assertNotNull(triggerModel.getInputType().getDataType());
    ObjectType inputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getInputType().getDataType());
    // hasSize(0) on the property list means an input type with any property fails, not only a
    // non-object one. The cast above already rejects non-objects.
    assertThat(List.of(inputType.getProperties()), hasSize(0));
  }

  /**
   * Same output shape and paginated flag as assertNonPaginatedTrigger; the only difference
   * asserted is the model reference ending in onNewRecordByDateTrigger.
   */
  private void assertNonPaginatedByDateTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel,
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.triggers.onNewRecordByDateTrigger");
    assertTriggerInputType(triggerModel);
    assertNotNull(triggerModel.getOutputType());
    assertNotNull(triggerModel.getOutputType().getDataType());
    ObjectType outputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getOutputType().getDataType());

    assertThat(List.of(outputType.getProperties()), contains(
        fieldLike("recordId", StringType.class, true),
        fieldLike("friendlyName", StringType.class, false),
        fieldLike("status", StringType.class, false),
        fieldLike("type", StringType.class, false),
        fieldLike("recordIntegerId", NumberType.class, false),
        fieldLike("recordDate", StringType.class, false)));

    assertThat(triggerModel.isPaginated(), is(false));
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  /**
   * Mirrors assertPaginatedTrigger field for field. Only the reference, which ends in
   * onNewRecordByDatePaginatedTrigger, tells the two apart.
   */
  private void assertPaginatedByDateTrigger(TriggerModel triggerModel) {
    assertModelReference(triggerModel,
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.triggers.onNewRecordByDatePaginatedTrigger");
    assertTriggerInputType(triggerModel);
    assertNotNull(triggerModel.getOutputType());
    assertNotNull(triggerModel.getOutputType().getDataType());
    ObjectType outputType =
      (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getOutputType().getDataType());

    assertThat(
      List.of(outputType.getProperties()),
      contains(fieldLike("id", StringType.class, true),
               fieldLike("name", StringType.class, true),
               fieldLike("email", StringType.class, true),
               fieldLike("recordDate", StringType.class, false)));

    assertThat(triggerModel.isPaginated(), is(true));
    assertTriggerOutputResolvedProviders(triggerModel);
  }

  /**
   * Five value providers in load order. The third, recordValueProviderParam, is the one the
   * getRecordByIdVPWithParam operation binds with a state argument, so its input field name has to
   * stay in step with that operation's argument selectors.
   */
  private void assertValueProviders(List<ValueProviderModel> valueProviders) {
    assertThat(valueProviders, hasSize(5));
    assertStaticValueProvider(valueProviders.get(0));
    assertRecordValueProvider(valueProviders.get(1));
    assertRecordValueProviderParam(valueProviders.get(2));
    assertPaginatedValueProvider(valueProviders.get(3));
    assertRecordTypeValueProvider(valueProviders.get(4));
  }

  /**
   * A value provider that takes a parameter: its input object has exactly one field, state, and
   * that name is what the operation-side argument selectors point at. It also must expose an
   * object-typed display properties type.
   */
  private void assertRecordValueProviderParam(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(), equalTo(
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.valueProviders.recordValueProviderParam"));
    assertThat(valueProviderModel.isPaginated(), is(false));
    assertThat(valueProviderModel.getName(), is("recordValueProviderParam"));
    assertThat(valueProviderModel.getInputType().getDataType() instanceof ObjectType, is(true));
    // Unlike most checks here, the input type is cast without passing through WeaveTypeSimplifier,
    // so the loader must already store it as an ObjectType.
    assertThat(
               List.of(
                       ((ObjectType) valueProviderModel.getInputType().getDataType()).getProperties()),
               contains(fieldLike("state", StringType.class, true)));
    assertNotNull(valueProviderModel.getProvidedValueType());
    assertNotNull(valueProviderModel.getDisplayPropertiesType());
    assertThat(valueProviderModel.getDisplayPropertiesType().getDataType() instanceof ObjectType, is(true));
  }


  /**
   * A paginated value provider's input simplifies to an object with query, headers and cookie
   * sub-objects in that order. The pagination parameters sit inside query.
   */
  private void assertPaginatedValueProvider(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(), equalTo(
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.valueProviders.paginatedValueProvider"));

    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());
    // Simplified before casting, unlike the other value-provider input checks. The raw input type
    // may therefore be a wrapper that only reduces to an object after simplification.
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
        valueProviderModel.getInputType().getDataType()
    );

    // All three properties must be ObjectType after simplification. An empty query, headers or
    // cookie group still has to appear as an object, not be dropped.
    assertThat(List.of(inputType.getProperties()), contains(
        fieldLike("query", ObjectType.class, true),
        fieldLike("headers", ObjectType.class, true),
        fieldLike("cookie", ObjectType.class, true)
    ));
    // Reads the query property's type by name out of the simplified input. The instanceOf check
    // comes before the cast so a wrong shape fails with a matcher message instead of a
    // ClassCastException.
    DWType queryProperty = TypeUtils.getProperty(inputType, "query");
    assertThat(queryProperty, IsInstanceOf.instanceOf(ObjectType.class));
    ObjectType queryType = (ObjectType) queryProperty;
    // containsInAnyOrder: pageNum and limit may come in either order, but no other query field is
    // allowed, and both must be numeric.
    assertThat(
      List.of(queryType.getProperties()),
      containsInAnyOrder(
        fieldLike("pageNum", NumberType.class, true),
        fieldLike("limit", NumberType.class, true)
    ));
    assertThat(valueProviderModel.isPaginated(), is(true));
    assertThat(valueProviderModel.getName(), is("paginatedValueProvider"));
    assertNotNull(valueProviderModel.getProvidedValueType());
  }

  /**
   * The static provider's input must be an object as loaded, without simplification. Only presence
   * of the provided value type is checked, not its shape.
   */
  private void assertStaticValueProvider(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(), equalTo(
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.valueProviders.staticValueProvider"));
    assertThat(valueProviderModel.isPaginated(), is(false));
    assertThat(valueProviderModel.getName(), is("staticValueProvider"));
    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());
    assertThat(valueProviderModel.getInputType().getDataType() instanceof ObjectType, is(true));
    assertNotNull(valueProviderModel.getProvidedValueType());
  }

  /**
   * Same checks as assertStaticValueProvider except for name and reference. No display-properties
   * type is asserted for this provider.
   */
  private void assertRecordTypeValueProvider(ValueProviderModel valueProviderModel) {
    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(), equalTo(
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.valueProviders.recordTypeValueProvider"));
    assertThat(valueProviderModel.isPaginated(), is(false));
    assertThat(valueProviderModel.getName(), is("recordTypeValueProvider"));
    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());
    assertThat(valueProviderModel.getInputType().getDataType() instanceof ObjectType, is(true));
    assertNotNull(valueProviderModel.getProvidedValueType());
  }

  /**
   * Besides the common checks, requires a display properties object whose only field is helpText,
   * a string with true as the third fieldLike argument. getRecordByIdVP-style operations resolve
   * to this provider by name.
   */
  private void assertRecordValueProvider(ValueProviderModel valueProviderModel) {

    assertNotNull(valueProviderModel);
    assertThat(valueProviderModel.getModelReference().isPresent(), is(true));
    assertThat(valueProviderModel.getModelReference().get(), equalTo(
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.valueProviders.recordValueProvider"));
    assertNotNull(valueProviderModel.getInputType());
    assertNotNull(valueProviderModel.getInputType().getDataType());
    assertThat(valueProviderModel.isPaginated(), is(false));
    assertThat(valueProviderModel.getName(), is("recordValueProvider"));
    assertThat(valueProviderModel.getInputType().getDataType() instanceof ObjectType, is(true));
    assertNotNull(valueProviderModel.getProvidedValueType());
    assertNotNull(valueProviderModel.getDisplayPropertiesType());
    assertThat(valueProviderModel.getDisplayPropertiesType().getDataType() instanceof ObjectType, is(true));
    // contains with a single matcher means the display properties object must have exactly one
    // property; an added display field in the sample breaks this.
    assertThat(
               List.of(
                       ((ObjectType) valueProviderModel.getDisplayPropertiesType().getDataType()).getProperties()),
               contains(fieldLike("helpText", StringType.class, true)));
  }

  /**
   * Shared reference check for operations and triggers, typed on ExecutableComponentModel so both
   * kinds can use it. It asserts non-null first so a missing list entry fails with a clear
   * assertion.
   */
  private void assertModelReference(ExecutableComponentModel<?> model, String expectedReference) {
    assertNotNull(model);
    assertThat(model.getModelReference().isPresent(), is(true));
    assertThat(model.getModelReference().get(), equalTo(expectedReference));
  }

  /**
   * Walks the error output type: the object's error property must be a union, its first member an
   * intersection, and that intersection's first part an object holding the error fields. Any
   * deviation fails on a cast.
   */
  private void assertErrorOutputType(ExecutableComponentModel<?> model) {
    ObjectType errorOutputType =
        (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(model.getErrorOutputType().getDataType());
    assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));

    // The first member of the "error" union is an intersection whose first part holds the error fields
    final IntersectionType dwErrorTypeArray =
        (IntersectionType) ((UnionType) TypeUtils.getProperty(errorOutputType, "error")).unionOf()[0];

    // containsInAnyOrder with two matchers: the error object must have exactly description and
    // value. description stays a union type and value a SimpleReferenceType, so the simplifier
    // leaves these nested types as they are.
    assertThat(
               List.of(((ObjectType)dwErrorTypeArray.intersectionOf()[0]).getProperties()),
               containsInAnyOrder(
                       fieldLike("description", UnionType.class, true),
                       fieldLike("value", SimpleReferenceType.class, true)));
  }

  /**
   * getRecords returns a list: the output simplifies to an array whose element type is then
   * checked. The element is allowed to be either the record object or AnyType.
   */
  private void assertGetRecordsOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
        "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // The output is simplified, and the result is simplified again before being cast to ArrayType.
    // The element type gets its own simplification pass as well.
    var bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    var simplifiedBodyType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    var elementType = WeaveTypeSimplifier.simplifyWeaveType(
                                                                                             ((ArrayType) simplifiedBodyType)
                                                                                                                              .arrayOf());
      // Both element shapes are accepted: an object element must match the record fields, while
      // any other element type must be AnyType. Any other type fails the assertion.
      if (elementType instanceof ObjectType objType) {
          assertRecordObjectType(objType);
      } else {
          assertThat(elementType, IsInstanceOf.instanceOf(AnyType.class));
      }

    assertErrorOutputType(operationModel);
    assertThat(operationModel.isPaginated(), is(false));
  }

  /**
   * Single-record lookup: one input object combining recordId, header1, query1 and query2;
   * record-shaped output; the standard error output; and a non-null output provider map.
   */
  private void assertGetRecordByIdOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecordById");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    // The cast assumes the simplified input is one flat object; all four input names are direct
    // properties of it.
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
        operationModel.getInputType().getDataType());
    // Order is free, but the set is exact. recordId and query1 get true as the third fieldLike
    // argument, while header1 and query2 get false.
    assertThat(List.of(inputType.getProperties()), containsInAnyOrder(
                                                                      fieldLike("recordId", StringType.class, true),
                                                                      fieldLike("header1", StringType.class, false),
                                                                      fieldLike("query1", StringType.class, true),
                                                                      fieldLike("query2", StringType.class, false)));
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    // Same double simplification as getRecords, but here the final result is cast straight to
    // ObjectType, because this operation returns one record rather than an array.
    var bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    var simplifiedRecordType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    assertRecordObjectType((ObjectType) simplifiedRecordType);
    // Check Error output
    assertErrorOutputType(operationModel);
    assertThat(operationModel.isPaginated(), is(false));

    // Only requires the output resolved-provider map to exist. This operation's input-side
    // provider bindings are not asserted here.
    assertOutputResolvedProviders(operationModel);
  }

    private void assertInputResolvedProviders(OperationModel operationModel) {

        var inputResolvedProviders = operationModel.getInputResolvedProviders();

        assertThat(inputResolvedProviders, is(not(nullValue())));
        assertThat(inputResolvedProviders.size(), is(equalTo(1)));

        var recordIdFieldSelector = ObjectFieldSelector.create("/recordId");
        var providerReferences =
                inputResolvedProviders.get(recordIdFieldSelector);
        assertThat(providerReferences, is(not(nullValue())));

        var valueProviderReference = providerReferences.getValueProviderReference();
        assertThat(valueProviderReference, is(not(nullValue())));
        assertThat(valueProviderReference.getName(), is(equalTo("recordValueProvider")));
        assertThat(valueProviderReference.getArguments(), hasSize(0));

        var valueProviderRef = operationModel.getValueProviderReferenceFor("/recordId");

        assertThat(valueProviderRef.isPresent(), is(true));
        assertThat(valueProviderRef.get().getName(), is(equalTo("recordValueProvider")));
        assertThat(valueProviderRef.get().getArguments(), hasSize(0));
    }

  /**
   * Operation whose recordId-style inputs are bound to a value provider that takes an argument. It
   * checks the input shape, the record output, the error output, then input and output provider
   * bindings.
   */
  private void assertGetRecordByIdVPWithParam(OperationModel operationModel) {
    assertModelReference(operationModel,
            "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecordByIdVPWithParam");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
            operationModel.getInputType().getDataType());
    // country is an object, while province is a top-level string. The argument selectors below
    // read /country/province for one binding and /province for the others, so both fields have to
    // exist for those paths to land.
    assertThat(List.of(inputType.getProperties()), containsInAnyOrder(
            fieldLike("recordId", StringType.class, true),
            fieldLike("province", StringType.class, true),
            fieldLike("country", ObjectType.class, true),
            fieldLike("recordIdWithContextRef", StringType.class, true),
            fieldLike("recordIdWithRelativePath", StringType.class, true)));
    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    var simplifiedRecordType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    assertRecordObjectType((ObjectType) simplifiedRecordType);

    assertErrorOutputType(operationModel);
    assertThat(operationModel.isPaginated(), is(false));

    // assert input
    assertInputResolvedProvidersWithParam(operationModel);
    // assert output
    assertOutputResolvedProvidersWithParam(operationModel);
  }

  /**
   * The three value-provider bindings on this operation all target recordValueProviderParam with
   * one argument named state. They differ only in which input path feeds that argument.
   */
  private void assertInputResolvedProvidersWithParam(OperationModel operationModel) {

    var inputResolvedProviders = operationModel.getInputResolvedProviders();

    assertThat(inputResolvedProviders, is(not(nullValue())));
    // Exactly three bound inputs: recordId, recordIdWithContextRef and recordIdWithRelativePath.
    // The plain province and country fields carry no binding.
    assertThat(inputResolvedProviders.size(), is(equalTo(3)));

    // A freshly created selector is used as the map key. The lookup therefore depends on selector
    // equality, not on reusing the loader's own key instance.
    var recordIdFieldSelector = ObjectFieldSelector.create("/recordId");
    var providerReferences =
            inputResolvedProviders.get(recordIdFieldSelector);
    assertThat(providerReferences, is(not(nullValue())));

    var valueProviderReference = providerReferences.getValueProviderReference();
    assertThat(valueProviderReference, is(not(nullValue())));
    assertThat(valueProviderReference.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReference.getArguments(), hasSize(1));
    var argument = valueProviderReference.getArguments().get(0);
    // The parameter selector prints without a leading slash, while input selectors print with one.
    // The string comparisons below depend on each selector's toString format.
    assertThat(argument.getParameterSelector().toString(), is(equalTo("state")));
    // This binding reads the nested province field inside the country object, as an absolute path
    // from the input root.
    assertThat(argument.getInputSelector().toString(), is(equalTo("/country/province")));


    // The binding declared through a context reference must end up as an ordinary absolute input
    // selector, checked below.
    var recordIdWithContextRefSelector = ObjectFieldSelector.create("/recordIdWithContextRef");
    var providerReferencesWithContextRef =
            inputResolvedProviders.get(recordIdWithContextRefSelector);
    assertThat(providerReferencesWithContextRef, is(not(nullValue())));

    var valueProviderReferenceWithContextRef = providerReferencesWithContextRef.getValueProviderReference();
    assertThat(valueProviderReferenceWithContextRef, is(not(nullValue())));
    assertThat(valueProviderReferenceWithContextRef.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReferenceWithContextRef.getArguments(), hasSize(1));
    var argumentWithContextRef = valueProviderReferenceWithContextRef.getArguments().get(0);
    assertThat(argumentWithContextRef.getParameterSelector().toString(), is(equalTo("state")));
    // Resolves to the top-level province field, not the nested one. The context reference is
    // expressed against the input root.
    assertThat(argumentWithContextRef.getInputSelector().toString(), is(equalTo("/province")));


    // A relative path in the declaration must also normalise to an absolute selector; here it
    // gives the same /province as the context-reference form.
    var recordIdWithRelativePathSelector = ObjectFieldSelector.create("/recordIdWithRelativePath");
    var providerReferencesWithRelativePath =
            inputResolvedProviders.get(recordIdWithRelativePathSelector);
    assertThat(providerReferencesWithRelativePath, is(not(nullValue())));

    var valueProviderReferenceWithRelativePath = providerReferencesWithRelativePath.getValueProviderReference();
    assertThat(valueProviderReferenceWithRelativePath, is(not(nullValue())));
    assertThat(valueProviderReferenceWithRelativePath.getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderReferenceWithRelativePath.getArguments(), hasSize(1));
    var argumentWithRelativePath = valueProviderReferenceWithRelativePath.getArguments().get(0);
    assertThat(argumentWithRelativePath.getParameterSelector().toString(), is(equalTo("state")));
    assertThat(argumentWithRelativePath.getInputSelector().toString(), is(equalTo("/province")));



    // The string-path convenience lookup must agree with the selector-keyed map entry for
    // /recordId, including the argument count.
    var valueProviderRef = operationModel.getValueProviderReferenceFor("/recordId");
    assertThat(valueProviderRef.isPresent(), is(true));
    assertThat(valueProviderRef.get().getName(), is(equalTo("recordValueProviderParam")));
    assertThat(valueProviderRef.get().getArguments(), hasSize(1));

    // recordId has a value provider but no metadata provider, so the metadata lookup on the same
    // path must come back empty.
    var metadataProviderRef = operationModel.getInputMetadataProviderReferenceFor("/recordId");
    assertThat(metadataProviderRef.isPresent(), is(false));
  }


  /**
   * Checks only that the operation exposes a non-null Map of output resolved providers. Its
   * entries are not inspected.
   */
  private void assertOutputResolvedProviders(OperationModel operationModel) {
    var outputResolvedProviders = operationModel.getOutputResolvedProviders();
    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, IsInstanceOf.instanceOf(Map.class));

  }

  /**
   * Same presence-and-type check as assertOutputResolvedProviders, applied to the operation whose
   * inputs carry parameterised bindings.
   */
  private void assertOutputResolvedProvidersWithParam(OperationModel operationModel) {
    var outputResolvedProviders = operationModel.getOutputResolvedProviders();
    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, IsInstanceOf.instanceOf(Map.class));
  }

  /**
   * Trigger counterpart of the operation output-provider check. Every trigger helper calls it
   * after its field assertions.
   */
  private void assertTriggerOutputResolvedProviders(TriggerModel triggerModel) {
    var outputResolvedProviders = triggerModel.getOutputResolvedProviders();
    assertThat(outputResolvedProviders, is(not(nullValue())));
    assertThat(outputResolvedProviders.size(), is(greaterThanOrEqualTo(0)));
    assertThat(outputResolvedProviders, IsInstanceOf.instanceOf(Map.class));
  }

  /**
   * createRecord takes its request body as a single input property whose name is the operation
   * name followed by --body. That body must be the record object, and the response must be the
   * same record shape.
   */
  private void assertCreateRecordOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.createRecord");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
        operationModel.getInputType().getDataType());
    // The request body is a object | DWType(object)
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("createRecord--body", ObjectType.class, true)));
    // The body property's type is read by name. This is the same string matched above, so renaming
    // the body-field convention breaks both lines.
    var recordField = TypeUtils.getProperty(inputType, "createRecord--body");
    assertThat(recordField, IsInstanceOf.instanceOf(ObjectType.class));
    ObjectType recordType = (ObjectType)recordField;
    assertRecordObjectType(recordType);

    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var bodyDwType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    var simplifiedRespType = WeaveTypeSimplifier.simplifyWeaveType(bodyDwType);
    assertRecordObjectType((ObjectType) simplifiedRespType);

    assertErrorOutputType(operationModel);
    assertThat(operationModel.isPaginated(), is(false));

    assertOutputResolvedProviders(operationModel);
  }

  /**
   * Offset pagination: from and limit, both numeric, in that exact order, and an output that
   * simplifies to an array.
   */
  private void assertGetOffsetPaginatedOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getPaginatedRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
                                                                              operationModel.getInputType().getDataType());

    // contains is order-sensitive here, so from must come before limit in the loaded input type.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("from", NumberType.class, true),
                                                            fieldLike("limit", NumberType.class, true)));

    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    // Only the array shape is checked for paginated operations. The element type is left
    // unchecked, unlike getRecords.
    assertThat(outputType, IsInstanceOf.instanceOf(ArrayType.class));

    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Page-number pagination, at index 1 in the operation list: pageNum then limit, both numeric, in
   * that order.
   */
  private void assertGetPageNumberPaginatedOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getPageNumberRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
                                                                              operationModel.getInputType().getDataType());

    // Both fields get true as the third fieldLike argument, matching the query fields of
    // paginatedValueProvider.
    assertThat(List.of(inputType.getProperties()), contains(
                                                            fieldLike("pageNum", NumberType.class, true),
                                                            fieldLike("limit", NumberType.class, true)));

    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, IsInstanceOf.instanceOf(ArrayType.class));

    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Marker pagination: page_size and start_cursor, both with false as the third fieldLike
   * argument, in either order. The output is an array.
   */
  private void assertGetMarkerPaginatedOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getMarkerRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
                                                                              operationModel.getInputType().getDataType());

    // containsInAnyOrder here, unlike offset and page-number pagination, so the relative order of
    // these two fields is not fixed by the test.
    assertThat(List.of(inputType.getProperties()), containsInAnyOrder(
                                                                      fieldLike("page_size", NumberType.class, false),
                                                                      fieldLike("start_cursor", StringType.class, false)));

    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, IsInstanceOf.instanceOf(ArrayType.class));

    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * Hypermedia pagination: a string markerToken and a numeric limit, in either order; the output
   * is an array and the operation is flagged paginated.
   */
  private void assertGetHypermediaPaginatedOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getHypermediaRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getInputType().getDataType());
    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
                                                                              operationModel.getInputType().getDataType());

    // markerToken gets false and limit gets true as the third fieldLike argument.
    assertThat(List.of(inputType.getProperties()), containsInAnyOrder(
                                                                      fieldLike("markerToken", StringType.class, false),
                                                                      fieldLike("limit", NumberType.class, true)));

    assertNotNull(operationModel.getOutputType());
    assertNotNull(operationModel.getOutputType().getDataType());
    var outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
    assertThat(outputType, IsInstanceOf.instanceOf(ArrayType.class));

    assertThat(operationModel.isPaginated(), is(true));
  }

  /**
   * The remaining operation helpers check only the reference, the presence of input and output
   * types, and that the operation is not paginated.
   */
  private void assertGetRecordByIdStaticOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecordByIdStatic");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getOutputType());

    assertThat(operationModel.isPaginated(), is(false));
  }

  private void assertGetRecordByIdVPOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecordByIdVP");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getOutputType());

    assertThat(operationModel.isPaginated(), is(false));
  }

  private void assertDeleteRecordsOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.deleteRecords");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getOutputType());

    assertThat(operationModel.isPaginated(), is(false));
  }

  private void assertDeleteRecordOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.deleteRecord");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getOutputType());

    assertThat(operationModel.isPaginated(), is(false));
  }

  private void assertGetRecordByIdWithDefaultOperation(OperationModel operationModel) {
    assertModelReference(operationModel,
                         "com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.operations.getRecordByIdWithDefault");

    assertNotNull(operationModel.getInputType());
    assertNotNull(operationModel.getOutputType());

    assertThat(operationModel.isPaginated(), is(false));
  }

  /**
   * Eight connection providers in load order. Each helper checks the reference, the authentication
   * type and subtype, the input fields, and that the provider has no test connection of its own.
   */
  private void assertConnections(MuleConnectorModel connectorModel) {
    // Exact count: adding a connection to the sample module fails here even if the first eight
    // still line up.
    assertThat(connectorModel.getConnections(), hasSize(8));

    assertApiKeyConnection(connectorModel.getConnections().get(0));
    assertBasicConnection(connectorModel.getConnections().get(1));
    assertBearerConnection(connectorModel.getConnections().get(2));
    assertOAuthAuthorizationCodeConnection(connectorModel.getConnections().get(3));
    assertOAuthClientCredentialsConnection(connectorModel.getConnections().get(4));
    assertOAuthAuthorizationCodeWithBodyAuthConnection(connectorModel.getConnections().get(5));
    assertOAuthClientCredentialsWithBodyAuthConnection(connectorModel.getConnections().get(6));
    assertBasicConnectionWithAnnotations(connectorModel.getConnections().get(7));
  }

  /**
   * Basic authentication: type basic with no subtype, and exactly baseUri, password and username
   * as input fields.
   */
  private void assertBasicConnection(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.BasicAuth"));

    // getAuthenticationType hands its value to a callback through accept instead of returning it,
    // so a Holder captures what is passed in and is read afterwards.
    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    // basic, bearer and apiKey are checked with an empty subtype; all oauth2 variants are checked
    // with a non-empty one.
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.basic));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
        connectionProviderModel.getInputType().getDataType());
    // The expected order is alphabetical here, as in every connection check, and contains enforces
    // that order.
    assertThat(
               List.of(inputType.getProperties()),
               contains(
                        fieldLike("baseUri", StringType.class, true),
                        fieldLike("password", StringType.class, true),
                        fieldLike("username", StringType.class, true)));
    // Test connections are modelled at connector level; a per-provider test connection is expected
    // to be null.
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * Same expectations as assertBasicConnection, plus annotation metadata on the input fields. The
   * sample module's annotations must not change the field set or their order.
   */
  private void assertBasicConnectionWithAnnotations(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.BasicAuthWithAnnotations"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.basic));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    ObjectType inputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(
        connectionProviderModel.getInputType().getDataType());
    assertThat(
        List.of(inputType.getProperties()),
        contains(
            fieldLike("baseUri", StringType.class, true),
            fieldLike("password", StringType.class, true),
            fieldLike("username", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());

    // Annotations are checked on the simplified input type, so they must survive
    // WeaveTypeSimplifier for this to pass.
    assertAnnotations(inputType);
  }

  /**
   * baseUri must carry the display label Base Uri, and password must carry exactly the semantic
   * term list containing password.
   */
  private void assertAnnotations(ObjectType inputType) {
    assertLabel(inputType, "baseUri", "Base Uri");
    assertSemanticTerms(inputType, "password", List.of("password"));
  }

  /**
   * Bearer token authentication: baseUri and token as input fields, checked after an instanceOf
   * assertion rather than a blind cast.
   */
  private void assertBearerConnection(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.BearerAuth"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.bearer));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    assertThat(
               List.of(((ObjectType) inputType).getProperties()),
               contains(
                        fieldLike("baseUri", StringType.class, true),
                        fieldLike("token", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * API key authentication, at index 0: apiKey before baseUri, both strings with true as the third
   * fieldLike argument.
   */
  private void assertApiKeyConnection(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.ApiKeyAuth"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.apiKey));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    // Only the credential field and baseUri appear. Where the key is sent is not part of the
    // asserted input type.
    assertThat(
               List.of(((ObjectType) inputType).getProperties()),
               contains(
                        fieldLike("apiKey", StringType.class, true),
                        fieldLike("baseUri", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * OAuth client credentials: type oauth2 with a subtype present. The input exposes accessToken
   * and baseUri rather than client id or secret fields.
   */
  private void assertOAuthClientCredentialsConnection(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.OAuthCC"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    // A present subtype is what this helper checks; which grant it names is not asserted, so
    // client credentials and authorization code look the same here.
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    assertThat(
               List.of(((ObjectType) inputType).getProperties()),
               contains(
                        fieldLike("accessToken", StringType.class, true),
                        fieldLike("baseUri", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * Client credentials with body placement: same fields and subtype as OAuthCC, plus a placement
   * check after casting to the OAuth2 type.
   */
  private void assertOAuthClientCredentialsWithBodyAuthConnection(
      MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
        equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.OAuthCCWithBodyAuth"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));
    // The cast relies on oauth2 authentication types being OAuth2AuthenticationType instances;
    // placement is only available on that subtype.
    OAuth2AuthenticationType oauth2AuthenticationType =
        (OAuth2AuthenticationType) httpAuthenticationType;
    assertThat(oauth2AuthenticationType.getPlacement(),
        is(equalTo(OAuth2AuthenticationType.Placement.body)));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    assertThat(
        List.of(((ObjectType) inputType).getProperties()),
        contains(
            fieldLike("accessToken", StringType.class, true),
            fieldLike("baseUri", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * OAuth authorization code: checked exactly like the client-credentials connection; only the
   * reference ending in OAuthAC tells them apart.
   */
  private void assertOAuthAuthorizationCodeConnection(MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.OAuthAC"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    assertThat(
               List.of(((ObjectType) inputType).getProperties()),
               contains(
                        fieldLike("accessToken", StringType.class, true),
                        fieldLike("baseUri", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * Authorization code with body placement. Together with OAuthCCWithBodyAuth, these are the only
   * connections whose placement is asserted.
   */
  private void assertOAuthAuthorizationCodeWithBodyAuthConnection(
      MuleConnectionProviderModel connectionProviderModel) {
    assertThat(connectionProviderModel.getModelReference().isPresent(), is(true));
    assertThat(connectionProviderModel.getModelReference().get(),
               equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.connections.OAuthACWithBodyAuth"));

    Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
    connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
    HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
    assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.oauth2));
    assertThat(httpAuthenticationType.getSubType().isEmpty(), is(false));
    OAuth2AuthenticationType oauth2AuthenticationType =
        (OAuth2AuthenticationType) httpAuthenticationType;
    assertThat(oauth2AuthenticationType.getPlacement(),
        is(equalTo(OAuth2AuthenticationType.Placement.body)));

    DWType inputType = WeaveTypeSimplifier.simplifyWeaveType(connectionProviderModel.getInputType().getDataType());
    assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
    assertThat(
        List.of(((ObjectType) inputType).getProperties()),
        contains(
            fieldLike("accessToken", StringType.class, true),
            fieldLike("baseUri", StringType.class, true)));
    assertNull(connectionProviderModel.getTestConnection());
  }

  /**
   * The connector-level test connection must exist and point at the connector's testConnection
   * member.
   */
  private void assertTestConnection(TestConnectionModel testConnection) {
    assertThat(testConnection, is(not(nullValue())));
    assertThat(testConnection.getModelReference().isPresent(), is(true));
    assertThat(testConnection.getModelReference().get(),
        equalTo("com::mulesoft::connectivity::pulseconnector::anypoint::Connector::connector.testConnection"));
  }

  /**
   * The record shape shared by createRecord, getRecordById, getRecordByIdVPWithParam and
   * getRecords elements. Order is free, but the six-field set is exact, and only recordId gets
   * true as the third fieldLike argument.
   */
  private void assertRecordObjectType(ObjectType recordType) {
    assertThat(
      List.of(recordType.getProperties()),
      containsInAnyOrder(
        fieldLike("recordId", StringType.class, true),
        fieldLike("friendlyName", StringType.class, false),
        fieldLike("status", StringType.class, false),
        fieldLike("type", StringType.class, false),
        fieldLike("recordIntegerId", NumberType.class, false),
        fieldLike("recordDate", StringType.class, false)));
  }
}
