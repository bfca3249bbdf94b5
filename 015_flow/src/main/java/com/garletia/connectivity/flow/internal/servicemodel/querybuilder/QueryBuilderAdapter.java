/*
 * Rewrites an operation or trigger model whose input type carries the query builder marker,
 * replacing its projected-fields, filter and orderBy properties with generated reference types and
 * adding the provider entries those types need. Each `adapt` overload checks the marker, and the
 * matching transform method resolves the input type to an object type before `configureBuilder`
 * copies the model. `configureBuilder` swaps in the type from `createInputType` and the provider
 * map from `createInputResolvers`. `createInputType` keeps ordinary properties in their input
 * order and then appends the generated ones. Each generated type is an `ObjectType` wrapped in a
 * `SimpleReferenceType` through `StaticTypeRef`, with metadata naming value providers and their
 * arguments. The static string, list and location constants are shared by every type and metadata
 * value these builders produce.
 */
package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.linkweave.api.loader.ContextVariablesResolver;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel.ProviderReferences;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.SimpleParserPosition;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NameValuePairType;
import org.mule.weave.v2.ts.ObjectMetadataValue;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.TypeRef;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.immutable.VectorBuilder;
import scala.collection.mutable.ArrayBuffer;
import scala.collection.mutable.ListBuffer;

/**
 * Adapter class to transform operation and trigger models whose input type carries query builder metadata
 * into query builder types.
 * The transformation translates the projectedFields, filter and orderBy fields into specific query builder structures:
 *
 * 1. projectedFields: replaced by a type with a kind discriminator and a String array of fields
 *    carrying the field selector metadata and a fields value provider
 * 2. filter: replaced by a type with a kind discriminator, an expression and conditions
 *    whose field and operator are backed by value providers
 * 3. orderBy: replaced by the type of its second union option, when the field is present
 */
public class QueryBuilderAdapter {
    // Constants for field names
    static final String OBJECT_TYPE_FIELD = "objectType";
    /**
     * Default key for the projected-fields property when the input has no field-selector property.
     * It is also the first path segment of the selectors built in `createInputResolvers`.
     */
    static final String PROJECTED_FIELDS_FIELD = "projectedFields";
    static final String FILTER_FIELD = "filter";
    static final String ORDER_BY_FIELD = "orderBy";
    static final String CONDITIONS_FIELD = "conditions";
    static final String FIELD_NAME_FIELD = "field";
    static final String OPERATOR_FIELD = "operator";
    static final String KIND_FIELD = "kind";
    static final String FIELDS_FIELD = "fields";
    static final String EXPRESSION_FIELD = "expression";
    static final String VALUE_FIELD = "value";
    static final String VALUES_FIELD = "values";
    /**
     * Argument value used by `createValueProviderMetadataObjectType` when no argument list is
     * available from a registered projected-fields provider.
     */
    static final String OBJECT_TYPE_PATH = "/objectType";
    /**
     * Metadata key under which every generated value provider description (name plus optional
     * arguments) is attached to a type.
     */
    static final String VALUE_PROVIDER = "valueProvider";
    static final String NAME = "name";
    /**
     * Metadata key whose value lists the allowed kind values found on the original type; it is
     * attached to the kind property of the projected-fields and filter types.
     */
    public static final String DISCRIMINATORS = "discriminators";
    static final String ARGUMENTS = "arguments";
    /**
     * Fallback provider name for field pickers, used only when `inputResolvers` holds no provider
     * for the projected-fields path.
     */
    static final String FIELDS_VP = "fieldsValueProvider";
    /**
     * This provider and the filter one below are registered with empty argument lists in
     * `createInputResolvers` and referenced by name from the kind metadata.
     */
    static final String PROJECTED_DISCRIMINATORS_VP = "projectedDiscriminatorsValueProvider";
    static final String FILTER_DISCRIMINATORS_VP = "filterDiscriminatorsValueProvider";
    static final String OPERATORS_VP = "operatorsValueProvider";
    /**
     * These three suffixes are joined to the namespace by `getApexClassName`; for example,
     * namespace "ns" gives "ns_ProjectedFieldsType".
     */
    static final String PROJECTED_FIELDS_APEX_CLASS = "ProjectedFieldsType";
    static final String FILTER_APEX_CLASS = "QueryResultSetFilter";
    static final String CONDITION_APEX_CLASS = "QueryFilterCondition";
    // orderBy class structure
    static final String FIELD_ORDER_PAIR_APEX_CLASS = "QueryFieldOrderPair";
    /**
     * Aliases the condition's field key, so the field-order pair and the filter condition both
     * expose their picked field under "field".
     */
    static final String FIELD_PROPERTY_NAME = FIELD_NAME_FIELD;
    static final String ORDER_PROPERTY_NAME = "order";

    // Order by types
    static final String NO_ORDER_TYPE = "QueryFieldNoOrder";
    /**
     * Each full name is the fixed prefix plus the short name; `addDiscriminatorSpecificProperties`
     * accepts either form, ignoring case.
     */
    static final String NO_ORDER_TYPE_FULL_NAME = "com_garletia_connectivity_flow_QueryBuilder_" + NO_ORDER_TYPE;
    static final String SINGLE_FIELD_ORDER_TYPE = "QuerySingleFieldOrder";
    static final String SINGLE_FIELD_ORDER_TYPE_FULL_NAME = "com_garletia_connectivity_flow_QueryBuilder_" + SINGLE_FIELD_ORDER_TYPE;
    static final String MANY_FIELDS_SINGLE_ORDER_TYPE = "QueryManyFieldsSingleSortingOrder";
    static final String MANY_FIELDS_SINGLE_ORDER_TYPE_FULL_NAME = "com_garletia_connectivity_flow_QueryBuilder_" + MANY_FIELDS_SINGLE_ORDER_TYPE;
    static final String MANY_FIELDS_MANY_ORDER_TYPE = "QueryManyFieldsManySortingOrder";
    static final String MANY_FIELDS_MANY_ORDER_TYPE_FULL_NAME = "com_garletia_connectivity_flow_QueryBuilder_" + MANY_FIELDS_MANY_ORDER_TYPE;

    // Constants for type utilities
    static final WeaveType STRING_TYPE = new StringType(Option.empty());
    /**
     * Shared mutable Scala buffer passed as the attribute list of every key from `createKey`;
     * nothing in this class appends to it.
     */
    static final ListBuffer<NameValuePairType> EMPTY_LIST = new ListBuffer<NameValuePairType>();
    /**
     * Shared array-of-string type used as the value type of the condition's values property.
     */
    static final ArrayType STRING_ARRAY_TYPE = new ArrayType(STRING_TYPE);

    // Constants for location creation
    static final Position START_POSITION = new SimpleParserPosition(2_362, 49, 40, null);
    static final Position END_POSITION = new SimpleParserPosition(2_362, 49, 100, null);
    static final WeaveLocation WEAVE_LOCATION = new WeaveLocation(START_POSITION, END_POSITION, NameIdentifier.ANONYMOUS_NAME());
    /**
     * Used only by `findDiscriminators` to turn a marked property into its list of discriminator
     * names.
     */
    private static final QueryBuilderSupport QUERY_BUILDER_SUPPORT = new QueryBuilderSupport();

    // Private constructor to prevent instantiation of this utility class
    private QueryBuilderAdapter() {
        // Throwing instead of leaving the body empty makes construction fail even when reached
        // through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Adapts an operation model when its input type carries query builder metadata.
     *
     * @param inputOperationModel The original operation model
     * @return A new operation model with updated field types, or the original one
     */
    public static FlowOperationModel adapt(FlowOperationModel inputOperationModel) {
        // The marker check runs on the unresolved data type. A model without the marker comes back
        // as the same instance, untouched.
        if (FlowMetadataUtils.isQueryBuilder(inputOperationModel.getInputType().getDataType())) {
            return transformOperationModel(inputOperationModel);
        }
        return inputOperationModel;
    }

    /**
     * Adapts a trigger model when its input type carries query builder metadata.
     *
     * @param inputTriggerModel The original trigger model
     * @return A new trigger model with updated field types, or the original one
     */
    public static TriggerModel adapt(TriggerModel inputTriggerModel) {
        // Same gate as the operation overload; the transform also copies error definitions and
        // order, which the operation path does not set.
        if (FlowMetadataUtils.isQueryBuilder(inputTriggerModel.getInputType().getDataType())) {
            return transformTriggerModel(inputTriggerModel);
        }
        return inputTriggerModel;
    }

    /**
     * Transforms an operation model by replacing its input type with the query builder input type.
     *
     * @param input The original operation model
     * @return A new operation model with the transformed input type
     */
    static FlowOperationModel transformOperationModel(FlowOperationModel input) {
        // Resolving first lets a named reference to an object type qualify. Any type that does not
        // resolve to an object type leaves the model unchanged.
        DWType dwType = input.getInputType().getDataType();
        dwType = TypeUtils.resolveReferenceType(dwType);
        if (dwType instanceof ObjectType objectType) {
            // The operation model is built from a directly constructed builder, while the trigger
            // path obtains its builder from `TriggerModel.builder()`.
            FlowOperationModel.Builder builder = new FlowOperationModel.Builder();
            configureBuilder(input, objectType, builder);
            return builder.build();
        }
        return input;
    }

    /**
     * Transforms a trigger model by replacing its input type with the query builder input type.
     *
     * @param input The original trigger model
     * @return A new trigger model with the transformed input type
     */
    static TriggerModel transformTriggerModel(TriggerModel input) {
        DWType dwType = input.getInputType().getDataType();
        dwType = TypeUtils.resolveReferenceType(dwType);
        if (dwType instanceof ObjectType objectType) {
            TriggerModel.Builder builder = TriggerModel.builder();
            configureBuilder(input, objectType, builder);
            // These two settings are trigger-only and are applied after `configureBuilder`, on top
            // of the properties it copied.
            return builder.withErrorModels(input.getErrorDefinitions())
                    .withOrder(input.order())
                    .build();
        }
        return input;
    }

    /**
     * Makes a name usable as a class-name prefix. For example, "a.b::C" becomes "a_b_C", because
     * each "::" and each "." turns into one underscore.
     */
    private static String toNamespacePrefix(String value) {
        return value.replace("::", "_").replace(".", "_");
    }

    /**
     * Configures common builder properties for both operation and trigger models
     *
     * @param input The original model
     * @param objectType The original object type
     * @param builder The builder to configure
     */
    private static <M extends ExecutableComponentModel> void configureBuilder(
            M input,
            ObjectType objectType,
            ExecutableComponentModel.ExecutableComponentBuilder<?, ?> builder) {
    	// The model reference wins when present. A null Optional or an empty one falls back to the
    	// model name. For example, reference "x.y::Op" gives the namespace "x_y_Op".
    	var ns = input.getModelReference() != null ? input.getModelReference().orElse(input.getName()) : input.getName();
    	var namespace = toNamespacePrefix(ns);
        // Resolved once from the original input type. The same map feeds both the metadata of the
        // new input type and the resolver map handed to the builder, so the two stay consistent.
        var providerReferencesMap = ContextVariablesResolver.resolveContextVariablesOnInput(input.getInputType().getDataType());
        // Everything but the input type and resolved providers is copied from the source model;
        // the input type becomes the generated query builder object type.
        builder
                .withName(input.getName())
                .withDisplayName(input.getDisplayName())
                .withOutputType(input.getOutputType())
                .withErrorOutputType(input.getErrorOutputType())
                .withInputType(new TypeModel.Builder().withDataType(createInputType(namespace, objectType, providerReferencesMap)).build())
                .isPaginated(input.isPaginated())
                .withModelReference(input.getModelReference().orElse(null))
                .resolvedInputProviders(createInputResolvers(providerReferencesMap))
                .withIsBase(input.isBase());
		// Instructions are set only when present, so a null never reaches the builder.
		var instructions = input.getInstructions();
        if (instructions != null) {
            builder.withInstructions(instructions);
        }
		// Versions are copied only for base models.
		if (input.isBase()) {
            builder.withVersions(input.getVersions());
		}
    }

    /**
     * Creates the query builder input type.
     * Projected fields, filter and orderBy are replaced by query builder types; other properties are kept.
     */
    static ObjectType createInputType(String namespace,
                                      ObjectType objectType,
                                      Map<ObjectFieldSelector, ProviderReferences> inputResolvers) {
        // Scala `VectorBuilder`; `$plus$eq` is its append. Output order is the ordinary properties
        // in input order, then projected fields, then filter, then orderBy if present.
        var props = new VectorBuilder<KeyValuePairType>();
        // Each variable keeps the last matching pair of its kind. Matched pairs are never copied
        // into `props`, so an earlier duplicate of the same kind disappears from the output.
        org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields = null, filter = null, orderBy = null;

        if (objectType.getProperties() != null) {
            org.mule.weave.v2.api.tooling.ts.KeyValuePairType[] inputProps = objectType.getProperties();

            for (var pair : inputProps) {
                DWType ivalue = pair.getValue();
                // The checks run in this order, so a property carrying several markers is
                // classified by the first that matches: field selector, then filter, then field
                // order.
                if (FlowMetadataUtils.isFieldSelector(ivalue)) {
                    projectedFields = pair;
                } else if (FlowMetadataUtils.isResultSetFilter(ivalue)) {
                    filter = pair;
                } else if (FlowMetadataUtils.isFieldOrder(ivalue)) {
                    orderBy = pair;
                } else {
                    DWType ikey = pair.getKey();
                    // Only pairs whose key and value are both `WeaveType` instances are copied;
                    // any other pair is left out of the output type.
                    if (ikey instanceof WeaveType wtKey && ivalue instanceof WeaveType wtValue) {
                        boolean optionalKey = pair.isOptionalKey();
                        boolean repeated = pair.repeated();
                        KeyValuePairType wtPair = new KeyValuePairType(wtKey, wtValue, optionalKey, repeated);
                        props.$plus$eq(wtPair);
                    }
                }
            }
        }

        // The original key name is kept when a field-selector property exists; otherwise the
        // default is used. The generated property is appended either way and is optional only if
        // the source key was optional.
        var projectedFieldsName = (projectedFields != null ? projectedFields.getKeyName() : PROJECTED_FIELDS_FIELD);
        var projectedFieldsOptional = projectedFields != null && projectedFields.isOptionalKey();
        props.$plus$eq(createPair(createKey(projectedFieldsName), createProjectedFieldsType(namespace, objectType, inputResolvers, projectedFields), projectedFieldsOptional));

        var filterName = (filter != null) ? filter.getKeyName() : FILTER_FIELD;
        var filterOptional = filter != null && filter.isOptionalKey();
        // The filter type receives the projected-fields pair, not the filter pair, because its
        // condition's field picker is configured from the projected-fields provider.
        props.$plus$eq(createPair(createKey(filterName), createQueryResultSetFilter(namespace, objectType, inputResolvers, projectedFields), filterOptional));

        // The orderBy property is added only when some input key equals "orderBy" ignoring case.
        // Its key comes from the field-order pair when one was found, else the default, and it is
        // always optional and non-repeated.
        if (Arrays.stream(objectType.getProperties()).anyMatch(t -> t.getKeyName().equalsIgnoreCase(ORDER_BY_FIELD))) {
            var orderByKey = orderBy != null ? orderBy.getKeyName() : ORDER_BY_FIELD;
            props.$plus$eq(new KeyValuePairType(createKey(orderByKey), createOrderByType(namespace, objectType, inputResolvers, projectedFields), true, false));
        }

        // The rebuilt input type is tagged with the query builder key holding an empty object
        // value.
        var queryBuilder = new Metadata(FlowMetadataKey.QUERY_BUILDER.getKey(), new ObjectMetadataValue(new ListBuffer<>(), WEAVE_LOCATION), null);
        var inputTypeMetadata = new ArrayBuffer<Metadata>();
        inputTypeMetadata.$plus$eq(queryBuilder);

        ObjectType outObjectType = new ObjectType(props.result(), false, false);
        outObjectType._metadata_$eq(Option.apply(inputTypeMetadata));
        return outObjectType;
    }

    static SimpleReferenceType createOrderByType(String namespace,
                                                 ObjectType objectType,
                                                 Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                 org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Throws `IllegalArgumentException` when the orderBy value is not a two-member union whose
        // second member is a simple reference.
        SimpleReferenceType orderByUnionType = extractOrderByUnionType(objectType);
        VectorBuilder<KeyValuePairType> properties = new VectorBuilder<>();
        addKindProperty(properties);
        // The referenced type's name, not its structure, decides which properties the generated
        // orderBy type receives.
        var discriminatorTypeName = orderByUnionType.refName().name();

        // The returned short name becomes the name of the generated reference. Unlike the
        // projected-fields and filter types, it gets no namespace prefix.
        discriminatorTypeName = addDiscriminatorSpecificProperties(discriminatorTypeName, properties, namespace, inputResolvers, projectedFields);

        NameIdentifier typeId = new NameIdentifier(discriminatorTypeName, Option.empty());
        return buildSimpleReferenceType(typeId, properties);
    }


    /**
     * When reached from `createInputType`, an orderBy key is known to exist, so the first match is
     * present there.
     */
    private static SimpleReferenceType extractOrderByUnionType(ObjectType objectType) {
        var orderByProperty = Arrays.stream(objectType.getProperties())
                .filter(property -> property.getKeyName().equalsIgnoreCase(ORDER_BY_FIELD))
                .findFirst();
        try {
            // Each cast or index failure, and the explicit size check below, are caught and
            // rethrown as one `IllegalArgumentException` carrying the cause.
            var unionType = (UnionType)orderByProperty.get().getValue();
            if (unionType.unionOf().length != 2) {
                throw new IllegalArgumentException();
            }
            // Index 1 is used because the first option is expected to be the no-order type, as the
            // error raised for a no-order second option says.
            return (SimpleReferenceType) unionType.unionOf()[1];

        } catch (ClassCastException | ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid orderBy field structure: expected UnionType with only 2 elements", e);
        }
    }

    /**
     * This kind property is a plain string with no provider or discriminator metadata, unlike the
     * kind of the projected-fields and filter types.
     */
    private static void addKindProperty(VectorBuilder<KeyValuePairType> properties) {
        var kindType = new StringType(Option.empty());
        properties.$plus$eq(createPair(createKey(KIND_FIELD), kindType));
    }

    private static String addDiscriminatorSpecificProperties(String discriminatorTypeName,
                                                             VectorBuilder<KeyValuePairType> properties,
                                                             String namespace,
                                                             Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                             org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Matching ignores case and accepts both the short name and the prefixed full name. The
        // result is normalised to the short name, e.g.
        // "com_garletia_connectivity_flow_QueryBuilder_QuerySingleFieldOrder" becomes
        // "QuerySingleFieldOrder".
        if (SINGLE_FIELD_ORDER_TYPE.equalsIgnoreCase(discriminatorTypeName) ||
                SINGLE_FIELD_ORDER_TYPE_FULL_NAME.equalsIgnoreCase(discriminatorTypeName)) {
            discriminatorTypeName = SINGLE_FIELD_ORDER_TYPE;
            addSingleFieldOrderProperties(properties, inputResolvers, projectedFields);

        } else if (MANY_FIELDS_SINGLE_ORDER_TYPE.equalsIgnoreCase(discriminatorTypeName) ||
                   MANY_FIELDS_SINGLE_ORDER_TYPE_FULL_NAME.equalsIgnoreCase(discriminatorTypeName)) {
            discriminatorTypeName = MANY_FIELDS_SINGLE_ORDER_TYPE;
            addManyFieldsSingleOrderProperties(properties, inputResolvers, projectedFields);

        } else if (MANY_FIELDS_MANY_ORDER_TYPE.equalsIgnoreCase(discriminatorTypeName) ||
                   MANY_FIELDS_MANY_ORDER_TYPE_FULL_NAME.equalsIgnoreCase(discriminatorTypeName)) {
            discriminatorTypeName = MANY_FIELDS_MANY_ORDER_TYPE;
            addManyFieldsManyOrderProperties(properties, namespace, inputResolvers, projectedFields);

        } else if (NO_ORDER_TYPE.equalsIgnoreCase(discriminatorTypeName) ||
                NO_ORDER_TYPE_FULL_NAME.equalsIgnoreCase(discriminatorTypeName)) {

            // The no-order type is recognised only to reject it as the second union option with a
            // specific message.
            throw new UnsupportedOperationException("Unsupported OrderBy sequence: " + NO_ORDER_TYPE + " must be the first option of orderBy field.");
        } else {
            // Any other name fails with a message listing the three supported short names.
            throw new UnsupportedOperationException(String.format("Unsupported OrderBy discriminator type: %s. " +
                            "Supported types are: %s, %s, %s",
                    discriminatorTypeName, SINGLE_FIELD_ORDER_TYPE,
                    MANY_FIELDS_SINGLE_ORDER_TYPE, MANY_FIELDS_MANY_ORDER_TYPE));
        }
        return discriminatorTypeName;
    }

    private static void addSingleFieldOrderProperties(VectorBuilder<KeyValuePairType> properties,
                                                      Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                      org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Add field property with value provider
        var fieldType = createStringTypeWithValueProvider(FIELDS_VP, inputResolvers, projectedFields);
        // The single field is a string whose value provider metadata is copied from the
        // projected-fields provider when one is registered.
        properties.$plus$eq(createPair(createKey(FIELD_NAME_FIELD), fieldType));

        // Add order property
        var orderType = new StringType(Option.empty());
        properties.$plus$eq(createPair(createKey("order"), orderType));
    }

    private static void addManyFieldsSingleOrderProperties(VectorBuilder<KeyValuePairType> properties,
                                                            Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                            org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Add field property with value provider
        var fieldType = createStringTypeWithValueProvider(FIELDS_VP, inputResolvers, projectedFields);
        // Despite the plural key, the value is a single string with the fields provider, not an
        // array.
        properties.$plus$eq(createPair(createKey("fields"), fieldType));

        // Add order property
        var orderType = new StringType(Option.empty());
        properties.$plus$eq(createPair(createKey("order"), orderType));
    }

    private static void addManyFieldsManyOrderProperties(VectorBuilder<KeyValuePairType> properties,
                                                          String namespace,
                                                          Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                          org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Add fields property with QueryFieldOrderPair type
        var fieldOrderPairType = createQueryFieldOrderPair(namespace, inputResolvers, projectedFields);
        // The fields key holds one reference to the prefixed field-order pair type.
        properties.$plus$eq(createPair(createKey("fields"), fieldOrderPairType));
    }

    static SimpleReferenceType createQueryFieldOrderPair(String namespace,
                                            Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                            org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // For example, namespace "a_b_C" gives "a_b_C_QueryFieldOrderPair".
        var className = getApexClassName(namespace, FIELD_ORDER_PAIR_APEX_CLASS);
        NameIdentifier typeId = new NameIdentifier(className, Option.empty());
        VectorBuilder<KeyValuePairType> properties = new VectorBuilder<>();
        // Add field property with value provider
        addFieldProperty(properties, inputResolvers, projectedFields);

        // Add order property
        addOrderProperty(properties);

        return buildSimpleReferenceType(typeId, properties);

    }

    private static void addFieldProperty(VectorBuilder<KeyValuePairType> properties,
                                          Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                          org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        var fieldType = createStringTypeWithValueProvider(FIELDS_VP, inputResolvers, projectedFields);
        properties.$plus$eq(createPair(createKey(FIELD_PROPERTY_NAME), fieldType));
    }

    private static void addOrderProperty(VectorBuilder<KeyValuePairType> properties) {
        var orderType = new StringType(Option.empty());
        properties.$plus$eq(createPair(createKey(ORDER_PROPERTY_NAME), orderType));
    }

    /**
     * Returns a fresh string type carrying one value-provider metadata entry; the provider name
     * and arguments come from `createValueProviderMetadataObjectType`.
     */
    private static WeaveType createStringTypeWithValueProvider(String valueProviderName,
                                                                 Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                                 org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Metadata for the string type
        var metadata = new ArrayBuffer<Metadata>();

        // Value provider for object type
        var valueProviderMetadata = createValueProviderMetadataObjectType(valueProviderName, inputResolvers, projectedFields);

        metadata.$plus$eq(new Metadata(VALUE_PROVIDER, valueProviderMetadata, null));
        var stringType = new StringType(Option.empty());
        stringType._metadata_$eq(Option.apply(metadata));
        return stringType;
    }

    /**
     * Shared by the orderBy type and the field-order pair type, so both are tagged with the
     * field-order key holding an empty object value.
     */
    private static SimpleReferenceType buildSimpleReferenceType(NameIdentifier typeId, VectorBuilder<KeyValuePairType> properties) {
        // Create the object type from properties
        ObjectType objectType = new ObjectType(properties.result(), false, false);

        // Create a reference to the object type
        var typeRef = new StaticTypeRef(objectType);

        var queryBuilder = new Metadata(FlowMetadataKey.FIELD_ORDER.getKey(), new ObjectMetadataValue(new ListBuffer<>(), WEAVE_LOCATION), null);
        var inputTypeMetadata = new ArrayBuffer<Metadata>();
        inputTypeMetadata.$plus$eq(queryBuilder);

        SimpleReferenceType orderBy = new SimpleReferenceType(typeId, Option.empty(), typeRef);
        orderBy._metadata_$eq(Option.apply(inputTypeMetadata));

        return orderBy;
    }

    /**
     * Creates the projected fields type: a kind discriminator and a String array of fields
     * backed by the fields value provider and marked with field selector metadata.
     */
    static SimpleReferenceType createProjectedFieldsType(String namespace,
                                                         ObjectType objectType,
                                                         Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                         org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Prefixed class name; for example, namespace "ns" gives "ns_ProjectedFieldsType".
        var className = getApexClassName(namespace, PROJECTED_FIELDS_APEX_CLASS);
        NameIdentifier id = new NameIdentifier(className, Option.empty());
        var props = new VectorBuilder<KeyValuePairType>();

        WeaveType kindValue = new StringType(Option.empty());

        // Discriminators come from the original type's first field-selector property; none found
        // leaves this array empty.
        var kindDiscriminatorsArray = new ArrayBuffer<MetadataValue>();
        findProjectedFieldsDiscriminators(objectType).forEach(discriminator -> kindDiscriminatorsArray.$plus$eq(new LiteralMetadataValue(discriminator, STRING_TYPE, WEAVE_LOCATION)));
        var kindDiscriminators = new ArrayMetadataValue(kindDiscriminatorsArray, WEAVE_LOCATION);
        // The kind property gets three metadata entries: a no-argument discriminators provider,
        // the list of allowed kinds, and an annotation naming "kind" as the discriminator field.
        var kindDiscriminatorAnnotation = new Metadata("discriminator", new LiteralMetadataValue(KIND_FIELD, STRING_TYPE, WEAVE_LOCATION), null);
        var kindMetadata = new ArrayBuffer<Metadata>();
        kindMetadata.$plus$eq(new Metadata(VALUE_PROVIDER, createValueProviderMetadata(PROJECTED_DISCRIMINATORS_VP), null));
        kindMetadata.$plus$eq(new Metadata(DISCRIMINATORS, kindDiscriminators, null));
        kindMetadata.$plus$eq(kindDiscriminatorAnnotation);
        kindValue._metadata_$eq(Option.apply(kindMetadata));
        props.$plus$eq(createPair(createKey(KIND_FIELD), kindValue));

        // Basic instantiation of metadata for array
        var fieldsMetadata = new ArrayBuffer<Metadata>();

        // Value provider for object type
        fieldsMetadata.$plus$eq(new Metadata(VALUE_PROVIDER, createValueProviderMetadataObjectType(FIELDS_VP, inputResolvers, projectedFields), null));
        // The fields array is tagged with the field-selector key holding an empty object value,
        // next to its value provider.
        var fieldSelector = new Metadata(FlowMetadataKey.FIELD_SELECTOR.getKey(), new ObjectMetadataValue(new ListBuffer<>(), WEAVE_LOCATION), null);
        fieldsMetadata.$plus$eq(fieldSelector);
        var fieldsValue = new ArrayType(STRING_TYPE);
        fieldsValue._metadata_$eq(Option.apply(fieldsMetadata));
        props.$plus$eq(createPair(createKey(FIELDS_FIELD), fieldsValue));
        var pfType = new ObjectType(props.result(), false, false);

        var typeRef = new StaticTypeRef(pfType);
        var referenceType = new SimpleReferenceType(id, Option.empty(), typeRef);
        // The same `fieldsMetadata` buffer is attached to both the fields array and the reference
        // type, so both report the value provider and field-selector entries, and adding to one
        // buffer shows on both.
        referenceType._metadata_$eq(Option.apply(fieldsMetadata));
        return referenceType;
    }

    /**
     * Creates the QueryResultSetFilter type: a kind discriminator, an expression and the filter conditions,
     * marked with result set filter metadata.
     */
    static SimpleReferenceType createQueryResultSetFilter(String namespace,
                                                          ObjectType objectType,
                                                          Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                          org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        var className = getApexClassName(namespace, FILTER_APEX_CLASS);
        NameIdentifier id = new NameIdentifier(className, Option.empty());

        VectorBuilder<KeyValuePairType> props = new VectorBuilder<>();

        WeaveType kindValue = new StringType(Option.empty());

        var kindDiscriminatorsArray = new ArrayBuffer<MetadataValue>();
        // Same discriminator setup as the projected-fields type, but searched through the
        // result-set-filter key and backed by the filter discriminators provider.
        findFilterDiscriminators(objectType).forEach(discriminator -> kindDiscriminatorsArray.$plus$eq(new LiteralMetadataValue(discriminator, STRING_TYPE, WEAVE_LOCATION)));
        var kindDiscriminators = new ArrayMetadataValue(kindDiscriminatorsArray, WEAVE_LOCATION);
        var kindDiscriminatorAnnotation = new Metadata("discriminator", new LiteralMetadataValue(KIND_FIELD, STRING_TYPE, WEAVE_LOCATION), null);
        var kindMetadata = new ArrayBuffer<Metadata>();
        kindMetadata.$plus$eq(new Metadata(VALUE_PROVIDER, createValueProviderMetadata(FILTER_DISCRIMINATORS_VP), null));
        kindMetadata.$plus$eq(new Metadata(DISCRIMINATORS, kindDiscriminators, null));
        kindMetadata.$plus$eq(kindDiscriminatorAnnotation);
        kindValue._metadata_$eq(Option.apply(kindMetadata));
        props.$plus$eq(createPair(createKey(KIND_FIELD), kindValue));

        // The expression is a plain string with no provider.
        props.$plus$eq(createPair(createKey(EXPRESSION_FIELD), STRING_TYPE));

        // The conditions key holds one reference to the prefixed condition type.
        props.$plus$eq(createPair(createKey(CONDITIONS_FIELD), createQueryFilterCondition(namespace, inputResolvers, projectedFields)));

        var fieldsMetadata = new ArrayBuffer<Metadata>();
        // The result-set-filter tag goes only on the reference type; the object type inside
        // carries none.
        var fieldSelector = new Metadata(FlowMetadataKey.RESULT_SET_FILTER.getKey(), new ObjectMetadataValue(new ListBuffer<>(), WEAVE_LOCATION), null);
        fieldsMetadata.$plus$eq(fieldSelector);
        var rsFilter = new ObjectType(props.result(), false, false);

        var typeRef = new StaticTypeRef(rsFilter);
        var referenceType = new SimpleReferenceType(id, Option.empty(), typeRef);
        referenceType._metadata_$eq(Option.apply(fieldsMetadata));
        return referenceType;
    }

    /**
     * Creates the QueryFilterCondition type: field and operator backed by value providers, plus value and values.
     */
    static SimpleReferenceType createQueryFilterCondition(String namespace,
                                                          Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                          org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        var className = getApexClassName(namespace, CONDITION_APEX_CLASS);
        NameIdentifier id = new NameIdentifier(className, Option.empty());

        VectorBuilder<KeyValuePairType> props = new VectorBuilder<>();

        var fieldNameMetadata = new ArrayBuffer<Metadata>();
        // The field picker reuses the projected-fields provider name and arguments when one is
        // registered, else the fallback name with the objectType argument.
        fieldNameMetadata.$plus$eq(new Metadata(VALUE_PROVIDER, createValueProviderMetadataObjectType(FIELDS_VP, inputResolvers, projectedFields), null));

        WeaveType fieldNameValue = new StringType(Option.empty());
        fieldNameValue._metadata_$eq(Option.apply(fieldNameMetadata));
        props.$plus$eq(createPair(createKey(FIELD_NAME_FIELD), fieldNameValue));

        var operatorMetadata = new ArrayBuffer<Metadata>();
        // The operator list always comes from a fixed, argument-free provider.
        operatorMetadata.$plus$eq(new Metadata(VALUE_PROVIDER, createValueProviderMetadata(OPERATORS_VP), null));

        WeaveType operatorValue = new StringType(Option.empty());
        operatorValue._metadata_$eq(Option.apply(operatorMetadata));
        props.$plus$eq(createPair(createKey(OPERATOR_FIELD), operatorValue));

        // A condition's value is a single string and its values an array of strings, both without
        // providers.
        props.$plus$eq(createPair(createKey(VALUE_FIELD), STRING_TYPE));
        props.$plus$eq(createPair(createKey(VALUES_FIELD), STRING_ARRAY_TYPE));

        ObjectType objectType = new ObjectType(props.result(), false, false);

        var typeRef = new StaticTypeRef(objectType);
        // Unlike the other generated references, the condition reference carries no metadata.
        return new SimpleReferenceType(id, Option.empty(), typeRef);
    }

    static Map<ObjectFieldSelector, ProviderReferences> createInputResolvers(Map<ObjectFieldSelector, ProviderReferences> inputResolvers) {
        // Copies the map so the map passed in is not modified. The two added entries are keyed on
        // the default "projectedFields" and "filter" names, whatever key names the input used.
        var resolvers = new HashMap<>(inputResolvers);

        // Discriminator value providers take no arguments
        List<ProviderArgument> emptyArguments = new ArrayList<>();

        // Add projected fields discriminators_vp
        ObjectFieldSelector pfKind = new ObjectFieldSelector(false, new String[]{PROJECTED_FIELDS_FIELD, KIND_FIELD});
        ProviderReference projectedDiscriminatorsValueProviderRef = new ProviderReference(PROJECTED_DISCRIMINATORS_VP, emptyArguments);
        // The second constructor argument is null here.
        ProviderReferences projectedDiscriminatorsValueProvider = new ProviderReferences(projectedDiscriminatorsValueProviderRef, null);
        resolvers.put(pfKind, projectedDiscriminatorsValueProvider);

        // Add filter discriminators_vp
        ObjectFieldSelector filterKind = new ObjectFieldSelector(false, new String[]{FILTER_FIELD, KIND_FIELD});
        ProviderReference filterDiscriminatorsValueProviderRef = new ProviderReference(FILTER_DISCRIMINATORS_VP, emptyArguments);
        ProviderReferences filterDiscriminatorsValueProvider = new ProviderReferences(filterDiscriminatorsValueProviderRef, null);
        resolvers.put(filterKind, filterDiscriminatorsValueProvider);

        return resolvers;
    }


    // Helper methods
    static KeyType createKey(String name) {
        // Builds a key named by an unqualified name, with the shared empty attribute list.
        return new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))), EMPTY_LIST);
    }

    static KeyValuePairType createPair(WeaveType key, WeaveType value) {
        // Two-argument form: neither optional nor repeated.
        return new KeyValuePairType(key, value, false, false);
    }

    static KeyValuePairType createPair(WeaveType key, WeaveType value, boolean optional) {
        // Never repeated; optionality comes from the caller.
        return new KeyValuePairType(key, value, optional, false);
    }

    static List<String> findProjectedFieldsDiscriminators(ObjectType objectType) {
        // Looks for the property marked as a field selector.
        return findDiscriminators(objectType, FlowMetadataKey.FIELD_SELECTOR);
    }

    static List<String> findFilterDiscriminators(ObjectType objectType) {
        // Looks for the property marked as a result-set filter.
        return findDiscriminators(objectType, FlowMetadataKey.RESULT_SET_FILTER);
    }

    static List<String> findDiscriminators(ObjectType objectType, FlowMetadataKey key) {
        // Takes the first property whose value has metadata under the given key. That whole pair
        // goes to the support object; no match yields a new empty list.
        var filter = objectType.properties().find(
                pair -> MetadataUtils.getMetadata(pair.getValue(), key.getKey()).isPresent()
        );
        if (filter.isDefined()) {
            return QUERY_BUILDER_SUPPORT.makeParameterDiscriminator(filter.get());
        } else {
            return new ArrayList<>();
        }
    }

    // Metadata creation helpers
    static ObjectMetadataValue createValueProviderMetadata(String name) {
        // The name of the value provider
        var valueProviderName = new KeyValuePairMetadataValue(NAME, new LiteralMetadataValue(name, STRING_TYPE, WEAVE_LOCATION), WEAVE_LOCATION);

        // Creating a metadata value for an object type
        var props = new ListBuffer<KeyValuePairMetadataValue>();
        // Resulting shape is an object with only a name entry and no arguments, used for the
        // discriminator and operator providers.
        props.$plus$eq(valueProviderName);
        return new ObjectMetadataValue(props, WEAVE_LOCATION);
    }

    static ObjectMetadataValue createValueProviderMetadataObjectType(String defaultName,
                                                                       Map<ObjectFieldSelector, ProviderReferences> inputResolvers,
                                                                       org.mule.weave.v2.api.tooling.ts.KeyValuePairType projectedFields) {
        // Value provider references from projected fields
        String projectedFieldsName = projectedFields != null ? projectedFields.getKeyName() : PROJECTED_FIELDS_FIELD;
        // Provider lookup key is the path [projected-fields key name, "fields"]. For example, an
        // input key "select" gives ["select", "fields"].
        final ObjectFieldSelector projectedFieldsOFS = new ObjectFieldSelector(false, new String[]{projectedFieldsName, FIELDS_FIELD});
        var ref = inputResolvers.get(projectedFieldsOFS);

        // If a provider is registered with a value-provider reference, its arguments and name are
        // reused; otherwise an empty list and `defaultName` apply.
        List<ProviderArgument> projectedFieldsVPArgs = (ref != null && ref.getValueProviderReference() != null)
                ? ref.getValueProviderReference().getArguments()
                : new ArrayList<>();
        var vpName = (ref != null && ref.getValueProviderReference() != null)
                ? ref.getValueProviderReference().getName()
                : defaultName;

        var argProps = new ListBuffer<KeyValuePairMetadataValue>();

        // A registered provider with no arguments still lends its name, but the arguments fall
        // back to objectType set to "/objectType".
        if (!projectedFieldsVPArgs.isEmpty()) {
            // Copy arguments from projected fields value provider
            for (var providerArgument : projectedFieldsVPArgs) {
                String[] parameterSelectors = providerArgument.getParameterSelector().getPath();
                // An input selector that is not an object field selector yields an empty path, so
                // that argument contributes no entries.
                String[] inputSelectors = providerArgument.getInputSelector() instanceof ObjectFieldSelector
                        ? ((ObjectFieldSelector) providerArgument.getInputSelector()).getPath()
                        : new String[0];

                // Segments are paired by index and the loop stops at the shorter path. For
                // example, parameter path ["objectType"] with input path ["entity","x"] yields one
                // entry, objectType set to "/entity".
                for (int i = 0; i < parameterSelectors.length && i < inputSelectors.length; i++) {
                    var arg = parameterSelectors[i];
                    var argValue = inputSelectors[i];
                    // Each input segment is prefixed with "/" to form the argument value.
                    var argProp = new KeyValuePairMetadataValue(arg, new LiteralMetadataValue("/" + argValue, STRING_TYPE, WEAVE_LOCATION), WEAVE_LOCATION);
                    argProps.$plus$eq(argProp);
                }
            }
        } else {
            // Use default objectType reference
            var objectType = new KeyValuePairMetadataValue(OBJECT_TYPE_FIELD, new LiteralMetadataValue(OBJECT_TYPE_PATH, STRING_TYPE, WEAVE_LOCATION), WEAVE_LOCATION);
            argProps.$plus$eq(objectType);
        }

        // Final shape is {name: vpName, arguments: {...}}, with the arguments built above.
        var valueProviderName = new KeyValuePairMetadataValue(NAME, new LiteralMetadataValue(vpName, STRING_TYPE, WEAVE_LOCATION), WEAVE_LOCATION);
        var args = new ObjectMetadataValue(argProps, WEAVE_LOCATION);

        // Creating a metadata value for an object type
        var props = new ListBuffer<KeyValuePairMetadataValue>();
        props.$plus$eq(valueProviderName);
        props.$plus$eq(new KeyValuePairMetadataValue(ARGUMENTS, args, WEAVE_LOCATION));
        return new ObjectMetadataValue(props, WEAVE_LOCATION);
    }

    static String getApexClassName(String namespace, String className) {
        // Joins the namespace and class name with one underscore; for example, "a_b_C" and
        // "QueryFilterCondition" give "a_b_C_QueryFilterCondition".
        return String.format("%s_%s", namespace, className);
    }

    /**
     * Static implementation of TypeRef interface
     */
    public static class StaticTypeRef implements TypeRef {
        private final WeaveType weaveType;

        public StaticTypeRef(WeaveType weaveType) {
            this.weaveType = weaveType;
        }

        @Override
        public WeaveType ref() {
            return weaveType;
        }
    }
}
