/*
 * Runs the DataWeave side of a connector: each public method builds one script through a Call.
 * Models are bound as variables holding their model references, connections as their provider's
 * connect applied to the bound info, and anything else as data. The result comes back as a
 * DataWeaveLiveValue that must carry a boolean success, and failures become OperationResult
 * failures built from its error fields. Methods taking a provider and a connection info map wrap
 * them in a Connection and delegate. Trigger watermarks and page tokens pass through encode and
 * decode. Only the engine and config are shared; each call gets its own Call.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;
import com.garletia.connectivity.linkweave.api.util.SerializationUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Runs the parts of a connector written in DataWeave: each call is a DataWeave script that
 * refers to the models by their model references, gets the connection from its provider's
 * {@code connect} function and reads the {@code {success, value | error}} result back.
 */
public class ModelInterpreter {

  /**
   * The poll script template, where %s is filled with the operation's input expression: either the
   * inputMapper call or nextPage. On success each found item gets its value, watermark and
   * identity from the strategy. greatestWatermark reduces all item watermarks starting from since,
   * keeping w whenever watermarkCompareTo(w, greatest) is positive. Example: since 3 and item
   * watermarks 5 and 4 give 5; with no items it stays 3. A failed response is returned as it is,
   * so the caller reads its error.
   */
  private static final String TRIGGER_PAGE = """
      do {
        var response = trigger.operation.executor(%s, connection)
        var found = if (response.success) trigger.strategy.items(response.value) else []
        ---
        if (response.success) {
          success: true,
          value: {
            items: found map (item) -> {
              value: trigger.strategy.item(item),
              watermark: trigger.strategy.watermark(response.value, item),
              identity: trigger.strategy.identity(item)
            },
            nextPage: response.value.nextPage,
            greatestWatermark: (found map trigger.strategy.watermark(response.value, $))
                reduce (w, greatest = since) -> if (trigger.strategy.watermarkCompareTo(w, greatest) > 0) w else greatest
          }
        } else response
      }""";

  private final DWScriptingEngine engine;
  private final ModelInterpreterConfig config;

  public ModelInterpreter(DWScriptingEngine engine, ModelInterpreterConfig config) {
    this.engine = engine;
    this.config = config;
  }

  public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel, BaseConnectionProviderModel provider,
                                                   Map<String, Object> connectionInfo) {
    return testConnection(testConnectionModel, Connection.of(provider, connectionInfo));
  }

  public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel, Connection<?> connection) {
    return testConnection(testConnectionModel, Map.of(), connection);
  }

  /**
   * Runs {@code validate} of the test connection (by default the provider's own) and reads
   * {@code isValid}, {@code message} and {@code error} from its result.
   */
  public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel,
                                                   Map<String, Object> inputAttributes, Connection<?> connection) {
    // The explicit model wins; otherwise the provider's own test is used, but only when the
    // provider is a BaseConnectionProviderModel, so any other provider without an explicit model
    // is rejected.
    TestConnectionModel test = testConnectionModel != null ? testConnectionModel
        : connection.getProvider() instanceof BaseConnectionProviderModel provider ? provider.getTestConnection() : null;
    if (test == null) {
      throw new IllegalArgumentException("No test connection is defined for " + connection.getProvider());
    }
    try (var call = call();
         var result = call.bind("connection", connection)
             .bind("testConnection", test)
             .when(() -> "testing connection " + connection.getProvider())
             .eval("testConnection.validate(connection)")) {
      // A missing or non-boolean isValid is treated as a broken validate function rather than as
      // an invalid connection.
      boolean valid = result.selectBoolean("isValid")
          .orElseThrow(() -> new IllegalStateException("'validate' function did not specify if the connection is valid"));
      // message and error are read only for a failed test, and they are null when the script
      // leaves them out.
      return valid ? ConnectionValidationResult.success()
          : ConnectionValidationResult.failure((String) result.evalToNullableJava("result.message"),
                                               (String) result.evalToNullableJava("result.error"));
    }
  }

  public <T> OperationResult<T> executeOperation(BaseConnectionProviderModel provider, Map<String, Object> connectionInfo,
                                                 BaseExecutableComponentModel<?> operation, Object parameters) {
    return executeOperation(Connection.of(provider, connectionInfo), operation, parameters);
  }

  /**
   * Runs the operation's executor. A paginated operation gives a {@link Page} of its items, any
   * other a {@link Content} over its live value.
   */
  public <T> OperationResult<T> executeOperation(Connection<?> connection, BaseExecutableComponentModel<?> operation, Object parameters) {
    return runOperation(connection, operation, parameters);
  }

  public <T> OperationResult<T> executeOperationNextPage(BaseConnectionProviderModel provider, Map<String, Object> connectionInfo,
                                                         BaseExecutableComponentModel<?> operation, Object nextPage) {
    return executeOperationNextPage(Connection.of(provider, connectionInfo), operation, nextPage);
  }

  /** The next page of a paginated operation: the executor runs with the page's next-page token. */
  public <T> OperationResult<T> executeOperationNextPage(Connection<?> connection, BaseExecutableComponentModel<?> operation,
                                                         Object nextPage) {
    return runOperation(connection, operation, nextPage);
  }

  @SuppressWarnings("unchecked")
  private <T> OperationResult<T> runOperation(Connection<?> connection, BaseExecutableComponentModel<?> operation, Object parameters) {
    // No try-with-resources here: a non-paginated result must stay open after this method returns.
    // The Content holds a value selected from it, and closing either one releases the shared
    // result.
    DataWeaveLiveValue result = call().bind("parameters", parameters)
        .bind("connection", connection)
        .bind("operation", operation)
        .when(() -> "executing operation " + operation.getName())
        .eval("operation.executor(parameters, connection)");
    boolean success;
    // If the success flag cannot be read, the result is closed before the exception leaves, since
    // nothing else would release it.
    try {
      success = isSuccess(result);
    } catch (RuntimeException e) {
      result.close();
      throw e;
    }
    if (!success) {
      // failure closes the result itself.
      return failure(result);
    }
    if (!operation.isPaginated()) {
      // From here on, the live result is released only through the selected value inside the
      // Content.
      return OperationResult.success((T) new Content(result.select("value")));
    }
    // A paginated result is turned into a page of plain Java items and then closed, so the page
    // holds no live DataWeave value; items pass through unchanged.
    try (result) {
      return OperationResult.success((T) EagerPage.factory().getBuilderFunction(true, item -> item)
          .apply(result.evalToNullableJava("result.value")));
    }
  }

  public Serializable getInitialWatermark(BaseConnectionProviderModel provider, Map<String, Object> connectionInfo,
                                          BaseExecutableComponentModel<?> trigger, Object parameters) {
    return getInitialWatermark(Connection.of(provider, connectionInfo), trigger, parameters);
  }

  public Serializable getInitialWatermark(Connection<?> connection, BaseExecutableComponentModel<?> trigger, Object parameters) {
    try (var call = call();
         var result = call.bind("parameters", parameters)
             .bind("connection", connection)
             .bind("trigger", trigger)
             .when(() -> "getting the initial watermark of trigger " + trigger.getName())
             .eval("trigger.initialWatermark(parameters, connection)")) {
      // The whole result is the watermark, encoded when trigger state encoding is on.
      return encode(result.evalToNullableJava("result"));
    }
  }

  /**
   * Trigger state (watermarks and page tokens) leaves the interpreter Base64-encoded in the
   * DataWeave format when the configuration asks for it, and is decoded when it comes back.
   */
  private @Nullable Serializable encode(@Nullable Object state) {
    // Without encoding, the state is returned as it is and must already be Serializable, or the
    // cast throws ClassCastException.
    return config.shouldBase64EncodeTriggerState() ? serialization().serializeObject(state) : (Serializable) state;
  }

  private @Nullable Object decode(@Nullable Object state) {
    return config.shouldBase64EncodeTriggerState() ? serialization().deserializeObject(state) : state;
  }

  private SerializationUtil serialization() {
    // Encoding needs the concrete DataWeaveScriptingEngine; any other engine fails here, but only
    // when the config asks for encoding.
    if (!(engine instanceof DataWeaveScriptingEngine dataWeaveScriptingEngine)) {
      throw new IllegalStateException("Encoding trigger state needs a DataWeaveScriptingEngine, but got " + engine.getClass());
    }
    // A new SerializationUtil is made on every encode or decode.
    return new SerializationUtil(dataWeaveScriptingEngine, config);
  }

  public OperationResult<TriggerPage<? extends TriggerItem>> executeTrigger(BaseConnectionProviderModel provider,
                                                                           Map<String, Object> connectionInfo,
                                                                           BaseExecutableComponentModel<?> trigger,
                                                                           Serializable watermark, Object parameters) {
    return executeTrigger(Connection.of(provider, connectionInfo), trigger, watermark, parameters);
  }

  /**
   * Polls the trigger from the watermark: its operation runs with the input its
   * {@code inputMapper} makes of the parameters and the watermark, and its {@code strategy}
   * picks the items, their watermarks and the greatest watermark of the poll.
   */
  public OperationResult<TriggerPage<? extends TriggerItem>> executeTrigger(Connection<?> connection,
                                                                           BaseExecutableComponentModel<?> trigger,
                                                                           Serializable watermark, Object parameters) {
    // The decoded watermark is bound twice: as watermark for inputMapper and, through poll, as
    // since, the starting point of the greatest-watermark reduce.
    Object since = decode(watermark);
    // The NextPoll keeps the watermark as received, still encoded, alongside the new greatest
    // watermark.
    return poll(call().bind("parameters", parameters).bind("watermark", since), connection, trigger,
                "trigger.inputMapper(parameters, watermark)", since, watermark);
  }

  public OperationResult<? extends TriggerPage<? extends TriggerItem>> executeTriggerNextPage(BaseConnectionProviderModel provider,
                                                                                             Map<String, Object> connectionInfo,
                                                                                             BaseExecutableComponentModel<?> trigger,
                                                                                             NextData nextData) {
    return executeTriggerNextPage(Connection.of(provider, connectionInfo), trigger, nextData);
  }

  /** The next page of a poll: the operation runs with the page's next-page token. */
  public OperationResult<? extends TriggerPage<? extends TriggerItem>> executeTriggerNextPage(Connection<?> connection,
                                                                                             BaseExecutableComponentModel<?> trigger,
                                                                                             NextData nextData) {
    // Continuing a poll: the reduce starts from the greatest watermark of the earlier pages, so it
    // carries across pages, and the poll's starting watermark is handed on unchanged. Example:
    // page one reaches 5 from 3; items of 4 on page two keep 5.
    NextPoll poll = nextData.getNextPoll();
    // The decoded token is bound as nextPage and passed straight to the executor in place of the
    // inputMapper call.
    return poll(call().bind("nextPage", decode(nextData.getNextPage())), connection, trigger, "nextPage",
                decode(poll.getGreatestWatermark()), poll.getWatermark());
  }

  private OperationResult<TriggerPage<? extends TriggerItem>> poll(Call call, Connection<?> connection, BaseExecutableComponentModel<?> trigger,
                                                                  String operationInput, @Nullable Object greatestSoFar,
                                                                  @Nullable Serializable watermark) {
    // poll closes only the result; the Call passed in holds no resources, since its close does
    // nothing.
    try (var result = call.bind("connection", connection)
        .bind("trigger", trigger)
        .bind("since", greatestSoFar)
        .when(() -> "polling trigger " + trigger.getName())
        .eval(TRIGGER_PAGE.formatted(operationInput))) {
      if (!isSuccess(result)) {
        return failure(result);
      }
      // Items are read as maps; their watermarks are passed on as they come, while the page token
      // and the greatest watermark go through encode.
      List<TriggerItem> items = ((List<?>) result.evalToNullableJava("result.value.items")).stream()
          .map(item -> (Map<?, ?>) item)
          .map(item -> new TriggerItem(item.get("value"), (Serializable) item.get("watermark"), (String) item.get("identity")))
          .toList();
      // A non-paginated trigger never reports a next page, whatever the script returned.
      Serializable nextPage = trigger.isPaginated() ? encode(result.evalToNullableJava("result.value.nextPage")) : null;
      // The new greatest watermark becomes the next poll's starting point, and the watermark this
      // poll began from is kept beside it.
      NextPoll nextPoll = new NextPoll(encode(result.evalToNullableJava("result.value.greatestWatermark")), watermark);
      return OperationResult.success(new TriggerPage<>(items, nextPage, nextPoll));
    }
  }

  public OperationResult<Page<ProvidedValue>> executeValueProvider(BaseConnectionProviderModel provider, Map<String, Object> connectionInfo,
                                                                   ValueProviderModel valueProvider, Object parameters) {
    return executeValueProvider(Connection.of(provider, connectionInfo), valueProvider, parameters);
  }

  /** Runs the value provider and reads the values it offers ({@code value} and {@code displayValue}). */
  public OperationResult<Page<ProvidedValue>> executeValueProvider(Connection<?> connection, ValueProviderModel valueProvider,
                                                                   Object parameters) {
    return provideValues(call().bind("parameters", parameters), connection, valueProvider);
  }

  public OperationResult<Page<ProvidedValue>> executeValueProviderNextPage(Connection<?> connection, ValueProviderModel valueProvider,
                                                                           Object nextPage) {
    // The next-page token is bound under the name parameters, so the same executor expression
    // serves both first and later pages.
    return provideValues(call().bind("parameters", nextPage), connection, valueProvider);
  }

  private OperationResult<Page<ProvidedValue>> provideValues(Call call, Connection<?> connection, ValueProviderModel valueProvider) {
    try (var result = call.bind("connection", connection)
        .bind("valueProvider", valueProvider)
        .when(() -> "running value provider " + valueProvider.getName())
        .eval("valueProvider.executor(parameters, connection)")) {
      if (!isSuccess(result)) {
        return failure(result);
      }
      // The page is built from the materialized result.value, with each item mapped by
      // providedValue and the provider's paginated flag given to the page builder, before the
      // result is closed.
      Page<ProvidedValue> page = EagerPage.<ProvidedValue>factory()
          .getBuilderFunction(valueProvider.isPaginated(), ModelInterpreter::providedValue)
          .apply(result.evalToNullableJava("result.value"));
      return OperationResult.success(page);
    }
  }

  @SuppressWarnings("unchecked")
  private static ProvidedValue providedValue(Object item) {
    Map<?, ?> value = (Map<?, ?>) item;
    // A missing or non-map displayValue counts as empty.
    Map<?, ?> display = value.get("displayValue") instanceof Map<?, ?> d ? d : Map.of();
    Object label = display.get("label");
    // The label falls back to the text of the value: value 42 without displayValue gives label 42
    // and null properties.
    return new ProvidedValue(value.get("value"), label == null ? String.valueOf(value.get("value")) : label.toString(),
                             (Map<String, Object>) display.get("properties"));
  }

  public OperationResult<DWType> executeMetadataProvider(BaseConnectionProviderModel provider, Map<String, Object> connectionInfo,
                                                         MetadataProviderModel metadataProvider, Object parameters) {
    return executeMetadataProvider(Connection.of(provider, connectionInfo), metadataProvider, parameters);
  }

  /**
   * Runs the metadata provider and reads the type it describes; named types it refers to are
   * looked up through the engine.
   */
  public OperationResult<DWType> executeMetadataProvider(Connection<?> connection, MetadataProviderModel metadataProvider,
                                                         Object parameters) {
    try (var call = call();
         var result = call.bind("parameters", parameters)
             .bind("connection", connection)
             .bind("metadataProvider", metadataProvider)
             .when(() -> "running metadata provider " + metadataProvider.getName())
             .eval("metadataProvider.executor(parameters, connection)")) {
      if (!isSuccess(result)) {
        return failure(result);
      }
      // result.value must be a map describing the type; TypeUtils resolves it, using namedType for
      // the type names it refers to.
      Map<?, ?> description = (Map<?, ?>) result.evalToNullableJava("result.value");
      return OperationResult.success(TypeUtils.resolveWeaveType(this::namedType, description));
    }
  }

  private DWType namedType(String name) {
    // Infers the type of a script that only names the type; for orders::Order the script body is
    // just that name, and its inferred type is the type of a type, unwrapped by getType.
    DWType type = engine.inferDWTypeOf("%dw 2.0\n---\n" + name)
        .orElseThrow(() -> new IllegalStateException("Unknown type " + name));
    // The cast assumes the name denotes a type; otherwise it throws ClassCastException.
    return ((TypeType) type).getType();
  }

  private static boolean isSuccess(DataWeaveLiveValue result) {
    // A missing or non-boolean success flag is an error, not a failure result.
    return result.selectBoolean("success").orElseThrow(() -> new IllegalStateException("The result does not tell if it succeeded"));
  }

  /** The {@code error} of a failed result: {@code description}, {@code kind}, {@code categories} and {@code value}. */
  @SuppressWarnings("unchecked")
  private static <T> OperationResult<T> failure(DataWeaveLiveValue result) {
    // Closes the result once the error is read, for every caller.
    try (result) {
      Object categories = result.evalToNullableJava("result.error.categories");
      // description is null when absent, kind becomes the text null through String.valueOf, and
      // categories that are not a list become empty.
      return OperationResult.failure(ResultError.error((String) result.evalToNullableJava("result.error.description"), null,
                                                       String.valueOf(result.evalToNullableJava("result.error.kind")),
                                                       categories instanceof List<?> l ? (List<String>) l : List.of(),
                                                       result.evalToNullableJava("result.error.value")));
    }
  }

  /**
   * The model reference of a model, which is how calls refer to it.
   */
  protected String getModelReference(Model model) {
    // A model without a reference ends the call, because the script would have no name to refer to
    // it by.
    return model.getModelReference()
        .orElseThrow(() -> new IllegalStateException("The model " + model + " has no model reference to call it by"));
  }

  /** Starts a call. */
  protected Call call() {
    // Protected so a subclass can supply its own Call; each call starts from empty definitions and
    // bindings.
    return new Call();
  }

  /**
   * One DataWeave call being built. Bound models are referred to by their model reference, a
   * bound connection becomes the result of its provider's {@code connect} function applied to
   * its info, and any other value is passed in as data.
   */
  protected class Call implements AutoCloseable {

    /**
     * Insertion order is kept, so the var lines appear in bind order; binding a name again
     * replaces its definition but keeps its first place.
     */
    private final Map<String, String> definitions = new LinkedHashMap<>();
    private final DWScriptingBindings.Builder bindings = DWScriptingBindings.builder();
    /**
     * Evaluated only when the script fails, to build the error message.
     */
    private Supplier<String> when = () -> "running a call";

    public Call bind(String name, @Nullable Object value) {
      // Models are checked first, then connections; a null value is neither and is bound as data.
      if (value instanceof Model model) {
        definitions.put(name, getModelReference(model));
      } else if (value instanceof Connection<?> connection) {
        bindings.addBinding(name + "Info", connection.getInfo());
        // Example: binding connection with a provider whose reference is orders::Basic adds the
        // binding connectionInfo and the line var connection =
        // orders::Basic.connect(connectionInfo).
        definitions.put(name, getModelReference(connection.getProvider()) + ".connect(" + name + "Info)");
      } else {
        bindings.addBinding(name, value);
      }
      return this;
    }

    /** Describes the call for error messages. */
    public Call when(Supplier<String> when) {
      this.when = when;
      return this;
    }

    /** Runs the expression over the bound names and returns its live result. */
    public DataWeaveLiveValue eval(String expression) {
      // The script is the header, one var line per definition, the separator and the expression;
      // it is compiled on each eval, with the bindings built at that moment.
      StringBuilder script = new StringBuilder("%dw 2.0\n");
      definitions.forEach((name, definition) -> script.append("var ").append(name).append(" = ").append(definition).append('\n'));
      script.append("---\n").append(expression);
      try {
        return new DataWeaveLiveValue(engine, config, engine.compileDWScript(script.toString())
            .execDW(bindings.build(), config.getServiceManager()));
      } catch (RuntimeException e) {
        // Compile and run failures come out as ConnectorExecutionException, for example Error
        // while executing operation getOrder, followed by the cause's message.
        throw new ConnectorExecutionException("Error while " + when.get(), e);
      }
    }

    @Override
    public void close() {
      // the live results own what a call produces
    }
  }
}
