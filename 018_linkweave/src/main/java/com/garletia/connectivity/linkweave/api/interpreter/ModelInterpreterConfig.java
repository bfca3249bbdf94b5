package com.garletia.connectivity.linkweave.api.interpreter;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.model.ServiceManager;

import scala.Predef;
import scala.collection.JavaConverters;

public class ModelInterpreterConfig {
  private final ReaderWriterConfig readerConfig;
  private final ReaderWriterConfig writerConfig;
  private final ServiceManager serviceManager;
  private final Map<Object, Object> cache;
  private final boolean base64EncodeTriggerState;

  private ModelInterpreterConfig(
    ReaderWriterConfig readerConfig,
    ReaderWriterConfig writerConfig,
    Map<Class<?>, Object> services,
    Map<Object, Object> cache,
    boolean base64EncodeTriggerState
  ) {
    this.readerConfig = readerConfig;
    this.writerConfig = writerConfig;
    // The services are copied into an immutable Scala map, so services added to the builder
    // afterwards do not reach this config.
    this.serviceManager = ServiceManager.apply(JavaConverters.mapAsScalaMapConverter(services).asScala().toMap(Predef.conforms()));
    // The cache is stored as given, not copied, so it is shared with whoever holds the map.
    this.cache = cache;
    this.base64EncodeTriggerState = base64EncodeTriggerState;
  }

  public ReaderWriterConfig getReaderConfig() {
    return readerConfig;
  }

  public ReaderWriterConfig getWriterConfig() {
    return writerConfig;
  }

  public ServiceManager getServiceManager() {
    return serviceManager;
  }

  public boolean shouldBase64EncodeTriggerState() {
    return base64EncodeTriggerState;
  }

  public Map<Object, Object> getCache() {
    return cache;
  }

  public static class Builder {
    /**
     * Both reader and writer default to the Java format with no properties.
     */
    private ReaderWriterConfig readerConfig = new ReaderWriterConfig("application/java", new HashMap<>());
    private ReaderWriterConfig writerConfig = new ReaderWriterConfig("application/java", new HashMap<>());
    /**
     * Adding a second instance for the same class replaces the first.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();
    /**
     * One default cache per builder: configs built twice from the same builder share it unless
     * cache(...) is called in between.
     */
    private Map<Object, Object> cache = new HashMap<>();
    /**
     * Defaults to false, so trigger state is not Base64 encoded unless asked for.
     */
    private boolean base64EncodeTriggerState;

    /**
     * Configures the {@link ReaderWriterConfig reader configuration}, to be used when evaluating DataWeave
     * scripts.
     *
     * @param config The reader configuration.
     * @return builder instance
     */
    public Builder readerConfig(ReaderWriterConfig config) {
      this.readerConfig = config;
      return this;
    }

    /**
     * Configures the {@link ReaderWriterConfig writer configuration}, to be used when evaluating DataWeave
     * scripts.
     *
     * @param config The writer configuration.
     * @return builder instance
     */
    public Builder writerConfig(ReaderWriterConfig config) {
      this.writerConfig = config;
      return this;
    }

    /**
     * Accepts the name of a DW module for executing operations; the value is ignored.
     *
     * @param moduleName The DW module name
     * @return builder instance
     * @deprecated This setting has no effect.
     */
    @Deprecated
    public Builder operationExecutionModule(String moduleName) {
      return this;
    }

    /**
     * Accepts the name of a DW module for executing triggers; the value is ignored.
     *
     * @param moduleName The DW module name
     * @return builder instance
     */
    public Builder triggerExecutionModule(String moduleName) {
      return this;
    }

    /**
     * Accepts the name of a DW module for loading value providers; the value is ignored.
     *
     * @param moduleName The DW module name
     * @return builder instance
     */
    public Builder valueProviderExecutionModule(String moduleName) {
      return this;
    }

    public Builder addService(Class<?> serviceClass, Object serviceInstance) {
      services.put(serviceClass, serviceInstance);
      return this;
    }

    public Builder cache(Map<Object, Object> cache) {
      this.cache = cache;
      return this;
    }

    public Builder base64EncodeTriggerState(boolean base64EncodeTriggerState) {
      this.base64EncodeTriggerState = base64EncodeTriggerState;
      return this;
    }

    public ModelInterpreterConfig build() {
      return new ModelInterpreterConfig(readerConfig, writerConfig, services, cache, base64EncodeTriggerState);
    }
  }
}
