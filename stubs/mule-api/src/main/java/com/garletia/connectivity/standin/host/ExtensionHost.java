/*
 * Stand-in for the extension host: a plain main class, not the host program. It loads an @Extension class by its
 * annotations, sets the configuration and the connection provider from key=value arguments, connects, then calls
 * one operation by name with its parameters (or polls one source once) and prints the result. It holds no licence
 * key: it runs as an evaluation runtime, so an extension marked @RequiresEnterpriseLicense runs only when the
 * annotation allows an evaluation licence. It runs no OAuth dance: an authorization-code provider gets the access
 * token given as accessToken=.
 *
 * Arguments: extension=<class> [provider=<alias>] [config.<field>=v] [provider.<field>=v] [accessToken=t]
 *            (operation=<method> | source=<alias>) [param.<name>=v] [watermark=v]; a value @path is the file's content.
 *            A MultiMap parameter takes one entry per argument: param.<name>.<key>=v.
 *            Design time, instead of operation=: metadata=<operation or source> prints the types its declared
 *            resolvers give; sampleData=<operation> prints the sample of its @SampleData provider;
 *            values=<operation>.<parameter> prints the values of the parameter's @OfValues provider; key=<value> is
 *            the metadata key that metadata= hands the resolvers. testConnection=true connects and calls the
 *            provider's validate: prints Connection valid (exit 0) or the failure's message and error type (exit 1).
 */
package com.garletia.connectivity.standin.host;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.persistence.MetadataTypeWriter;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.metadata.resolving.AttributesTypeResolver;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.core.internal.streaming.bytes.ByteArrayCursorStreamProvider;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.values.OfValues;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;
import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;
import org.mule.runtime.extension.api.connectivity.oauth.OAuthState;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.extension.api.values.ValueProvider;
import org.mule.sdk.api.annotation.data.sample.SampleData;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;

public final class ExtensionHost {

  /** The number and date types a parameter's text is parsed to, the dates from ISO text. */
  private static final Map<Class<?>, Function<String, Object>> PARSED = Map.of(Double.class, Double::valueOf,
      LocalDate.class, LocalDate::parse, LocalTime.class, LocalTime::parse, LocalDateTime.class, LocalDateTime::parse,
      ZonedDateTime.class, ZonedDateTime::parse, Date.class, text -> Date.from(ZonedDateTime.parse(text).toInstant()));

  private final Map<String, String> args;
  private final ExpressionLanguage expressionLanguage = new SelectorExpressionLanguage();
  private final ObjectStoreManager objectStoreManager = new InMemoryObjectStoreManager();
  private final StreamingHelper streamingHelper = value -> value instanceof InputStream
      ? new ByteArrayCursorStreamProvider(readAll((InputStream) value)) : value;

  private ExtensionHost(Map<String, String> args) {
    this.args = args;
  }

  public static void main(String[] argv) throws Exception {
    System.exit(run(argv));
  }

  /**
   * Runs the call the arguments name; returns the exit status: 0 done, 1 the call failed, 2 refused.
   */
  public static int run(String... argv) throws Exception {
    Map<String, String> args = new LinkedHashMap<>();
    for (String arg : argv) {
      int eq = arg.indexOf('=');
      if (eq < 0) {
        throw new IllegalArgumentException("Arguments are key=value: " + arg);
      }
      args.put(arg.substring(0, eq), arg.substring(eq + 1));
    }
    return new ExtensionHost(args).run();
  }

  private int run() throws Exception {
    Class<?> extension = Class.forName(required("extension"));
    if (!extension.isAnnotationPresent(Extension.class)) {
      throw new IllegalArgumentException(extension.getName() + " is not an @Extension class");
    }
    RequiresEnterpriseLicense license = extension.getAnnotation(RequiresEnterpriseLicense.class);
    if (license != null && !license.allowEvaluationLicense()) {
      System.out.println("Refused: " + extension.getAnnotation(Extension.class).name()
          + " requires an enterprise licence and this evaluation runtime has none.");
      return 2;
    }
    if (license != null) {
      System.out.println("Running " + extension.getAnnotation(Extension.class).name() + " under the evaluation licence.");
    }
    Class<?> configClass = extension.getAnnotation(Configurations.class).value()[0];
    Object config = create(configClass, "config.");
    ConnectionProvider<Object> provider = (ConnectionProvider<Object>) create(pick(configClass
        .getAnnotation(ConnectionProviders.class).value(), args.get("provider")), "provider.");
    if (args.containsKey("source")) {
      return poll(config, provider, pick(configClass.getAnnotation(Sources.class).value(), args.get("source")));
    }
    if (Boolean.parseBoolean(args.get("testConnection"))) {
      return testConnection(provider);
    }
    Object connection = provider.connect();
    try {
      Class<?>[] operations = configClass.getAnnotation(Operations.class).value();
      if (args.containsKey("metadata")) {
        return metadata(config, connection, args.get("metadata"), operations, configClass.getAnnotation(Sources.class));
      }
      if (args.containsKey("sampleData")) {
        return sampleData(config, connection, operation(args.get("sampleData"), operations));
      }
      if (args.containsKey("values")) {
        String[] named = args.get("values").split("\\.", 2);
        return values(config, connection, operation(named[0], operations), named[1]);
      }
      return call(config, connection, required("operation"), configClass.getAnnotation(Operations.class).value());
    } finally {
      provider.disconnect(connection);
    }
  }

  /**
   * Tests the connection as a user does from the host: connects, then hands the connection to the provider's validate.
   */
  private static int testConnection(ConnectionProvider<Object> provider) {
    ConnectionValidationResult result;
    try {
      Object connection = provider.connect();
      try {
        result = provider.validate(connection);
      } finally {
        provider.disconnect(connection);
      }
    } catch (ConnectionException e) {
      result = ConnectionValidationResult.failure(e.getMessage(), e);
    }
    if (result.isValid()) {
      System.out.println("Connection valid");
      return 0;
    }
    Exception cause = result.getException();
    String type = cause instanceof ModuleException ? String.valueOf(((ModuleException) cause).getType())
        : cause instanceof ConnectionException ? "CONNECTIVITY" : "UNKNOWN";
    System.out.println("Connection not valid, error " + type + ": " + result.getMessage());
    return 1;
  }

  private int call(Object config, Object connection, String name, Class<?>[] operationClasses) throws Exception {
    for (Class<?> operationClass : operationClasses) {
      for (Method method : operationClass.getMethods()) {
        if (method.getName().equals(name)) {
          return invoke(create(operationClass, null), method, config, connection);
        }
      }
    }
    throw new IllegalArgumentException("No operation " + name);
  }

  /**
   * The public method of that name among the operation classes.
   */
  private static Method operation(String name, Class<?>[] operationClasses) {
    for (Class<?> operationClass : operationClasses) {
      for (Method method : operationClass.getMethods()) {
        if (method.getName().equals(name)) {
          return method;
        }
      }
    }
    throw new IllegalArgumentException("No operation " + name);
  }

  /**
   * Prints the output, attributes and input types that the resolvers declared on an operation (@OutputResolver,
   * @TypeResolver on its parameters) or on a source (@MetadataScope) give, each as JSON.
   */
  private int metadata(Object config, Object connection, String name, Class<?>[] operationClasses, Sources sources)
      throws Exception {
    MetadataContext context = new MetadataContext() {

      @Override
      public <C> java.util.Optional<C> getConfig() {
        return java.util.Optional.of((C) config);
      }

      @Override
      public <C> java.util.Optional<C> getConnection() {
        return java.util.Optional.of((C) connection);
      }
    };
    Class<?> output;
    Class<?> attributes;
    Map<String, Class<?>> inputs = new LinkedHashMap<>();
    try {
      Method method = operation(name, operationClasses);
      OutputResolver resolver = method.getAnnotation(OutputResolver.class);
      output = resolver != null ? resolver.output() : Void.class;
      attributes = resolver != null ? resolver.attributes() : Void.class;
      for (Parameter parameter : method.getParameters()) {
        if (parameter.isAnnotationPresent(TypeResolver.class)) {
          inputs.put(parameter.getName(), parameter.getAnnotation(TypeResolver.class).value());
        }
      }
    } catch (IllegalArgumentException noOperation) {
      MetadataScope scope = pick(sources != null ? sources.value() : new Class<?>[0], name).getAnnotation(MetadataScope.class);
      output = scope != null ? scope.outputResolver() : Void.class;
      attributes = scope != null ? scope.attributesResolver() : Void.class;
    }
    String key = args.get("key");
    try {
      System.out.println("Output type: " + (output == Void.class ? "none"
          : json(((OutputTypeResolver<Object>) create(output, null)).getOutputType(context, key))));
      System.out.println("Attributes type: " + (attributes == Void.class ? "none"
          : json(((AttributesTypeResolver<Object>) create(attributes, null)).getAttributesType(context, key))));
      for (Map.Entry<String, Class<?>> input : inputs.entrySet()) {
        System.out.println("Input type of " + input.getKey() + ": "
            + json(((InputTypeResolver<Object>) create(input.getValue(), null)).getInputMetadata(context, key)));
      }
      return 0;
    } catch (MetadataResolvingException | ConnectionException | RuntimeException e) {
      return failed(e);
    }
  }

  private static String json(MetadataType type) {
    java.io.StringWriter written = new java.io.StringWriter();
    new MetadataTypeWriter().write(type, new com.google.gson.stream.JsonWriter(written));
    return written.toString();
  }

  /**
   * Prints the sample that the operation's @SampleData provider gives.
   */
  private int sampleData(Object config, Object connection, Method operation) throws Exception {
    SampleData declared = operation.getAnnotation(SampleData.class);
    if (declared == null) {
      throw new IllegalArgumentException(operation.getName() + " declares no @SampleData provider");
    }
    try {
      org.mule.sdk.api.runtime.operation.Result<?, ?> sample =
          ((SampleDataProvider<?, ?>) designTime(declared.value(), config, connection)).getSample();
      Object output = sample.getOutput();
      if (output instanceof InputStream) {
        output = new String(readAll((InputStream) output), StandardCharsets.UTF_8);
      }
      System.out.println("Sample (" + sample.getMediaType().map(MediaType::toRfcString).orElse("no media type") + "): "
          + output);
      return 0;
    } catch (SampleDataException | RuntimeException e) {
      return failed(e);
    }
  }

  /**
   * Prints the values that the @OfValues provider of the operation's parameter gives, one a line with its display name.
   */
  private int values(Object config, Object connection, Method operation, String name) throws Exception {
    for (Parameter parameter : operation.getParameters()) {
      if (parameter.getName().equals(name) && parameter.isAnnotationPresent(OfValues.class)) {
        try {
          Map<String, String> values =
              ((ValueProvider) designTime(parameter.getAnnotation(OfValues.class).value(), config, connection)).resolve();
          System.out.println("Values of " + operation.getName() + "." + name + ": " + values.size());
          values.forEach((id, displayName) -> System.out.println("  " + id + " (" + displayName + ")"));
          return 0;
        } catch (RuntimeException e) {
          return failed(e);
        }
      }
    }
    throw new IllegalArgumentException("No parameter " + name + " with @OfValues in " + operation.getName());
  }

  /**
   * A design-time provider with its parameters set from the arguments and, as a runtime injects them, the
   * configuration in its @Config fields and the connection in its @Connection fields.
   */
  private Object designTime(Class<?> type, Object config, Object connection) throws Exception {
    Object instance = create(type, "param.");
    for (Field field : fields(type)) {
      if (field.isAnnotationPresent(Config.class)) {
        set(instance, field, config);
      } else if (field.isAnnotationPresent(Connection.class)) {
        set(instance, field, connection);
      }
    }
    return instance;
  }

  private int invoke(Object operation, Method method, Object config, Object connection) throws Exception {
    CompletableFuture<Result<?, ?>> outcome = new CompletableFuture<>();
    List<Object> values = new ArrayList<>();
    for (Parameter parameter : method.getParameters()) {
      if (parameter.isAnnotationPresent(Config.class)) {
        values.add(config);
      } else if (parameter.isAnnotationPresent(Connection.class)) {
        values.add(connection);
      } else if (parameter.getType() == StreamingHelper.class) {
        values.add(streamingHelper);
      } else if (parameter.getType() == CompletionCallback.class) {
        values.add(new CompletionCallback<Object, Object>() {

          @Override
          public void success(Result<Object, Object> result) {
            outcome.complete(result);
          }

          @Override
          public void error(Throwable e) {
            outcome.completeExceptionally(e);
          }
        });
      } else if (parameter.isAnnotationPresent(ParameterGroup.class)) {
        values.add(create(parameter.getType(), "param."));
      } else {
        values.add(value(parameter.getType(), parameter.getParameterizedType(), args.get("param." + parameter.getName()),
                         parameter.getAnnotation(Optional.class), parameter.isAnnotationPresent(NullSafe.class)));
      }
    }
    Object returned;
    try {
      returned = method.invoke(operation, values.toArray());
    } catch (java.lang.reflect.InvocationTargetException e) {
      return failed(e.getCause());
    }
    if (returned instanceof PagingProvider) {
      return pages((PagingProvider<Object, Object>) returned, connection);
    }
    if (method.getReturnType() != void.class) {
      System.out.println("Result: " + returned);
      return 0;
    }
    try {
      print(outcome.get(5, TimeUnit.MINUTES));
      return 0;
    } catch (ExecutionException e) {
      return failed(e.getCause());
    }
  }

  private int pages(PagingProvider<Object, Object> paging, Object connection) throws Exception {
    try {
      int number = 0;
      for (List<Object> page = paging.getPage(connection); !page.isEmpty(); page = paging.getPage(connection)) {
        System.out.println("Page " + (++number) + ": " + page.size() + " items");
        for (Object item : page) {
          System.out.println("  " + item);
        }
      }
      return 0;
    } catch (RuntimeException e) {
      return failed(e);
    } finally {
      paging.close(connection);
    }
  }

  private int poll(Object config, ConnectionProvider<Object> provider, Class<?> sourceClass) throws Exception {
    PollingSource<Object, Object> source = (PollingSource<Object, Object>) create(sourceClass, "param.");
    for (Field field : fields(sourceClass)) {
      if (field.isAnnotationPresent(Config.class)) {
        set(source, field, config);
      } else if (field.isAnnotationPresent(Connection.class)) {
        set(source, field, provider);
      } else if (field.isAnnotationPresent(ParameterGroup.class) && field.trySetAccessible() && field.get(source) == null) {
        // a runtime gives a source's parameter group its defaults when none of its parameters is given
        set(source, field, create(field.getType(), "param."));
      }
    }
    Method doStart = PollingSource.class.getDeclaredMethod("doStart");
    Method doStop = PollingSource.class.getDeclaredMethod("doStop");
    doStart.setAccessible(true);
    doStop.setAccessible(true);
    boolean started = false;
    try {
      doStart.invoke(source);
      started = true;
      List<String> printed = new ArrayList<>();
      source.poll(new HostPollContext(args.get("watermark"), printed));
      System.out.println("Polled " + sourceClass.getSimpleName() + " once: " + printed.size() + " items");
      printed.forEach(System.out::println);
      return 0;
    } catch (java.lang.reflect.InvocationTargetException e) {
      return failed(e.getCause());
    } catch (RuntimeException e) {
      return failed(e);
    } finally {
      if (started) {
        doStop.invoke(source);
      }
    }
  }

  private static int failed(Throwable error) {
    Throwable cause = error instanceof java.util.concurrent.CompletionException && error.getCause() != null
        ? error.getCause() : error;
    String type = cause instanceof ModuleException ? String.valueOf(((ModuleException) cause).getType())
        : cause.getClass().getSimpleName();
    System.out.println("Error " + type + ": " + cause.getMessage());
    return 1;
  }

  private static void print(Result<?, ?> result) {
    Object output = result.getOutput();
    if (output instanceof InputStream) {
      output = new String(readAll((InputStream) output), StandardCharsets.UTF_8);
    }
    System.out.println("Output (" + result.getMediaType().map(MediaType::toRfcString).orElse("no media type") + "): "
        + output);
    result.getAttributes().ifPresent(attributes -> System.out.println("Attributes: " + attributes));
  }

  /**
   * A new instance with its host services injected and its parameters set from the arguments under the prefix
   * (fields of parameter groups included, and of an object parameter given as {@code <prefix><name>.<field>=}); a
   * parameter that is not given takes its default value.
   */
  private Object create(Class<?> type, String prefix) throws Exception {
    java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
    constructor.setAccessible(true);
    Object instance = constructor.newInstance();
    for (Field field : fields(type)) {
      if (field.isAnnotationPresent(Inject.class)) {
        if (field.getType() == ExpressionLanguage.class) {
          set(instance, field, expressionLanguage);
        } else if (field.getType() == ObjectStoreManager.class) {
          set(instance, field, objectStoreManager);
        } else if (field.getType() == ExpressionLanguageMetadataService.class) {
          set(instance, field, metadataService());
        }
      } else if (OAuthState.class.isAssignableFrom(field.getType())) {
        set(instance, field, oauthState());
      } else if (prefix != null && field.isAnnotationPresent(ParameterGroup.class)
          && args.keySet().stream().anyMatch(key -> key.startsWith(prefix))) {
        set(instance, field, create(field.getType(), prefix));
      } else if (prefix != null && field.getType() == MultiMap.class) {
        String keyPrefix = prefix + field.getName() + ".";
        MultiMap<String, String> entries = new MultiMap<>();
        args.forEach((key, given) -> {
          if (key.startsWith(keyPrefix)) {
            entries.put(key.substring(keyPrefix.length()), given);
          }
        });
        if (!entries.isEmpty()) {
          set(instance, field, entries);
        }
      } else if (prefix != null && field.isAnnotationPresent(org.mule.runtime.extension.api.annotation.param.Parameter.class)
          && args.keySet().stream().anyMatch(key -> key.startsWith(prefix + field.getName() + "."))) {
        set(instance, field, create(field.getType(), prefix + field.getName() + "."));
      } else if (prefix != null && field.isAnnotationPresent(org.mule.runtime.extension.api.annotation.param.Parameter.class)) {
        String given = args.get(prefix + field.getName());
        Optional optional = field.getAnnotation(Optional.class);
        if (given != null || (optional != null && !optional.defaultValue().isEmpty())) {
          set(instance, field, value(field.getType(), field.getGenericType(), given, optional, false));
        }
      }
    }
    return instance;
  }

  /**
   * The type inference service of the expression language, as the DataWeave plugin offers it to a host (stubs/weave's
   * WeaveMetadataServiceProvider, when it is on the class path; none otherwise).
   */
  private static ExpressionLanguageMetadataService metadataService() throws ReflectiveOperationException {
    Class<?> plugin;
    try {
      plugin = Class.forName("org.mule.weave.v2.el.metadata.WeaveMetadataServiceProvider");
    } catch (ClassNotFoundException e) {
      return null;
    }
    Object definition = plugin.getMethod("getServiceDefinition").invoke(plugin.getConstructor().newInstance());
    return (ExpressionLanguageMetadataService) definition.getClass().getMethod("getService").invoke(definition);
  }

  private OAuthState oauthState() {
    String accessToken = args.get("accessToken");
    if (accessToken == null) {
      throw new IllegalArgumentException("This provider uses an OAuth grant, which this host does not run: "
          + "give the access token as accessToken=<token>");
    }
    class GrantState implements AuthorizationCodeState, ClientCredentialsState {

      @Override
      public String getAccessToken() {
        return accessToken;
      }

      @Override
      public String getResourceOwnerId() {
        return "default";
      }
    }
    return new GrantState();
  }

  private static Object value(Class<?> type, java.lang.reflect.Type generic, String given, Optional optional, boolean nullSafe)
      throws java.io.IOException {
    byte[] file = given != null && given.startsWith("@") ? Files.readAllBytes(Paths.get(given.substring(1))) : null;
    String text = file != null ? new String(file, StandardCharsets.UTF_8)
        : given != null ? given : optional != null && !optional.defaultValue().isEmpty() ? optional.defaultValue() : null;
    if (text == null) {
      if (type == boolean.class) {
        return false;
      }
      if (type == int.class || type == long.class) {
        return type == int.class ? 0 : 0L;
      }
      return nullSafe && List.class.isAssignableFrom(type) ? new ArrayList<>() : null;
    }
    if (type == String.class || type == Object.class || type == Serializable.class) {
      return text;
    }
    if (type == int.class || type == Integer.class) {
      return Integer.valueOf(text);
    }
    if (type == long.class || type == Long.class) {
      return Long.valueOf(text);
    }
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.valueOf(text);
    }
    if (PARSED.containsKey(type)) {
      return PARSED.get(type).apply(text);
    }
    if (type.isEnum()) {
      for (Object constant : type.getEnumConstants()) {
        if (((Enum<?>) constant).name().equals(text) || text.equals(enumValue(constant))) {
          return constant;
        }
      }
      throw new IllegalArgumentException(text + " is no value of " + type.getSimpleName());
    }
    if (List.class.isAssignableFrom(type)) {
      java.lang.reflect.Type element = generic instanceof ParameterizedType
          ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
      List<Object> elements = new ArrayList<>();
      for (String each : text.split(",")) {
        elements.add(element instanceof Class ? value((Class<?>) element, element, each, null, false) : each);
      }
      return elements;
    }
    if (type == TypedValue.class && generic instanceof ParameterizedType
        && ((ParameterizedType) generic).getActualTypeArguments()[0] == InputStream.class) {
      return new TypedValue<>(new java.io.ByteArrayInputStream(file != null ? file : text.getBytes(StandardCharsets.UTF_8)),
                              DataType.builder().type(InputStream.class).mediaType(MediaType.APPLICATION_JSON).build());
    }
    throw new IllegalArgumentException("Cannot set a " + type.getSimpleName() + " from the arguments");
  }

  private static Object enumValue(Object constant) {
    try {
      return constant.getClass().getMethod("getValue").invoke(constant);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  private Class<?> pick(Class<?>[] candidates, String alias) {
    if (alias == null) {
      return candidates[0];
    }
    for (Class<?> candidate : candidates) {
      Alias named = candidate.getAnnotation(Alias.class);
      if (alias.equals(named != null ? named.value() : null) || alias.equals(candidate.getSimpleName())) {
        return candidate;
      }
    }
    throw new IllegalArgumentException("No " + alias + " among " + Arrays.toString(candidates));
  }

  private String required(String key) {
    String value = args.get(key);
    if (value == null) {
      throw new IllegalArgumentException("Missing argument " + key + "=");
    }
    return value;
  }

  private static List<Field> fields(Class<?> type) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          fields.add(field);
        }
      }
    }
    return fields;
  }

  private static void set(Object target, Field field, Object value) throws IllegalAccessException {
    field.setAccessible(true);
    field.set(target, value);
  }

  private static byte[] readAll(InputStream in) {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    } catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  /**
   * Takes the items of one poll and prints each: its output, watermark and id.
   */
  private static final class HostPollContext implements PollContext<Object, Object> {

    private final Serializable watermark;
    private final List<String> printed;

    HostPollContext(Serializable watermark, List<String> printed) {
      this.watermark = watermark;
      this.printed = printed;
    }

    /**
     * Every item this context takes is reported as ACCEPTED. The Mule runtime checks each item
     * against the watermark and against ids already in process, and can answer
     * FILTERED_BY_WATERMARK or ALREADY_IN_PROCESSING instead, so a source run here never sees an
     * item turned away.
     */
    @Override
    public PollItemStatus accept(Consumer<PollItem<Object, Object>> consumer) {
      HostPollItem item = new HostPollItem();
      consumer.accept(item);
      Object output = item.result.getOutput();
      if (output instanceof InputStream) {
        output = new String(readAll((InputStream) output), StandardCharsets.UTF_8);
      }
      printed.add("Item id=" + item.id + " watermark=" + item.watermark + ": " + output);
      return PollItemStatus.ACCEPTED;
    }

    @Override
    public java.util.Optional<Serializable> getWatermark() {
      return java.util.Optional.ofNullable(watermark);
    }

    /**
     * This always answers false, so a source that loops until the runtime stops it runs its whole
     * poll here. The Mule runtime answers true once the source is being stopped.
     */
    @Override
    public boolean isSourceStopping() {
      return false;
    }

    /**
     * The comparator is ignored here. The Mule runtime uses it to compare the items' watermarks
     * and pick the watermark that the next poll gets. Here each item's watermark is only printed,
     * and getWatermark only ever gives the watermark= argument.
     */
    @Override
    public void setWatermarkComparator(java.util.Comparator<? extends Serializable> comparator) {}

    /**
     * This stub only prints the message and the poll goes on. The Mule runtime hands the exception
     * to its reconnection handling for the source.
     */
    @Override
    public void onConnectionException(ConnectionException e) {
      System.out.println("Connection exception: " + e.getMessage());
    }
  }

  private static final class HostPollItem implements PollContext.PollItem<Object, Object> {

    private Result<Object, Object> result;
    private Serializable watermark;
    private String id;

    /**
     * This stub gives no callback context, so a source that calls a method on it gets a
     * NullPointerException. The Mule runtime gives each item a SourceCallbackContext that the
     * source can store variables in.
     */
    @Override
    public SourceCallbackContext getSourceCallbackContext() {
      return null;
    }

    @Override
    public PollContext.PollItem<Object, Object> setResult(Result<Object, Object> result) {
      this.result = result;
      return this;
    }

    @Override
    public PollContext.PollItem<Object, Object> setWatermark(Serializable watermark) {
      this.watermark = watermark;
      return this;
    }

    @Override
    public PollContext.PollItem<Object, Object> setId(String id) {
      this.id = id;
      return this;
    }
  }
}
