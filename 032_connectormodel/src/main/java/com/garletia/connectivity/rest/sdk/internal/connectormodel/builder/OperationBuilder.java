/*
 * Collects everything known about one REST connector operation through chainable setters and then
 * turns it into a ConnectorOperation, or into a ConnectorNativeOperation for descriptor-only
 * operations. Scalar setters ignore null and keep the earlier value, while list setters replace
 * their whole contents. Parameter and type-definition builders are created on demand and held in
 * live collections that callers keep filling until build is invoked. build resolves every unset
 * per-operation option against the global defaults it receives, asks the expression handlers for
 * identifiers and names, and picks the input and output types by media type. When no sample data
 * is configured, it derives an inline DataWeave sample-data script from the output type's example
 * through a shared, lazily compiled DataWeave script.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Body;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata.SampleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation.Documentation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.BodyIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationDisplayNameExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ParameterIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorNativeOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.AuxiliarParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.ComparisonUtil;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.ValidationConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mutable, single-use builder whose state is read once by build; the second constructor copies
 * another builder's state so a variant can be refined without touching the base.
 */
public class OperationBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationBuilder.class);

    /**
     * Fragments joined into DataWeave headers of the form "output <media type> --- <body>", used
     * both for the compiled conversion script and for the returned sample-data script.
     */
    private static final String OUTPUT = "output";
    private static final String DW_MEDIA_TYPE = "application/dw";
    private static final String PAYLOAD = "payload";
    /**
     * Static and shared by every instance, compiled on first use inside a lock on the class so
     * concurrent builds compile it only once.
     */
    private static DataWeaveScript compiledTransformationScript;
    private String fqn;
    private final String apiOperationId;
    private final String path;
    private final String method;
    /**
     * Replaced wholesale by baseUris(...); a null argument leaves it empty rather than keeping the
     * old values.
     */
    private List<String> baseUris = new ArrayList<>();

    private final String apiSummary;
    private String descriptorIdentifier;
    private String displayName;
    private String description;
    private String alias;
    private final List<ParameterBuilder> uriParameterBuilders = new ArrayList<>();
    private final List<ParameterBuilder> queryParameterBuilders = new ArrayList<>();
    private final List<ParameterBuilder> headerBuilders = new ArrayList<>();
    private final BodyBuilder bodyBuilder = new BodyBuilder();
    /**
     * Keyed by media type so one operation can declare a different input type per content type;
     * build picks a single entry through getTypeDefinitionBuilderForMediaTypeOrDefault.
     */
    private final Map<MediaType, TypeDefinitionBuilder> inputMetadataBuilders = new HashMap<>();
    private final Map<MediaType, TypeDefinitionBuilder> outputMetadataBuilders = new HashMap<>();
    private List<String> securitySchemeIds = new ArrayList<>();
    private String alternativeBaseUri;
    /**
     * Holds only a pagination name, which build resolves against the global pagination list and
     * rejects if no entry carries that name.
     */
    private String pagination;
    /**
     * Boolean wrappers in which null means "not set": at build time skipOutputTypeValidation and
     * queryParamArrayFormat fall back to the global values, while ignored and privateOperation are
     * treated as false.
     */
    private Boolean skipOutputTypeValidation;
    private Boolean isVoidOperation;
    private QueryParamArrayFormat queryParamArrayFormat;
    private Boolean ignored;
    private Boolean privateOperation;
    private SampleDataBuilder sampleDataBuilder = new SampleDataBuilder();
    private MediaType defaultInputMediaType;
    private MediaType defaultOutputMediaType;
    /**
     * Raw schema strings that, when present, are handed to the type builder and also allow a type
     * to be built when no media-type builder exists.
     */
    private String forcedOutputTypeSchema;
    private String forcedInputTypeSchema;
    private String muleOutputResolver;
    private boolean isAdapter = false;
    private boolean isSidecar = false;
    private boolean isRefined = false;
    /**
     * Auxiliary parameters, kept apart from the URI, query and header builders and built without
     * identifier expressions.
     */
    private final List<AuxiliarParameterBuilder> parameters = new ArrayList<>();

    private final List<AuxiliarParameterBindingBuilder> requestBindingBuilders = new ArrayList<>();

    private final List<AuxiliarParameterBindingBuilder> responseBindingBuilders = new ArrayList<>();

    private final Documentation documentation;

    /**
     * Native-operation form: only the identifier and fqn are known, so path, method, summary and
     * documentation stay null and the build() overload without arguments is the one to use.
     */
    OperationBuilder(String descriptorIdentifier, String fqn) {
        this.descriptorIdentifier = descriptorIdentifier;
        this.fqn = fqn;
        this.apiOperationId = null;
        this.path = null;
        this.method = null;
        this.apiSummary = null;
        this.documentation = null;
    }

    /**
     * Variant form: copies the base builder's settings under a new descriptor identifier while
     * apiOperationId stays null.
     */
    OperationBuilder(String descriptorIdentifier,
                     OperationBuilder baseOperationBuilder) {
        this.descriptorIdentifier = descriptorIdentifier;
        this.method = baseOperationBuilder.method;
        this.path = baseOperationBuilder.path;
        this.baseUris = new ArrayList<>(baseOperationBuilder.baseUris);
        this.apiSummary = baseOperationBuilder.apiSummary;
        this.apiOperationId = null;
        this.displayName = baseOperationBuilder.displayName;
        this.description = baseOperationBuilder.description;
        // addAll copies references only, so the ParameterBuilder and TypeDefinitionBuilder objects
        // are shared with the base and changing one through either builder shows in both.
        this.uriParameterBuilders.addAll(baseOperationBuilder.uriParameterBuilders);
        this.queryParameterBuilders.addAll(baseOperationBuilder.queryParameterBuilders);
        this.headerBuilders.addAll(baseOperationBuilder.headerBuilders);
        this.inputMetadataBuilders.putAll(baseOperationBuilder.inputMetadataBuilders);
        this.outputMetadataBuilders.putAll(baseOperationBuilder.outputMetadataBuilders);
        // Copies the ids into this builder's own list, so later changes to the base's list do not
        // leak in.
        this.securitySchemeIds(baseOperationBuilder.securitySchemeIds);
        this.alternativeBaseUri = baseOperationBuilder.alternativeBaseUri;
        this.pagination = baseOperationBuilder.pagination;
        this.skipOutputTypeValidation = baseOperationBuilder.skipOutputTypeValidation;
        this.isVoidOperation = baseOperationBuilder.isVoidOperation;
        this.queryParamArrayFormat = baseOperationBuilder.queryParamArrayFormat;
        this.ignored = baseOperationBuilder.ignored;
        this.privateOperation = baseOperationBuilder.privateOperation;
        this.alias = baseOperationBuilder.alias;
        // The sample-data builder is re-created from the base through SampleDataBuilder's copy
        // constructor, unlike the parameter builders above, which are shared.
        this.sampleDataBuilder = new SampleDataBuilder(baseOperationBuilder.sampleDataBuilder);
        this.defaultInputMediaType = baseOperationBuilder.defaultInputMediaType;
        this.defaultOutputMediaType = baseOperationBuilder.defaultOutputMediaType;
        this.forcedOutputTypeSchema = baseOperationBuilder.forcedOutputTypeSchema;
        this.forcedInputTypeSchema = baseOperationBuilder.forcedInputTypeSchema;
        // fqn, muleOutputResolver, isSidecar, isRefined, the auxiliary parameters, the request and
        // response bindings and the body builder are not copied and keep their field defaults.
        this.isAdapter = baseOperationBuilder.isAdapter;
        this.documentation = baseOperationBuilder.documentation;
    }

    /**
     * API-operation form: path and method must be non-null because build later derives
     * identifiers, display names and the HTTP method from them.
     */
    OperationBuilder(String apiOperationId,
                     String path,
                     String method,
                     String apiSummary,
                     Documentation documentation) {
        Objects.requireNonNull(path);
        Objects.requireNonNull(method);
        this.method = method;
        this.path = path;
        this.apiOperationId = apiOperationId;
        this.apiSummary = apiSummary;
        this.descriptorIdentifier = null;
        this.documentation = documentation;
    }

    /**
     * Like every scalar setter below, a null argument keeps the current value, so a field cannot
     * be reset to null once set.
     */
    public OperationBuilder displayName(String displayName) {
        this.displayName = (String) ObjectUtils.defaultIfNull(displayName, this.displayName);
        return this;
    }

    public OperationBuilder descriptorIdentifier(String descriptorIdentifier) {
        this.descriptorIdentifier = (String) ObjectUtils.defaultIfNull(descriptorIdentifier, this.descriptorIdentifier);
        return this;
    }

    public OperationBuilder description(String description) {
        this.description = (String) ObjectUtils.defaultIfNull(description, this.description);
        return this;
    }

    public OperationBuilder alias(String alias) {
        this.alias = (String) ObjectUtils.defaultIfNull(alias, this.alias);
        return this;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * Stores the caller's list itself (no copy), unlike securitySchemeIds, which copies into this
     * builder's own list.
     */
    public OperationBuilder securitySchemes(List<String> securitySchemeIds) {
        this.securitySchemeIds = (List) ObjectUtils.defaultIfNull(securitySchemeIds, this.securitySchemeIds);
        return this;
    }

    public OperationBuilder alternativeBaseUri(String alternativeBaseUri) {
        this.alternativeBaseUri = (String) ObjectUtils.defaultIfNull(alternativeBaseUri, this.alternativeBaseUri);
        return this;
    }

    /**
     * Blank names count as no pagination here, whereas build looks up any non-null name, blank
     * ones included.
     */
    public boolean hasPagination() {
        return StringUtils.isNotBlank(pagination);
    }

    public OperationBuilder pagination(String pagination) {
        this.pagination = (String) ObjectUtils.defaultIfNull(pagination, this.pagination);
        return this;
    }

    public Boolean getSkipOutputTypeValidation() {
        return skipOutputTypeValidation;
    }

    public OperationBuilder skipOutputTypeValidation(Boolean skipOutputTypeValidation) {
        this.skipOutputTypeValidation = (Boolean) ObjectUtils.defaultIfNull(skipOutputTypeValidation, this.skipOutputTypeValidation);
        return this;
    }

    public Boolean getIsVoidOperation() {
        return this.isVoidOperation;
    }

    public OperationBuilder voidOperation(Boolean isVoidOperation) {
        this.isVoidOperation = (Boolean) ObjectUtils.defaultIfNull(isVoidOperation, this.isVoidOperation);
        return this;
    }

    public Boolean isIgnored() {
        return ignored;
    }

    public OperationBuilder ignored(Boolean ignored) {
        this.ignored = (Boolean) ObjectUtils.defaultIfNull(ignored, this.ignored);
        return this;
    }

    public Boolean isPrivateOperation() {
        return privateOperation;
    }

    public OperationBuilder privateOperation(Boolean privateOperation) {
        this.privateOperation = (Boolean) ObjectUtils.defaultIfNull(privateOperation, this.privateOperation);
        return this;
    }

    public OperationBuilder queryParamArrayFormat(QueryParamArrayFormat queryParamArrayFormat) {
        this.queryParamArrayFormat = (QueryParamArrayFormat) ObjectUtils.defaultIfNull(queryParamArrayFormat, this.queryParamArrayFormat);
        return this;
    }

    public MediaType getDefaultInputMediaType() {
        return defaultInputMediaType;
    }

    public OperationBuilder setDefaultInputMediaType(MediaType defaultInputMediaType) {
        this.defaultInputMediaType = (MediaType) ObjectUtils.defaultIfNull(defaultInputMediaType, this.defaultInputMediaType);
        return this;
    }

    public MediaType getDefaultOutputMediaType() {
        return defaultOutputMediaType;
    }

    public OperationBuilder setDefaultOutputMediaType(MediaType defaultOutputMediaType) {
        this.defaultOutputMediaType = (MediaType) ObjectUtils.defaultIfNull(defaultOutputMediaType, this.defaultOutputMediaType);
        return this;
    }

    /**
     * Replaces the contents; unlike the binding and parameter setters that follow, it has no null
     * check on its argument.
     */
    public OperationBuilder parameters(List<AuxiliarParameterBuilder> parameters) {
        this.parameters.clear();
        this.parameters.addAll(parameters);
        return this;
    }

    /**
     * A null argument clears the bindings instead of keeping the earlier ones, in contrast to the
     * scalar setters.
     */
    public OperationBuilder requestBindings(List<AuxiliarParameterBindingBuilder> requestBindings) {
        this.requestBindingBuilders.clear();
        if (requestBindings != null) {
            this.requestBindingBuilders.addAll(requestBindings);
        }
        return this;
    }

    public OperationBuilder responseBindings(List<AuxiliarParameterBindingBuilder> responseBindings) {
        this.responseBindingBuilders.clear();
        if (responseBindings != null) {
            this.responseBindingBuilders.addAll(responseBindings);
        }
        return this;
    }

    public OperationBuilder baseUris(List<String> baseUris) {
        this.baseUris.clear();
        if (baseUris != null) {
            this.baseUris.addAll(baseUris);
        }
        return this;
    }

    public OperationBuilder uriParameters(List<ParameterBuilder> uriParameters) {
        this.uriParameterBuilders.clear();
        if (uriParameters != null) {
            this.uriParameterBuilders.addAll(uriParameters);
        }
        return this;
    }

    public OperationBuilder queryParameters(List<ParameterBuilder> queryParameterBuilders) {
        this.queryParameterBuilders.clear();
        if (queryParameterBuilders != null) {
            this.queryParameterBuilders.addAll(queryParameterBuilders);
        }
        return this;
    }

    public OperationBuilder headers(List<ParameterBuilder> headerBuilders) {
        this.headerBuilders.clear();
        if (headerBuilders != null) {
            this.headerBuilders.addAll(headerBuilders);
        }
        return this;
    }

    /**
     * Recreates the list if it is null, then replaces its contents with a copy of the given ids.
     */
    public OperationBuilder securitySchemeIds(List<String> securitySchemeIds) {
        if (this.securitySchemeIds == null) {
            this.securitySchemeIds = new ArrayList<>();
        } else {
            this.securitySchemeIds.clear();
        }
        this.securitySchemeIds.addAll(securitySchemeIds);
        return this;
    }

    public OperationBuilder adapter() {
        this.isAdapter = true;
        return this;
    }

    public OperationBuilder sidecar() {
        this.isSidecar = true;
        return this;
    }

    /**
     * isRefined is a primitive, so the boxed fallback is unboxed again; a null argument leaves the
     * flag unchanged.
     */
    public OperationBuilder refined(Boolean refined) {
        this.isRefined = (Boolean) ObjectUtils.defaultIfNull(refined, this.isRefined);
        return this;
    }

    public String getDescriptorIdentifier() {
        return descriptorIdentifier;
    }

    public String getPath() {
        return path;
    }

    public String getApiOperationId() {
        return apiOperationId;
    }

    public String getMethod() {
        return method;
    }

    public boolean isAdapter() {
        return isAdapter;
    }

    public boolean hasForcedOutputTypeSchema() {
        return forcedOutputTypeSchema != null;
    }

    public OperationBuilder forceOutputTypeSchema(String forcedOutputTypeSchema) {
        this.forcedOutputTypeSchema = (String) ObjectUtils.defaultIfNull(forcedOutputTypeSchema, this.forcedOutputTypeSchema);
        return this;
    }

    public boolean hasForcedInputTypeSchema() {
        return forcedInputTypeSchema != null;
    }

    public String getFqn() {
        return this.fqn;
    }

    public OperationBuilder forceInputTypeSchema(String forcedInputTypeSchema) {
        this.forcedInputTypeSchema = (String) ObjectUtils.defaultIfNull(forcedInputTypeSchema, this.forcedInputTypeSchema);
        return this;
    }

    public OperationBuilder muleOutputResolver(String muleOutputResolver) {
        this.muleOutputResolver = (String) ObjectUtils.defaultIfNull(muleOutputResolver, this.muleOutputResolver);
        return this;
    }

    /**
     * Picks out, across all input media types, the type builders that report themselves as
     * multipart.
     */
    public List<TypeDefinitionBuilder> getMultipartInputMetadataBuilders() {
        return inputMetadataBuilders.values().stream().filter(TypeDefinitionBuilder::isMultipart).collect(Collectors.toList());
    }

    /**
     * Returns the live map, so entries that callers add or remove take effect at build time.
     */
    public Map<MediaType, TypeDefinitionBuilder> getInputMetadataBuilders() {
        return inputMetadataBuilders;
    }

    public TypeDefinitionBuilder getOrCreateInputMetadataBuilder(MediaType mediaType) {
        return getOrCreateTypeDefinitionBuilder(inputMetadataBuilders, mediaType);
    }

    public Map<MediaType, TypeDefinitionBuilder> getOutputMetadataBuilders() {
        return outputMetadataBuilders;
    }

    public TypeDefinitionBuilder getOrCreateOutputMetadataBuilder(MediaType mediaType) {
        return getOrCreateTypeDefinitionBuilder(outputMetadataBuilders, mediaType);
    }

    /**
     * Lazily creates and registers an empty TypeDefinitionBuilder for the media type; the instance
     * returned is the one stored, so later changes to it reach build.
     */
    private TypeDefinitionBuilder getOrCreateTypeDefinitionBuilder(Map<MediaType, TypeDefinitionBuilder> map,
                                                                   MediaType mediaType) {
        TypeDefinitionBuilder typeDefinitionBuilder = map.get(mediaType);
        if (typeDefinitionBuilder == null) {
            typeDefinitionBuilder = new TypeDefinitionBuilder();
            map.put(mediaType, typeDefinitionBuilder);
        }
        return typeDefinitionBuilder;
    }

    /**
     * Returns the first builder in the list for this parameter type whose external name matches
     * according to ComparisonUtil; otherwise appends a new one, so repeated calls for the same
     * name share one builder.
     */
    public ParameterBuilder getOrCreateParameterBuilder(ParameterType parameterType, String externalName,
                                                        String parameterIdentifier) {
        List<ParameterBuilder> parameterBuilders = this.getParameterBuilders(parameterType);
        ParameterBuilder paramBuilder = parameterBuilders.stream()
                .filter(x -> ComparisonUtil.externalNameParamsComparison(x.getExternalName(), externalName, parameterType))
                .findFirst().orElse(null);
        // parameterIdentifier is used only when creating; an existing builder keeps whatever
        // identifier it already had.
        if (paramBuilder == null) {
            paramBuilder = new ParameterBuilder(parameterType, externalName, parameterIdentifier);
            parameterBuilders.add(paramBuilder);
        }
        return paramBuilder;
    }

    public List<String> getBaseUris() {
        return baseUris;
    }

    /**
     * Maps a parameter type to its backing list; only URI, QUERY and HEADER are held here, and any
     * other type, BODY included, throws.
     */
    private List<ParameterBuilder> getParameterBuilders(ParameterType parameterType) {
        switch (parameterType) {
            case URI:
                return this.uriParameterBuilders;
            case QUERY:
                return this.queryParameterBuilders;
            case HEADER:
                return this.headerBuilders;
            default:
                throw new IllegalArgumentException("Parameter Type not supported. This is a bug.");
        }
    }

    public SampleDataBuilder getSampleDataBuilder() {
        return sampleDataBuilder;
    }

    /**
     * Native operations carry only the identifier, the private flag (false when never set) and the
     * fqn.
     */
    ConnectorOperation build() {
        return new ConnectorNativeOperation(this.descriptorIdentifier, this.privateOperation != null && this.privateOperation, this.fqn);
    }

    /**
     * Global defaults passed in here apply only where this builder's own value is null.
     */
    ConnectorOperation build(OperationIdentifierExpressionHandler identifierHandler,
                             OperationDisplayNameExpressionHandler displayNameHandler,
                             ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler,
                             BodyIdentifierExpressionHandler bodyIdentifierExpressionHandler,
                             TypeSchemaPool typeSchemaPool, List<Pagination> paginations,
                             List<ConnectorSecurityScheme> securitySchemes,
                             MediaType globalDefaultInputMediaType,
                             MediaType globalDefaultOutputMediaType,
                             QueryParamArrayFormat globalQueryParamArrayFormat,
                             Boolean globalSkipOutputTypeValidation) {
        // Resolves the pagination name to its definition and throws when no global pagination has
        // that name.
        Pagination pagination = this.pagination != null ? paginations.stream()
                .filter(x -> x.getName().equals(this.pagination)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Pagination not found. This is a bug.")) : null;
        // Must run before the body and input type are built because it writes identifiers into the
        // multipart part builders those builds read.
        addPartIdentifiersForMultipartScenarios(bodyIdentifierExpressionHandler, this.apiOperationId, this.method, this.path);
        // Response bindings are built first because the output type needs to know whether they
        // declare a dynamic body resolver.
        List<ParameterBinding> responseBindings = this.buildParameterBindings(this.responseBindingBuilders);
        // The operation's own default output media type wins over the global one, and the
        // pagination's response expression is passed as the item expression for the output type.
        TypeDefinition outputMetadataTypeDefinition = this.buildOutputType(outputMetadataBuilders,
                forcedOutputTypeSchema,
                (MediaType) ObjectUtils.defaultIfNull(defaultOutputMediaType, globalDefaultOutputMediaType),
                typeSchemaPool,
                pagination != null ? pagination.getPaginationResponseExpression() : null,
                isDynamicSchema(responseBindings));

        // An explicit descriptor identifier wins; otherwise the identifier handler derives one
        // from apiOperationId, method and path.
        ConnectorOperation operation = new ConnectorOperation(this.descriptorIdentifier != null ?
                this.descriptorIdentifier : identifierHandler.evaluate(this.apiOperationId, this.method, this.path),
                buildOperationDisplayName(displayNameHandler), this.description, buildOperationSummary(), this.path,
                this.alias,
                this.baseUris,
                HTTPMethod.fromString(this.method),
                this.buildParameters(uriParameterBuilders, typeSchemaPool, parameterIdentifierExpressionHandler),
                this.buildParameters(queryParameterBuilders, typeSchemaPool, parameterIdentifierExpressionHandler),
                this.buildHeaders(headerBuilders, typeSchemaPool, parameterIdentifierExpressionHandler),
                this.buildAuxiliarParameters(this.parameters, typeSchemaPool),
                this.buildParameterBindings(this.requestBindingBuilders),
                responseBindings,
                this.buildBody(bodyIdentifierExpressionHandler),
                this.buildInputType(inputMetadataBuilders, forcedInputTypeSchema,
                        (MediaType) ObjectUtils.defaultIfNull(defaultInputMediaType,
                                globalDefaultInputMediaType), typeSchemaPool),
                outputMetadataTypeDefinition,
                this.muleOutputResolver,
                this.buildSecuritySchemes(securitySchemes),
                alternativeBaseUri, pagination,
                (Boolean) ObjectUtils.defaultIfNull(skipOutputTypeValidation, globalSkipOutputTypeValidation),
                isVoidOperation, this.buildQueryParamArrayFormat(globalQueryParamArrayFormat),
                ignored != null && ignored, this.privateOperation != null && privateOperation,
                this.isAdapter, this.isSidecar, fqn, this.isRefined, this.hasForcedOutputTypeSchema(), this.documentation);
        // Sample data configured on the SampleDataBuilder takes priority; only when it yields null
        // is sample data derived from the output type's example, which may also yield null.
        operation.setSampleData(sampleDataBuilder.build(operation) != null ?
                sampleDataBuilder.build(operation) : this.buildExampleSampleData(outputMetadataTypeDefinition));
        return operation;
    }

    /**
     * Gives every multipart/form-data part that has no identifier one computed from the operation
     * and the part's external name; parts with an identifier keep it, and a wildcard media-type
     * key also counts as compatible.
     */
    private void addPartIdentifiersForMultipartScenarios(BodyIdentifierExpressionHandler bodyIdentifierExpressionHandler,
                                                         String apiOperationId, String method, String path) {
        inputMetadataBuilders.entrySet()
                .stream()
                .filter(entry -> MediaType.MULTIPART_FORM_DATA_TYPE.isCompatible(entry.getKey()) &&
                        entry.getValue().getParts() != null)
                .forEach(entry -> entry.getValue().getParts().stream()
                        .filter(parameterBuilder -> parameterBuilder.getParameterIdentifier() == null)
                        .forEach(parameterBuilder -> {
                            String partName = parameterBuilder.getExternalName();
                            String partNameIdentifier =
                                    bodyIdentifierExpressionHandler.evaluate(apiOperationId, method, path, partName);
                            parameterBuilder.parameterIdentifier(partNameIdentifier);
                        }));
    }

    /**
     * The body identifier is computed from the descriptor identifier when it is not blank,
     * otherwise from apiOperationId.
     */
    private Body buildBody(BodyIdentifierExpressionHandler bodyIdentifierExpressionHandler) {
        return bodyBuilder.buildBody(bodyIdentifierExpressionHandler,
                StringUtils.isNotBlank(descriptorIdentifier) ? descriptorIdentifier : apiOperationId, method, path);
    }

    private List<ParameterBinding> buildParameterBindings(List<AuxiliarParameterBindingBuilder> bindings) {
        return bindings.stream().map(AuxiliarParameterBindingBuilder::build).collect(Collectors.toList());
    }

    public BodyBuilder getBodyBuilder() {
        return bodyBuilder;
    }

    /**
     * Finds a custom-authentication scheme that has an fqn; the cast relies on the
     * CUSTOM_AUTHENTICATION type being carried by CustomAuthenticationScheme instances.
     */
    private Optional<ConnectorSecurityScheme> getCustomSecuritiesScheme(List<ConnectorSecurityScheme> securitySchemes) {
        return securitySchemes.stream()
                .filter(x -> x.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.CUSTOM_AUTHENTICATION))
                .filter(x -> ((CustomAuthenticationScheme) x).getFqn().isPresent()).findAny();
    }

    /**
     * Matches by scheme name, ignoring case, against the UNSECURED enum constant's text rather
     * than by scheme type.
     */
    private Optional<ConnectorSecurityScheme> getUnsecuredSecuritiesScheme(List<ConnectorSecurityScheme> securitySchemes) {
        return securitySchemes.stream()
                .filter(x -> x.getName().equalsIgnoreCase(ConnectorSecurityScheme.SecuritySchemeType.UNSECURED.toString()))
                .findAny();
    }

    private Optional<ConnectorSecurityScheme> getMockedSecuritiesScheme(List<ConnectorSecurityScheme> securitySchemes) {
        return securitySchemes.stream()
                .filter(x -> x.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.MOCKED))
                .findAny();
    }

    /**
     * With no ids, takes a custom scheme with an fqn, or failing that the unsecured scheme, and
     * throws if neither exists; a mocked scheme is then appended. Example: global [basic,
     * unsecured, mocked] and no ids gives [unsecured, mocked].
     */
    private List<ConnectorSecurityScheme> buildSecuritySchemes(List<ConnectorSecurityScheme> securitySchemes) {
        if (securitySchemeIds == null || securitySchemeIds.isEmpty()) {
            List<ConnectorSecurityScheme> operationSecuritySchemes = new ArrayList<>();
            getCustomSecuritiesScheme(securitySchemes).ifPresent(operationSecuritySchemes::add);
            if (operationSecuritySchemes.isEmpty()) {
                getUnsecuredSecuritiesScheme(securitySchemes).ifPresent(operationSecuritySchemes::add);
                if (operationSecuritySchemes.isEmpty()) {
                    throw new IllegalStateException("There should be at least an unsecured security scheme. This is a bug.");
                }
            }
            getMockedSecuritiesScheme(securitySchemes).ifPresent(operationSecuritySchemes::add);
            return operationSecuritySchemes;
        }

        // With ids, keeps the named schemes plus every custom-authentication and mocked scheme in
        // their global order, so global [basic, oauth, mocked] with ids [oauth] gives [oauth,
        // mocked].
        return securitySchemes.stream()
                .filter(x -> securitySchemeIds.contains(x.getName())
                        || x.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.CUSTOM_AUTHENTICATION)
                        || x.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.MOCKED))
                .collect(Collectors.toList());
    }

    private QueryParamArrayFormat buildQueryParamArrayFormat(QueryParamArrayFormat globalQueryParamArrayFormat) {
        return (QueryParamArrayFormat) ObjectUtils.defaultIfNull(this.queryParamArrayFormat,
                globalQueryParamArrayFormat);
    }

    /**
     * Uses the builder for the chosen media type; if there are no builders but a forced schema
     * exists, an object type is built from that schema alone, else there is no input type.
     */
    private TypeDefinition buildInputType(Map<MediaType, TypeDefinitionBuilder> builders, String forcedTypeSchema,
                                          MediaType defaultMediaType, TypeSchemaPool typeSchemaPool) {
        TypeDefinitionBuilder typeBuilder = getTypeDefinitionBuilderForMediaTypeOrDefault(builders, defaultMediaType);
        if (typeBuilder != null) {
            return typeBuilder.build(typeSchemaPool, forcedTypeSchema);
        }
        if (forcedTypeSchema != null) {
            return new TypeDefinitionBuilder().object().build(typeSchemaPool, forcedTypeSchema);
        }
        return null;
    }

    /**
     * Same choice as buildInputType, but a found builder also gets the pagination item expression,
     * an array location and the dynamic-schema flag; the forced-schema-only path ignores those.
     */
    private TypeDefinition buildOutputType(Map<MediaType, TypeDefinitionBuilder> builders, String forcedTypeSchema,
                                           MediaType defaultMediaType,
                                           TypeSchemaPool typeSchemaPool,
                                           String itemExpression, boolean isDynamicSchema) {
        TypeDefinitionBuilder typeBuilder = getTypeDefinitionBuilderForMediaTypeOrDefault(builders, defaultMediaType);
        if (typeBuilder != null) {
            return typeBuilder.build(typeSchemaPool, forcedTypeSchema, itemExpression, MetadataUtils.LocationType.ARRAY,
                    isDynamicSchema);
        }
        if (forcedTypeSchema != null) {
            return new TypeDefinitionBuilder().object().build(typeSchemaPool, forcedTypeSchema);
        }
        return null;
    }

    /**
     * Return if the response binding have a body binding, and if there are dynamic type
     * This method search the first body parameter binding, and checks if there are dynamic type.
     *
     * @param responseBindings List of parameters binding
     * @return `true` if the body bindings has dynamic type, `false` otherwise
     */
    private boolean isDynamicSchema(List<ParameterBinding> responseBindings) {
        Optional<ParameterBinding> bodyBinding =
                responseBindings.stream().filter(bindings -> bindings.getParameterType().equals(ParameterType.BODY))
                        .findFirst();

        // Without a BODY binding the result is false; a field-level resolver takes precedence, and
        // if none is set the body binding's own resolver decides.
        return bodyBinding.map(parameterBinding -> parameterBinding.getFields()
                .stream()
                // Search a resolver for any field
                .map(Field::getOverrideResolver)
                .filter(Objects::nonNull)
                .findFirst()
                // If no field resolver is found, use the body level one
                .orElse(parameterBinding.getOverrideResolver())).isPresent();
    }

    /**
     * Accept headers are dropped whatever their case, e.g. "ACCEPT", before the usual
     * ignored-filter is applied.
     */
    private List<Parameter> buildHeaders(List<ParameterBuilder> headerBuilders, TypeSchemaPool typeSchemaPool,
                                         ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler) {
        return this.buildParameters(headerBuilders.stream()
                .filter(x -> !x.getExternalName().equalsIgnoreCase("accept"))
                .collect(Collectors.toList()), typeSchemaPool, parameterIdentifierExpressionHandler);
    }

    /**
     * A null ignored flag counts as not ignored, so only builders explicitly marked true are left
     * out.
     */
    private List<Parameter> buildParameters(List<ParameterBuilder> parameterBuilders,
                                            TypeSchemaPool typeSchemaPool,
                                            ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler) {
        return parameterBuilders.stream().filter(x -> x.isIgnored() == null || !x.isIgnored())
                .map(x -> x.buildParameter(typeSchemaPool, parameterIdentifierExpressionHandler))
                .collect(Collectors.toList());
    }

    private List<AuxiliarParameter> buildAuxiliarParameters(List<AuxiliarParameterBuilder> parameterBuilders, TypeSchemaPool typeSchemaPool) {
        return parameterBuilders.stream().map(x -> x.build(typeSchemaPool)).collect(Collectors.toList());
    }

    private boolean isSampleDataAutogeneratedMediaTypeAllowed(TypeDefinition outputMetadataTypeDefinition) {
        return outputMetadataTypeDefinition != null
                && outputMetadataTypeDefinition.getExample() != null
                && outputMetadataTypeDefinition.getMediaType() != null
                && ValidationConstants.ALLOWED_MEDIA_TYPES_FOR_EXAMPLE
                .stream()
                .anyMatch(x -> x.equals(outputMetadataTypeDefinition.getMediaType().toString()));
    }

    /**
     * Wraps the converted example as an inline script return value; returns null if the type is
     * not eligible or the conversion failed.
     */
    private ResolverExpression<SampleDataDefinition> buildExampleSampleData(TypeDefinition outputMetadataTypeDefinition) {
        if (isSampleDataAutogeneratedMediaTypeAllowed(outputMetadataTypeDefinition)) {
            Optional<String> result = transformExample(outputMetadataTypeDefinition);
            if (result.isPresent()) {
                return new SampleDataBuilder().inline().scriptReturnValue(result.get()).build();
            }
        }
        return null;
    }

    /**
     * JSON examples are first normalised, which lets an example written as YAML become JSON text;
     * any failure is logged as a warning and yields an empty result instead of breaking the build.
     */
    private Optional<String> transformExample(TypeDefinition outputMetadataTypeDefinition) {
        try {
            String example = outputMetadataTypeDefinition
                    .getMediaType()
                    .toString()
                    .equals("application/json") ?
                    transformYamlExampleIntoJSON(outputMetadataTypeDefinition.getExample()) :
                    outputMetadataTypeDefinition.getExample();
            return Optional.of(dataWeaveTransformation(example, outputMetadataTypeDefinition.getMediaType()));
        } catch (Exception e) {
            LOGGER.warn(String.format("An exception occurred while transformation sample data example. %s", e.getMessage()));
            return Optional.ofNullable(null);
        }
    }

    /**
     * The compiled script reads the example as the given media type and writes it as DataWeave
     * text; that text is then wrapped so it produces the original media type again, e.g. "output
     * application/json --- <dw text>".
     */
    private String dataWeaveTransformation(String example, MediaType outputMediaType) {
        synchronized (OperationBuilder.class) {
            if (compiledTransformationScript == null) {
                compiledTransformationScript = new DataWeaveScriptingEngine().compile(
                        String.format("%s %s --- %s", OUTPUT, DW_MEDIA_TYPE, PAYLOAD), new String[]{PAYLOAD});
            }
        }
        String exampleTransformed = compiledTransformationScript.write(new ScriptingBindings().addBinding(PAYLOAD, example, outputMediaType.toString()), ServiceManager.apply()).getContentAsString();
        return String.format("%s %s --- %s", OUTPUT, outputMediaType, exampleTransformed);
    }

    /**
     * Tries JSON first and only falls back to the YAML parser when that fails; either way the tree
     * is written back out with the JSON mapper, so the result is JSON text.
     */
    private static String transformYamlExampleIntoJSON(String example) throws JsonProcessingException {
        Optional<JsonNode> jsonNode = isValidJson(example);
        if (!jsonNode.isPresent()) {
            JsonNode obj = getObjectMapper(new YAMLFactory()).readTree(example);
            return getDefaultObjectMapper().writeValueAsString(obj);
        }

        return getDefaultObjectMapper().writeValueAsString(jsonNode.get());

    }

    /**
     * Parsing failure is reported as an empty Optional rather than an exception so the caller can
     * retry with YAML.
     */
    private static Optional<JsonNode> isValidJson(String example) {
        try {
            return Optional.of(getDefaultObjectMapper().readTree(example));
        } catch (JsonProcessingException e) {
            return Optional.empty();
        }
    }

    /**
     * Creates a new mapper on every call, using the given factory or Jackson's default JSON
     * factory when null, with modules found on the classpath registered.
     */
    private static ObjectMapper getObjectMapper(final JsonFactory factory) {
        ObjectMapper objectMapper = factory != null ? new ObjectMapper(factory) : new ObjectMapper();
        return objectMapper.findAndRegisterModules()
                .activateDefaultTyping(BasicPolymorphicTypeValidator.builder().build(),
                        ObjectMapper.DefaultTyping.NON_FINAL);
    }

    private static ObjectMapper getDefaultObjectMapper() {
        return getObjectMapper(null);
    }

    /**
     * No builders gives null; a null media type or one without its own entry falls back to the
     * default choice, e.g. entries {xml, text} asked for JSON return the XML builder.
     */
    private TypeDefinitionBuilder getTypeDefinitionBuilderForMediaTypeOrDefault(Map<MediaType, TypeDefinitionBuilder> builders, MediaType mediaType) {
        if (builders != null && !builders.isEmpty()) {
            if (mediaType == null) {
                return getDefaultTypeDefinitionBuilder(builders);
            }
            TypeDefinitionBuilder typeDefinitionBuilder = builders.get(mediaType);
            if (typeDefinitionBuilder != null) {
                return typeDefinitionBuilder;
            }
            return this.getDefaultTypeDefinitionBuilder(builders);
        }
        return null;
    }

    /**
     * Prefers JSON, then XML, then whatever entry the HashMap iterates first, which does not
     * follow insertion order.
     */
    private TypeDefinitionBuilder getDefaultTypeDefinitionBuilder(Map<MediaType, TypeDefinitionBuilder> builders) {
        if (builders.get(MediaType.APPLICATION_JSON_TYPE) != null) {
            return builders.get(MediaType.APPLICATION_JSON_TYPE);
        } else {
            return builders.get(MediaType.APPLICATION_XML_TYPE) != null ? builders.get(MediaType.APPLICATION_XML_TYPE) :
                    builders.values().stream().findFirst().orElse(null);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Read-only views over the live lists: later additions through this builder show through, and
     * the returned ParameterBuilders themselves stay mutable.
     */
    public List<ParameterBuilder> getUriParameters() {
        return Collections.unmodifiableList(this.uriParameterBuilders);
    }

    public List<ParameterBuilder> getQueryParameters() {
        return Collections.unmodifiableList(this.queryParameterBuilders);
    }

    public List<ParameterBuilder> getHeaders() {
        return Collections.unmodifiableList(this.headerBuilders);
    }

    /**
     * Returns the same live map as getInputMetadataBuilders.
     */
    public Map<MediaType, TypeDefinitionBuilder> getInputMetadata() {
        return inputMetadataBuilders;
    }

    public HTTPMethod getHttpMethod() {
        return HTTPMethod.fromString(method);
    }

    /**
     * Only adapters with a display name use it directly; every other operation gets its name from
     * the handler, so a non-adapter's displayName ends up only in the summary.
     */
    private String buildOperationDisplayName(OperationDisplayNameExpressionHandler displayNameHandler) {
        return isAdapter && displayName != null ? displayName : displayNameHandler.evaluate(apiOperationId, method, path);
    }

    /**
     * Adapters use only a non-empty apiSummary; other operations fall back to a non-empty
     * displayName, e.g. summary "" and name "List users" gives "List users", and null when both
     * are empty.
     */
    private String buildOperationSummary() {
        if (isAdapter) {
            return !StringUtils.isEmpty(apiSummary) ? apiSummary : null;
        } else {
            return !StringUtils.isEmpty(apiSummary) ? apiSummary : !StringUtils.isEmpty(displayName) ? displayName : null;
        }
    }
}
