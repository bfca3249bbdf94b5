/*
 * Holds the shared settings of the schema registry extension, binding the listed operations and
 * the two connection providers to one set of cache options. Operations get the two object stores
 * only through the suppliers, and each store is created lazily on a supplier's first get() call,
 * not when the supplier is returned. After that it is kept in a field, so later calls reuse it.
 * Creation goes through the injected object store manager, which must already be set when a
 * supplier is first invoked. The persistence flag and the time to live, with its unit, decide how
 * each store is built.
 */
package com.garletia.connectors.confluentschemaregistry.internal.config;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectors.confluentschemaregistry.internal.connection.provider.BasicAuthConnectionProvider;
import com.garletia.connectors.confluentschemaregistry.internal.connection.provider.UnsecuredConnectionProvider;
import com.garletia.connectors.confluentschemaregistry.internal.operation.CreateCompatibilitySubjectOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.DeleteSubjectOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.DeleteSubjectVersionOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetGlobalCompatibilityLevelOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSchemaByIdOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSchemaForSubjectVersionOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSubjectByVersionOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSubjectConfigOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSubjectVersionsOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.GetSubjectsOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.IsSchemaRegisteredOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.RegisterSchemaForSubjectOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.UpdateGlobalConfigOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.UpdateSubjectConfigOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.custom.ReplaceAvroSchemaWithIdOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.custom.ReplaceIdWithAvroSchemaOperation;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Named;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.api.store.ObjectStoreSettings;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * This class represents an extension configuration, values set in this class are commonly used across multiple operations since they represent something core from the extension.
 */
@Configuration
@Operations({GetSubjectsOperation.class, GetSchemaByIdOperation.class, IsSchemaRegisteredOperation.class, DeleteSubjectOperation.class, 
             RegisterSchemaForSubjectOperation.class, GetSubjectVersionsOperation.class, 
             GetSubjectByVersionOperation.class, DeleteSubjectVersionOperation.class, GetSchemaForSubjectVersionOperation.class, 
             CreateCompatibilitySubjectOperation.class, GetGlobalCompatibilityLevelOperation.class, UpdateGlobalConfigOperation.class, 
             GetSubjectConfigOperation.class, UpdateSubjectConfigOperation.class,
             ReplaceAvroSchemaWithIdOperation.class,ReplaceIdWithAvroSchemaOperation.class})
@ConnectionProviders({UnsecuredConnectionProvider.class, BasicAuthConnectionProvider.class})
public class ConfluentSchemaRegistryConfiguration extends RestConfiguration {
  
  // Store names passed to getOrCreateObjectStore: the subject store holds HashMap<String,Integer>
  // values and the other holds String values.
  private static final String CONFLUENT_SCHEMA_REGISTRY_AVRO_SUBJECT_OBJECT_STORE = "confluentSchemaRegistryAvroSubjectObjectStore";
  private static final String CONFLUENT_SCHEMA_REGISTRY_AVRO_OBJECT_STORE = "confluentSchemaRegistryAvroObjectStore";

  // Read only in createOS, where it is multiplied out with timeToLiveTimeUnit; for example 30 with
  // SECONDS gives an entry TTL of 30000 ms.
  @Parameter
  @Placement(order = 1)
  @Summary("The amount of time units to keep the cached schema.")
  @DisplayName("Time to live")
  @Optional(defaultValue = "0")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private Integer timeToLive;

  // Used only to convert timeToLive to milliseconds, so any TimeUnit constant works, including
  // sub-millisecond ones, which round down.
  @Parameter
  @Placement(order = 2)
  @DisplayName("Time to live time unit")
  @Optional(defaultValue = "SECONDS")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private TimeUnit timeToLiveTimeUnit;

  // Passed straight to ObjectStoreSettings.persistent for both stores.
  @Parameter
  @Placement(order = 3)
  @Summary("Declares if the cache should be persisted.")
  @Optional(defaultValue = "true")
  @DisplayName("Persist cache")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private boolean persistentCache;

  // Filled in by the runtime by name; createOS dereferences it, so neither supplier may be invoked
  // before injection.
  @Inject
  @Named("_muleObjectStoreManager")
  protected ObjectStoreManager objectStoreManager;

  // Null until the subject supplier is first invoked; it then keeps the created store for every
  // later call.
  private ObjectStore<HashMap<String,Integer>> subjectObjectStore;

  private ObjectStore<String> idObjectStore;

  // The lambda reads and writes the field on each call, so every supplier this configuration hands
  // out shares the same store instance.
  public Supplier<ObjectStore<HashMap<String,Integer>>> getSubjectObjectStoreSupplier() {
    return () -> {
      // Creates the store only while the field is still null; otherwise the existing store is
      // returned unchanged.
      subjectObjectStore = subjectObjectStore != null ? subjectObjectStore : createOS(CONFLUENT_SCHEMA_REGISTRY_AVRO_SUBJECT_OBJECT_STORE);
      return subjectObjectStore;
    };
  }

  // Same lazy pattern as the subject store, but for the store of String values; the two fields are
  // independent.
  public Supplier<ObjectStore<String>> getIdObjectStoreSupplier() {
    return () -> {
      idObjectStore = idObjectStore != null ? idObjectStore : createOS(CONFLUENT_SCHEMA_REGISTRY_AVRO_OBJECT_STORE);
      return idObjectStore;
    };
  }

  // A time to live of 0 means cached entries never expire
  @SuppressWarnings("unchecked")
  private <T> T createOS(String objectStoreName){
    // The cast is unchecked, so T is simply whatever the assigned field expects. A TTL of 0 passes
    // null, and any other value is converted to milliseconds: 5 with MINUTES gives 300000.
    return (T) objectStoreManager.getOrCreateObjectStore(objectStoreName,
      ObjectStoreSettings.builder()
        .persistent(persistentCache)
        .entryTtl(timeToLive == 0 ? null :
          Long.valueOf(timeToLiveTimeUnit.toMillis(timeToLive)))
        .build());
  }
}
