/*
 * Converts a flow connector model to JSON text and rebuilds it from a parsed map. Serialization
 * builds a Gson instance per call with custom adapters for the connector, type models, field
 * selectors, batch strategies and weave types. A fresh catalog collector is shared between the
 * connector adapter and the weave type adapter. Deserialization works in a fixed order: it first
 * loads the weave type catalog stored under the "catalog" key into an instance field. It then
 * walks connector, connection, operation, trigger and provider maps, resolving every serialized
 * type id against that catalog. Because the catalog lives in a field, the deserialize entry points
 * are synchronized.
 */
package com.garletia.connectivity.flow.api.persistence;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.getProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.IconMetadata;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;
import com.garletia.connectivity.flow.api.persistence.gson.BatchRecordsJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.CollectJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.CorrelateJsonStrategyAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.FlowConnectorModelTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.FlowTypeModelAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.ObjectFieldPathTypeAdapter;
import com.garletia.connectivity.flow.api.persistence.gson.PartitionJsonStrategyAdapter;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.persistence.gson.WeaveTypeCatalogCollector;
import com.garletia.connectivity.linkweave.api.persistence.gson.WeaveTypeCatalogTypeAdapter;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalogLoader;
import org.mule.weave.v2.parser.phase.ModuleParsingPhasesManager;

/**
 * This component is an utility to be able to <b>serialize</b> and/or <b>deserialize</b> persisted
 * instances of a {@link FlowConnectorModel} class.
 * <p>
 * The serialized model keeps its WeaveTypes in a {@link DWTypeCatalog}. Serialization uses the {@link Gson} library,
 * and deserialization reads the model back from a plain {@link Map} structure.
 */
public class FlowModelSerializer {

    /**
     * Keys of the serialized map. The same strings must be used on both the writing and the
     * reading side, so changing one breaks reading of already persisted models.
     */
    private static final String NAME_PROPERTY = "name";
    private static final String DISPLAY_NAME_PROPERTY = "displayName";
    private static final String INSTRUCTIONS_PROPERTY = "instructions";
    private static final String DESCRIPTION_PROPERTY = "description";
    private static final String VENDOR_PROPERTY = "vendor";
    private static final String VERSION_PROPERTY = "version";
    private static final String RELEASE_STATUS_PROPERTY = "releaseStatus";
    private static final String MODEL_REFERENCE_PROPERTY = "modelReference";
    private static final String ICONS_PROPERTY = "icons";
    private static final String CONNECTIONS_PROPERTY = "connections";
    private static final String TEST_CONNECTION_PROPERTY = "testConnection";
    private static final String OPERATIONS_PROPERTY = "operations";
    private static final String TRIGGERS_PROPERTY = "triggers";
    private static final String VALUE_PROVIDERS_PROPERTY = "valueProviders";
    private static final String METADATA_PROVIDERS_PROPERTY = "metadataProviders";
    private static final String INPUT_TYPE_PROPERTY = "inputType";
    private static final String INPUT_RESOLVED_PROVIDERS_PROPERTY = "inputResolvedProviders";
    private static final String ERROR_OUTPUT_TYPE_PROPERTY = "errorOutputType";
    private static final String ERROR_MODELS_TYPE_PROPERTY = "errorModels";
    private static final String IS_PAGINATED_PROPERTY = "isPaginated";
    private static final String ORDER_PROPERTY = "order";
    private static final String PROVIDED_VALUE_TYPE_PROPERTY = "providedValueType";
    private static final String DISPLAY_PROPERTIES_TYPE_PROPERTY = "displayPropertiesType";
    private static final String OUTPUT_TYPE_PROPERTY = "outputType";
    private static final String OUTPUT_RESOLVED_PROVIDERS_PROPERTY = "outputResolvedProviders";
    private static final String AUTHENTICATION_TYPE_PROPERTY = "authenticationType";
    private static final String TYPE_PROPERTY = "type";
    private static final String SUB_TYPE_PROPERTY = "subType";
    private static final String ALTERNATE_TEXT_PROPERTY = "alternateText";
    private static final String RESOURCE_PROPERTY = "resource";
    private static final String SIZE_PROPERTY = "size";
    private static final String DIMENSIONS_PROPERTY = "dimensions";
    private static final String REFRESH_URL = "refreshUrl";
    private static final String SCOPES = "scopes";
    private static final String AUTHORIZATION_URL = "authorizationUrl";
    private static final String TOKEN_URL = "tokenUrl";
    private static final String IN = "in";
    private static final String NAME = "name";
    /**
     * Public, so code outside this class can refer to the same key for the embedded catalog text.
     */
    public static final String CATALOG_PROPERTY = "catalog";
    /**
     * Public key of the per-connection boolean read as required in deserializeConnections.
     */
    public static final String HAS_EXTENSIONS = "hasExtensions";
    private static final String SINCE_PROPERTY = "since";

    /**
     * Catalog loaded by the latest deserialize call and read by deserializeWeaveTypeReference; it
     * must be set before any type model is rebuilt, and concurrent deserialize calls would replace
     * it, hence the synchronized methods.
     */
    private DWTypeCatalog catalog;

    /**
     * Convenience overload that writes into an in-memory buffer and returns its full contents as
     * one JSON string.
     */
    public String serialize(FlowConnectorModel connectorModel) {
        StringWriter writer = new StringWriter();
        serialize(connectorModel, writer);
        return writer.toString();
    }

    /**
     * Writes the model as JSON using adapters registered for this call only, so no adapter state
     * carries over between calls.
     */
    public void serialize(FlowConnectorModel connectorModel, Writer writer) {
        // One collector per call, given both to the connector adapter and to the weave type
        // adapter, so both share the catalog state of this model and separate calls do not mix.
        WeaveTypeCatalogCollector catalogCollector = new WeaveTypeCatalogCollector();
        // DWType uses a hierarchy adapter so any subtype of DWType goes through the catalog
        // adapter; the other adapters match their exact declared types.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(FlowConnectorModel.class, new FlowConnectorModelTypeAdapter(catalogCollector))
                .registerTypeAdapter(TypeModel.class, new FlowTypeModelAdapter())
                .registerTypeAdapter(ObjectFieldSelector.class, new ObjectFieldPathTypeAdapter())
                .registerTypeAdapter(BatchRecordsStrategy.class, new BatchRecordsJsonStrategyAdapter())
                .registerTypeAdapter(CollectStrategy.class, new CollectJsonStrategyAdapter())
                .registerTypeAdapter(CorrelationStrategy.class, new CorrelateJsonStrategyAdapter())
                .registerTypeAdapter(PartitionStrategy.class, new PartitionJsonStrategyAdapter())
                .registerTypeHierarchyAdapter(DWType.class, new WeaveTypeCatalogTypeAdapter(catalogCollector))
                .create();

        gson.toJson(connectorModel, writer);
    }

    /**
     * Same as the two-argument form with no parsing phases manager, which selects the default
     * catalog loader.
     */
    public synchronized FlowConnectorModel deserialize(Map<?, ?> serializedModel) {
        return deserialize(serializedModel, null);
    }

    /**
     * Rebuilds a connector from a map, such as one produced by parsing the JSON written by
     * serialize. Locked on this instance because the catalog field is replaced on each call.
     */
    public synchronized FlowConnectorModel deserialize(Map<?, ?> serializedModel, @Nullable ModuleParsingPhasesManager parsingPhasesManager) {
        // A supplied parsing phases manager is passed to the catalog loader; with null the loader
        // without one is used.
        DWTypeCatalogLoader loader = parsingPhasesManager != null ? DefaultDWTypeCatalog.loader(parsingPhasesManager)
                : DefaultDWTypeCatalog.loader();
        // Catalog loading must come before the builder chain below, since every type model read
        // there looks its id up in this catalog; loader errors are joined with newlines into one
        // RuntimeException.
        catalog = loader.withErrorHandler((errors) -> {
            throw new RuntimeException(String.join("\n", errors));
        }).fromCatalog(requireProperty(serializedModel, CATALOG_PROPERTY, String.class));

        // Required keys go through requireProperty; optional ones use getProperty. "since" falls
        // back to the name of R256 when absent, the triggers, icons and connection lists may be
        // absent and then become empty lists, and a missing test connection map yields null.
        FlowConnectorModel.Builder builder = new FlowConnectorModel.Builder()
                .withName(requireProperty(serializedModel, NAME_PROPERTY, String.class))
                .withDisplayName(requireProperty(serializedModel, DISPLAY_NAME_PROPERTY, String.class))
                .withDescription(requireProperty(serializedModel, DESCRIPTION_PROPERTY, String.class))
                .withVendor(requireProperty(serializedModel, VENDOR_PROPERTY, String.class))
                .withSince(getProperty(serializedModel, SINCE_PROPERTY, SalesforceRelease.R256.name()))
                .withVersion(requireProperty(serializedModel, VERSION_PROPERTY, String.class))
                .withReleaseStatus(ReleaseStatus.fromString(requireProperty(serializedModel, RELEASE_STATUS_PROPERTY, String.class)))
                .withModelReference(getProperty(serializedModel, MODEL_REFERENCE_PROPERTY, String.class))
                .withIcons(deserializeIconsMetadata(getProperty(serializedModel, ICONS_PROPERTY, List.class)))
                .withConnections(deserializeConnections(getProperty(serializedModel, CONNECTIONS_PROPERTY, List.class)))
                .withTestConnection(deserializeTestConnection(getProperty(serializedModel, TEST_CONNECTION_PROPERTY, Map.class)))
                .withOperations(deserializeOperations(requireProperty(serializedModel, OPERATIONS_PROPERTY, List.class)))
                .withTriggers(deserializeTriggers(getProperty(serializedModel, TRIGGERS_PROPERTY, List.class)))
                .withValueProviders(deserializeValueProviders(requireProperty(serializedModel, VALUE_PROVIDERS_PROPERTY, List.class)))
                .withMetadataProviders(deserializeMetadataProviders(requireProperty(serializedModel, METADATA_PROVIDERS_PROPERTY, List.class)));
        // Instructions are only set when present, so a missing value leaves the builder's own
        // default untouched.
        String instructions = getProperty(serializedModel, INSTRUCTIONS_PROPERTY, String.class);
        if (instructions != null) {
            builder.withInstructions(instructions);
        }
        return builder.build();
    }

    /**
     * Maps each list entry, which must be a map, to a metadata provider and keeps list order.
     */
    private List<MetadataProviderModel> deserializeMetadataProviders(List<?> metadataProviders) {
        return metadataProviders.stream()
                .map(p -> deserializeMetadataProvider((Map<?, ?>) p))
                .toList();
    }

    /**
     * Metadata providers carry only the common provider properties set by configureProvider.
     */
    private MetadataProviderModel deserializeMetadataProvider(Map<?, ?> metadataProvider) {
        MetadataProviderModel.Builder builder = new MetadataProviderModel.Builder();
        configureProvider(metadataProvider, builder);

        return builder.build();
    }

    /**
     * Maps each list entry, which must be a map, to a value provider and keeps list order.
     */
    private List<ValueProviderModel> deserializeValueProviders(List<?> valueProviders) {
        return valueProviders.stream()
                .map(p -> deserializeValueProvider((Map<?, ?>) p))
                .toList();
    }

    /**
     * Applies the common provider properties first, then the value-provider specific ones.
     */
    private ValueProviderModel deserializeValueProvider(Map<?, ?> map) {
        ValueProviderModel.Builder
                builder = new ValueProviderModel.Builder();
        configureProvider(map, builder);

        // isPaginated and providedValueType are required, while a missing display properties type
        // falls back to an empty object type in deserializeDisplayProperties.
        builder.isPaginated(requireProperty(map, IS_PAGINATED_PROPERTY, Boolean.class))
                .providedValueType(deserializeTypeModel(requireProperty(map, PROVIDED_VALUE_TYPE_PROPERTY, String.class)))
                .displayPropertiesType(deserializeDisplayProperties(getProperty(map, DISPLAY_PROPERTIES_TYPE_PROPERTY, String.class)));

        return builder.build();
    }

    /**
     * Shared by value and metadata providers: name, input type and error output type are required,
     * model reference is optional. The self-typed builder parameter lets the chained calls return
     * the same builder.
     */
    private <T extends ProviderModel.ProviderBuilder<?, T>> void configureProvider(Map<?, ?> map, ProviderModel.ProviderBuilder<?, T> builder) {
        builder.name(requireProperty(map, NAME_PROPERTY, String.class))
                .withModelReference(getProperty(map, MODEL_REFERENCE_PROPERTY, String.class))
                .inputType(deserializeTypeModel(requireProperty(map, INPUT_TYPE_PROPERTY, String.class)))
                .errorOutputType(deserializeTypeModel(requireProperty(map, ERROR_OUTPUT_TYPE_PROPERTY, String.class)));
    }

    /**
     * Yields null when no test connection map is given; otherwise only the optional model
     * reference is read from it.
     */
    @Nullable
    private TestConnectionModel deserializeTestConnection(@Nullable Map<?, ?> serializedTestConnection) {
        if (serializedTestConnection != null) {
            return new TestConnectionModel.Builder()
                    .withModelReference(getProperty(serializedTestConnection, MODEL_REFERENCE_PROPERTY, String.class))
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Each entry must be a map and becomes one operation, in list order.
     */
    private List<FlowOperationModel> deserializeOperations(List<?> serializedOperations) {
        return serializedOperations.stream()
                .map(o -> deserializeOperation((Map<?, ?>) o))
                .toList();
    }

    /**
     * Common executable fields and extra versions are set first; a new FlowOperationDeserializer
     * then adds the operation specific parts and produces the result from the same builder.
     */
    private FlowOperationModel deserializeOperation(Map<?, ?> serializedOperation) {
        FlowOperationModel.Builder modelBuilder = new FlowOperationModel.Builder();
        deserializeExecutableComponent(serializedOperation, modelBuilder);
        return new FlowOperationDeserializer().deserializeOperation(serializedOperation, modelBuilder);
    }

    /**
     * Fills the properties shared by operations and triggers. The base component is flagged with
     * isBase true; each entry of the optional "extraVersions" map becomes a separate non-base
     * model with the same name and display name, stored by version number.
     */
    private <M extends ExecutableComponentModel<?>, T extends ExecutableComponentModel.ExecutableComponentBuilder<M, T>> void deserializeExecutableComponent(Map<?, ?> serializedOperation, ExecutableComponentModel.ExecutableComponentBuilder<M, T> modelBuilder) {
        String name = requireProperty(serializedOperation, NAME_PROPERTY, String.class);
        String displayName = requireProperty(serializedOperation, DISPLAY_NAME_PROPERTY, String.class);
        modelBuilder.withName(name).withDisplayName(displayName)
                .withModelReference(getProperty(serializedOperation, MODEL_REFERENCE_PROPERTY, String.class))
                .withIsBase(true);

        // Instructions are only applied when present.
        String instructions = getProperty(serializedOperation, INSTRUCTIONS_PROPERTY, String.class);
        if (instructions != null) {
            modelBuilder.withInstructions(instructions);
        }

        // The base component's own implementation properties are read from the top-level map.
        deserializeImplementation(serializedOperation, modelBuilder);
        // Optional map from version key to a map holding that version's implementation properties.
        Map<?, ?> extraVersionsMap = getProperty(serializedOperation, "extraVersions", Map.class);
        if (extraVersionsMap != null) {
            // A TreeMap keeps the versions in ascending numeric order regardless of the order of
            // the map entries.
            NavigableMap<Integer, M> extraVersions = new TreeMap<>();
            ExecutableComponentModel.ExecutableComponentBuilder<M, T> implBuilder;
            // A flow operation builder gets flow operation versions; every other builder gets
            // trigger versions.
            if (modelBuilder instanceof FlowOperationModel.Builder) {
                implBuilder = (ExecutableComponentModel.ExecutableComponentBuilder<M, T>) new FlowOperationModel.Builder();
            } else {
                implBuilder = (ExecutableComponentModel.ExecutableComponentBuilder<M, T>) new TriggerModel.Builder();
            }
            // Name, display name and isBase false are set once; the same builder is then used for
            // every version entry.
            implBuilder.withIsBase(false);
            implBuilder.withName(name);
            implBuilder.withDisplayName(displayName);

            // For each entry the implementation properties are applied to the shared builder and a
            // model is built from it.
            extraVersionsMap.forEach((version, versionObject) -> {
                deserializeImplementation((Map<?, ?>) versionObject, implBuilder);
                // Keys may be strings or numbers, so "2" parses to 2 and a numeric 3.0 becomes 3
                // via intValue; any other key type fails the Number cast.
                int versionNumber = (version instanceof String) ? Integer.parseInt((String) version) : ((Number) version).intValue();
                extraVersions.put(versionNumber, implBuilder.build());
            });
            // Versions are attached to the base builder only when the extraVersions map was
            // present.
            modelBuilder.withVersions(extraVersions);
        }
    }

    /**
     * Reads the implementation properties, all required: model reference, pagination flag, input,
     * output and error output types, input and output provider maps and error models.
     */
    private <M extends ExecutableComponentModel<?>, T extends ExecutableComponentModel.ExecutableComponentBuilder<M, T>> void deserializeImplementation(Map<?, ?> serializedExecutableComponent, ExecutableComponentModel.ExecutableComponentBuilder<M, T> modelBuilder) {
        modelBuilder.withModelReference(requireProperty(serializedExecutableComponent, MODEL_REFERENCE_PROPERTY, String.class))
                .isPaginated(requireProperty(serializedExecutableComponent, IS_PAGINATED_PROPERTY, Boolean.class))
                .withInputType(deserializeTypeModel(requireProperty(serializedExecutableComponent, INPUT_TYPE_PROPERTY, String.class)))
                .resolvedInputProviders(deserializeProviders(requireProperty(serializedExecutableComponent, INPUT_RESOLVED_PROVIDERS_PROPERTY, Map.class)))
                .resolvedOutputProviders(deserializeProviders(requireProperty(serializedExecutableComponent, OUTPUT_RESOLVED_PROVIDERS_PROPERTY, Map.class)))
                .withOutputType(deserializeTypeModel(requireProperty(serializedExecutableComponent, OUTPUT_TYPE_PROPERTY, String.class)))
                .withErrorModels(deserializeErrorModels(requireProperty(serializedExecutableComponent, ERROR_MODELS_TYPE_PROPERTY, List.class)))
                .withErrorOutputType(deserializeTypeModel(requireProperty(serializedExecutableComponent, ERROR_OUTPUT_TYPE_PROPERTY, String.class)));

        // Only trigger builders have an order, which is then required; operation builders skip it.
        if (modelBuilder instanceof TriggerModel.AbstractTriggerBuilder) {
            ((TriggerModel.AbstractTriggerBuilder<?, ?, ?>) modelBuilder).withOrder(requireProperty(serializedExecutableComponent, ORDER_PROPERTY, String.class));
        }
    }

    /**
     * Turns a map keyed by field path strings into a map keyed by ObjectFieldSelector. Each value
     * must be a map whose "valueProviderReference" and "metadataProviderReference" entries are
     * both optional and become null when absent. Collectors.toMap throws IllegalStateException if
     * two keys produce equal selectors.
     */
    private Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> deserializeProviders(Map<?, ?> providers) {
        return providers.entrySet().stream()
                .collect(Collectors.toMap(ref -> ObjectFieldSelector.create((String) ref.getKey()), ref -> {
                    Object valueProviderRef = ((Map<?, ?>) ref.getValue()).get("valueProviderReference");
                    ProviderReference valueProvider = valueProviderRef != null ? ProviderReferenceDeserializer.createReference((Map<?, ?>) valueProviderRef) : null;

                    Object metadataProviderRef = ((Map<?, ?>) ref.getValue()).get("metadataProviderReference");
                    ProviderReference metadataProvider = metadataProviderRef != null ? ProviderReferenceDeserializer.createReference((Map<?, ?>) metadataProviderRef) : null;

                    return new ExecutableComponentModel.ProviderReferences(valueProvider, metadataProvider);
                }));
    }

    /**
     * A missing trigger list is treated as empty, so the connector always receives a list.
     */
    private List<TriggerModel> deserializeTriggers(@Nullable List<?> serializedTriggers) {
        return Objects.requireNonNullElse(serializedTriggers, List.of()).stream()
                .map(m -> deserializeTrigger((Map<?, ?>) m))
                .toList();
    }

    /**
     * Triggers use only the shared executable component logic; a TriggerModel.Builder also makes
     * deserializeImplementation read the required order.
     */
    private TriggerModel deserializeTrigger(Map<?, ?> serializedTrigger) {
        TriggerModel.Builder builder = new TriggerModel.Builder();
        deserializeExecutableComponent(serializedTrigger, builder);
        return builder.build();
    }

    /**
     * Rebuilds connections in list order; a null list gives an empty list. The index counts every
     * connection and is used only to build a fallback name.
     */
    private List<FlowConnectionProviderModel> deserializeConnections(@Nullable List<?> serializedConnections) {
        List<FlowConnectionProviderModel> result = new ArrayList<>();
        if (serializedConnections != null) {
            int index = 0;
            for (Object o : serializedConnections) {
                Map<?, ?> serializedConnection = (Map<?, ?>) o;
                // The authentication type map is required and is handed to a new
                // AuthenticationTypeDeserializer for each connection.
                Map<?, ?> authenticationType = requireProperty(serializedConnection, AUTHENTICATION_TYPE_PROPERTY, Map.class);
                FlowConnectionProviderModel.Builder builder = new FlowConnectionProviderModel.Builder()
                        .withModelReference(getProperty(serializedConnection, MODEL_REFERENCE_PROPERTY, String.class))
                        .authenticationType(new AuthenticationTypeDeserializer().deserializeAuthenticationType(authenticationType))
                        .inputType(deserializeTypeModel(requireProperty(serializedConnection, INPUT_TYPE_PROPERTY, String.class)))
                        .testConnection(deserializeTestConnection(getProperty(serializedConnection, TEST_CONNECTION_PROPERTY, Map.class)))
                        .hasExtensions(requireProperty(serializedConnection, HAS_EXTENSIONS, Boolean.class))
                        .name(getConnectionNamePropertyOrDefault(serializedConnection, index++));
                result.add(builder.build());
            }
        }
        return result;
    }

    /**
     * Chooses a connection name: the "name" property if present, else the last dot-separated part
     * of the model reference, else a generated name ending in the index. For example "a.b.myConn"
     * gives "myConn", a reference without dots is used whole, and connection 1 with neither gives
     * "serialized-model-connection-had-no-name-1".
     */
    private String getConnectionNamePropertyOrDefault(Map<?, ?> serializedConnection, int connectionIndex) {
        String name = getProperty(serializedConnection, NAME_PROPERTY, String.class);
        if (name != null) {
            return name;
        }

        String modelRef = getProperty(serializedConnection, MODEL_REFERENCE_PROPERTY, String.class);
        if (modelRef != null) {
            // split takes a regular expression, so the dot is escaped to split on literal dots.
            String[] nameFromModelRef = modelRef.split("\\.");
            return nameFromModelRef[nameFromModelRef.length - 1];
        }

        return "serialized-model-connection-had-no-name-" + connectionIndex;
    }

    /**
     * Looks a type id up in the catalog loaded by deserialize; an id that is not in the catalog
     * throws IllegalStateException naming the id.
     */
    private DWType deserializeWeaveTypeReference(String serializedWeaveTypeReference) {
        return catalog.getType(serializedWeaveTypeReference)
                .orElseThrow(() -> new IllegalStateException("Unable to find weave type in catalog for id: " + serializedWeaveTypeReference));
    }

    /**
     * A null icon list gives an empty list; each icon entry requires name, alternate text and
     * resource.
     */
    private List<IconMetadata> deserializeIconsMetadata(@Nullable List<?> serializedIcons) {
        List<IconMetadata> result = new ArrayList<>();
        if (serializedIcons != null) {
            for (Object o : serializedIcons) {
                Map<?, ?> serializedIcon = (Map<?, ?>) o;
                IconMetadata.Builder builder = new IconMetadata.Builder()
                        .withName(requireProperty(serializedIcon, NAME_PROPERTY, String.class))
                        .withAlternateText(requireProperty(serializedIcon, ALTERNATE_TEXT_PROPERTY, String.class))
                        .withResource(requireProperty(serializedIcon, RESOURCE_PROPERTY, String.class));
                result.add(builder.build());
            }
        }
        return result;
    }

    /**
     * Null and empty lists both give an empty list; otherwise each entry, which must be a map,
     * becomes one error model.
     */
    private List<ErrorModel> deserializeErrorModels(@Nullable List<?> errors) {
        if (errors != null && !errors.isEmpty()) {
            return errors.stream()
                    .map(map -> deserializeErrorModel((Map<?, ?>) map))
                    .toList();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * kind and categories are read directly from the map without required checks, so either can be
     * null, while errorType is required and resolved through the catalog.
     */
    private ErrorModel deserializeErrorModel(Map<?, ?> map) {
        String kind = (String) map.get("kind");
        List<String> categories = (List<String>) map.get("categories");
        TypeModel value = deserializeTypeModel(requireProperty(map, "errorType", String.class));
        return new ErrorModel(kind, categories, value);
    }

    /**
     * An absent display properties type id yields a type model holding TypeUtils.emptyObject()
     * instead of a catalog type.
     */
    private TypeModel deserializeDisplayProperties(@Nullable String inputType) {
        return new TypeModel.Builder()
                .withDataType(inputType != null ? deserializeWeaveTypeReference(inputType) : TypeUtils.emptyObject())
                .build();
    }

    /**
     * Wraps the catalog type for the given id in a type model; the id must exist in the loaded
     * catalog.
     */
    private TypeModel deserializeTypeModel(String inputType) {
        return new TypeModel.Builder()
                .withDataType(deserializeWeaveTypeReference(inputType))
                .build();
    }

}
