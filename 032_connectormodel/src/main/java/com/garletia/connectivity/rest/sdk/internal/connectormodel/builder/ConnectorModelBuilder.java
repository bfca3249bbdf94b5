/*
 * Collects connector-wide settings and child builders in mutable state, then turns them into one
 * ConnectorModel in build(). Scalar setters either keep the previous value on null or overwrite it
 * directly, depending on the field. Operation, trigger, pagination and security scheme builders
 * are found or created by name, path and method, or operation identifier, and kept in
 * insertion-ordered lists where lookups return the first match. build() should run after all
 * builders are filled: it builds paginations and expression handlers first, then security schemes,
 * then operations (which receive both), then triggers (which receive the built operations), and
 * finally derives the base URI from operations and triggers when none was set. One TypeSchemaPool
 * is shared by security schemes, operations and triggers within a single build.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils.getXmlName;
import static com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils.removeMavenArtifactUnwantedCharacters;
import static com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils.removeMavenGroupUnwantedCharacters;
import static com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils.removeMavenVersionUnwantedCharacters;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorPackage;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.documentation.Documentation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.BodyIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationDisplayNameExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ParameterIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.weave.v2.parser.phase.CompilationException;

/**
 * Builder class for the creation of {@link ConnectorModel} instance.
 *
 */
public class ConnectorModelBuilder {

    /**
     * Fallback used by getSupportedProtocols when no protocol list, or an empty one, was set;
     * Arrays.asList wraps this array rather than copying it.
     */
    private static final Protocol[] DEFAULT_PROTOCOLS = {Protocol.HTTP, Protocol.HTTPS};
    private String connectorName;
    private String connectorDescription;
    private String mavenGroup;
    private String mavenArtifactId;
    private String mavenVersion;
    private String baseJavaPackage;
    private ConnectorCategory connectorCategory;
    /**
     * Kept raw, possibly null or empty; the model receives the defaulted list from
     * getSupportedProtocols, while buildBaseUri passes this raw field to the base URI builder.
     */
    private List<Protocol> supportedProtocols;
    private String extensionXml;
    private QueryParamArrayFormat queryParamArrayFormat;

    /**
     * Each child list keeps insertion order, and every lookup below returns the first matching
     * entry, so earlier builders win over later ones with the same key.
     */
    private final List<PaginationBuilder> paginationBuilders = new ArrayList<>();
    private final List<OperationBuilder> operationBuilders = new ArrayList<>();
    private final List<TriggerBuilder> triggerBuilders = new ArrayList<>();
    private final List<SecuritySchemeBuilder> securitySchemeBuilders = new ArrayList<>();
    /**
     * Exposed through getBaseUriBuilder so callers can set a URI before build; buildBaseUri only
     * fills it when no URI was set.
     */
    private final BaseUriBuilder baseUriBuilder = new BaseUriBuilder();
    /**
     * May stay null; it is handed unchanged to every non-native operation build.
     */
    private Boolean skipOutputTypeValidation;
    /**
     * When any of these expressions is blank or null, the matching handler is created with its
     * no-argument constructor.
     */
    private String operationIdentifierExpression;
    private String operationDisplayNameExpression;
    private String parameterIdentifierExpression;
    private String bodyIdentifierExpression;
    /**
     * Both default media types are passed unchanged to every non-native operation build, null
     * included.
     */
    private MediaType defaultInputMediaType;
    private MediaType defaultOutputMediaType;
    /**
     * Passed to every security scheme build, including the UNSECURED one added at build time.
     */
    private TestConnectionConfig testConnectionConfig;
    private ConnectorConfiguration connectorConfiguration;
    /**
     * Interceptors are built in creation order and passed straight into the model.
     */
    private final List<InterceptorBuilder> interceptorBuilders = new ArrayList<>();

    /**
     * A null argument keeps the current value, so the name can be replaced but never cleared;
     * build still rejects a null name.
     */
    public ConnectorModelBuilder name(String connectorName) {
        this.connectorName = (String) ObjectUtils.defaultIfNull(connectorName, this.connectorName);
        return this;
    }

    public ConnectorModelBuilder description(String connectorDescription) {
        this.connectorDescription = (String) ObjectUtils.defaultIfNull(connectorDescription, this.connectorDescription);
        return this;
    }

    public ConnectorModelBuilder mavenGroup(String mavenGroup) {
        this.mavenGroup = (String) ObjectUtils.defaultIfNull(mavenGroup, this.mavenGroup);
        return this;
    }

    public ConnectorModelBuilder mavenArtifactId(String mavenArtifactId) {
        this.mavenArtifactId = (String) ObjectUtils.defaultIfNull(mavenArtifactId, this.mavenArtifactId);
        return this;
    }

    public ConnectorModelBuilder mavenVersion(String mavenVersion) {
        this.mavenVersion = (String) ObjectUtils.defaultIfNull(mavenVersion, this.mavenVersion);
        return this;
    }

    public ConnectorModelBuilder baseJavaPackage(String baseJavaPackage) {
        this.baseJavaPackage = (String) ObjectUtils.defaultIfNull(baseJavaPackage, this.baseJavaPackage);
        return this;
    }

    public ConnectorModelBuilder category(ConnectorCategory connectorCategory) {
        this.connectorCategory = (ConnectorCategory) ObjectUtils.defaultIfNull(connectorCategory, this.connectorCategory);
        return this;
    }

    /**
     * The raw List cast bypasses generics; null keeps the previous list, but an empty list
     * replaces it and later makes getSupportedProtocols fall back to HTTP and HTTPS.
     */
    public ConnectorModelBuilder supportedProtocols(List<Protocol> protocols) {
        supportedProtocols = (List) ObjectUtils.defaultIfNull(protocols, this.supportedProtocols);
        return this;
    }

    public ConnectorModelBuilder queryParamArrayFormat(QueryParamArrayFormat queryParamArrayFormat) {
        this.queryParamArrayFormat = (QueryParamArrayFormat) ObjectUtils.defaultIfNull(queryParamArrayFormat, this.queryParamArrayFormat);
        return this;
    }

    public ConnectorModelBuilder extensionXml(String extensionXml) {
        this.extensionXml = (String) ObjectUtils.defaultIfNull(extensionXml, this.extensionXml);
        return this;
    }

    /*
     * Base URI related methods
     */

    public BaseUriBuilder getBaseUriBuilder() {
        // Returns the live builder, so a URI set through it is what build uses and stops automatic
        // base URI detection.
        return baseUriBuilder;
    }

    /*
     * Operation related methods
     */

    public String getOperationIdentifierExpression() {
        // May be null when never set or cleared by operationIdentifierExpression(null).
        return operationIdentifierExpression;
    }

    public String getParameterIdentifierExpression() {
        return parameterIdentifierExpression;
    }

    public String getBodyIdentifierExpression() {
        return bodyIdentifierExpression;
    }


    public Boolean getSkipOutputTypeValidation() {
        return skipOutputTypeValidation;
    }

    /**
     * A null argument keeps the current value, so once set this flag cannot be reset to null.
     */
    public ConnectorModelBuilder skipOutputTypeValidation(Boolean skipOutputTypeValidation) {
        this.skipOutputTypeValidation = (Boolean) ObjectUtils.defaultIfNull(skipOutputTypeValidation, this.skipOutputTypeValidation);
        return this;
    }

    /**
     * Unlike the three identifier expression setters below, this one ignores null and keeps the
     * previous expression.
     */
    public ConnectorModelBuilder operationDisplayNameExpression(String operationDisplayNameExpression) {
        this.operationDisplayNameExpression = (String) ObjectUtils.defaultIfNull(operationDisplayNameExpression, this.operationDisplayNameExpression);
        return this;
    }

    /**
     * Assigns directly, so null clears the expression and build then uses the default
     * OperationIdentifierExpressionHandler.
     */
    public ConnectorModelBuilder operationIdentifierExpression(String operationIdentifierExpression) {
        this.operationIdentifierExpression = operationIdentifierExpression;
        return this;
    }

    /**
     * Assigned directly; null or blank makes build create the default
     * ParameterIdentifierExpressionHandler.
     */
    public ConnectorModelBuilder parameterIdentifierExpression(String parameterIdentifierExpression) {
        this.parameterIdentifierExpression = parameterIdentifierExpression;
        return this;
    }

    /**
     * Assigned directly; null or blank makes build create the default
     * BodyIdentifierExpressionHandler.
     */
    public ConnectorModelBuilder bodyIdentifierExpression(String bodyIdentifierExpression) {
        this.bodyIdentifierExpression = bodyIdentifierExpression;
        return this;
    }

    /*
     * Media type and connection configuration related methods
     */

    public MediaType getDefaultInputMediaType() {
        return defaultInputMediaType;
    }

    /**
     * Stored as given, null included, with no fallback applied here.
     */
    public ConnectorModelBuilder defaultInputMediaType(MediaType defaultInputMediaType) {
        this.defaultInputMediaType = defaultInputMediaType;
        return this;
    }

    public MediaType getDefaultOutputMediaType() {
        return defaultOutputMediaType;
    }

    public ConnectorModelBuilder defaultOutputMediaType(MediaType defaultOutputMediaType) {
        this.defaultOutputMediaType = defaultOutputMediaType;
        return this;
    }

    /**
     * Stored as given; null is passed on to every security scheme build.
     */
    public ConnectorModelBuilder testConnection(TestConnectionConfig testConnectionConfig) {
        this.testConnectionConfig = testConnectionConfig;
        return this;
    }

    /**
     * Stored as given and passed to the model unchanged.
     */
    public ConnectorModelBuilder connectorConfiguration(ConnectorConfiguration connectorConfiguration) {
        this.connectorConfiguration = connectorConfiguration;
        return this;
    }

    /*
     * Operation builders related methods
     */

    public List<OperationBuilder> getOperationBuilders() {
        // Returns the live list, so adding or removing entries changes what build produces.
        return operationBuilders;
    }

    public List<OperationBuilder> getOperationBuildersByPath(String path) {
        // Compares paths ignoring case, so "/Users" and "/users" both match; the HTTP method is
        // not considered, so every method on that path is returned.
        return operationBuilders.stream().filter(x -> x.getPath().equalsIgnoreCase(path)).collect(Collectors.toList());
    }

    /**
     * Uses the same id-or-method-and-path matcher as the fallback below, without preferring
     * adapters; a null descriptor fails when the matcher reads its identifier.
     */
    public Optional<OperationBuilder> getOperationBuildersByOperationId(BaseEndpointDescriptor baseOperation) {
        return operationBuilders.stream()
            .filter(x -> matchesOperationIdOrMethodAndPath(x, baseOperation))
            .findFirst();
    }

    public Optional<OperationBuilder> getOperationBuildersByOperationIdOrMethodPath(BaseEndpointDescriptor baseEndpointDescriptor) {
        // A null descriptor yields an empty Optional instead of failing.
        if (baseEndpointDescriptor != null) {
            // Adapter builders are searched first, so an adapter registered under the descriptor's
            // identifier takes precedence over the base operation it was created from.
            Optional<OperationBuilder> operationBuilderByOperationId = operationBuilders.stream()
                .filter(x -> matchesDescriptorIdentifierOperationAdapter(x, baseEndpointDescriptor))
                .findFirst();
            // Falls back to matching by API operation id or by method and path only when no
            // adapter matched.
            return operationBuilderByOperationId.isPresent() ? operationBuilderByOperationId : operationBuilders.stream()
                .filter(x -> matchesOperationIdOrMethodAndPath(x, baseEndpointDescriptor))
                .findFirst();
        } else {
            return Optional.empty();
        }
    }

    private boolean matchesDescriptorIdentifierOperationAdapter(OperationBuilder operationBuilder,
                                                                BaseEndpointDescriptor baseEndpointDescriptor) {
        // isAdapter is checked first, so getDescriptorIdentifier is only read for adapter
        // builders.
        return operationBuilder.isAdapter() && operationBuilder.getDescriptorIdentifier().equals(baseEndpointDescriptor.getOperationStringIdentifier());
    }

    private boolean matchesOperationIdOrMethodAndPath(OperationBuilder operationBuilder,
                                                      BaseEndpointDescriptor baseEndpointDescriptor) {
        boolean matches = false;
        // A null descriptor identifier skips the id comparison and goes to the method-and-path
        // form.
        if (baseEndpointDescriptor.getOperationStringIdentifier() != null
            && baseEndpointDescriptor.getOperationStringIdentifier().equals(operationBuilder.getApiOperationId())) {
            matches = true;
        } else {
            // Builds a key such as "GET-/users" from the builder's HTTP method and path.
            String methodAndPath = String.format("%s-%s", operationBuilder.getHttpMethod().name(), operationBuilder.getPath());
            // Ignoring case, a descriptor identifier "get-/users" matches a builder for GET on
            // "/users"; a null identifier never matches because equalsIgnoreCase returns false for
            // null.
            if (methodAndPath.equalsIgnoreCase(baseEndpointDescriptor.getOperationStringIdentifier())) {
                matches = true;
            }
        }
        return matches;
    }

    /*
     * Trigger builders related methods
     */

    public Optional<TriggerBuilder> getTriggerBuildersByName(String triggerName) {
        // Case-sensitive exact match; a null triggerName throws NullPointerException on the equals
        // call.
        return triggerBuilders.stream()
            .filter(x -> triggerName.equals(x.getName()))
            .findFirst();
    }

    public TriggerBuilder createTriggerAdapterBuilder(String triggerName, TriggerBuilder baseTriggerBuilder) {
        // Always appends, even when a trigger with this name exists; name lookups then return
        // whichever was added first.
        TriggerBuilder triggerBuilder = new TriggerBuilder(triggerName, baseTriggerBuilder);
        triggerBuilders.add(triggerBuilder);
        return triggerBuilder;
    }

    public OperationBuilder createOperationAdapterBuilder(String descriptorIdentifier,
                                                          OperationBuilder baseOperationBuilder) {
        // Always appends a new adapter, which getOperationBuildersByOperationIdOrMethodPath then
        // finds by its descriptor identifier before any id or path match.
        OperationBuilder operationBuilder = new OperationBuilder(descriptorIdentifier, baseOperationBuilder);
        operationBuilders.add(operationBuilder);
        return operationBuilder;
    }

    /**
     * Always appends a new builder for the path and method under the given operation id, even
     * when one for the same path and method exists.
     */
    public OperationBuilder addOperationBuilder(String apiOperationId, String apiPath, String apiMethod) {
        OperationBuilder operationBuilder = new OperationBuilder(apiOperationId, apiPath, apiMethod, null, null);
        operationBuilders.add(operationBuilder);
        return operationBuilder;
    }

    public OperationBuilder createNativeOperationAdapterBuilder(String descriptorIdentifier,
                                                                String fqn) {
        // Builders created here carry an fqn, so build() builds them through the no-argument build
        // and skips the expression handlers, paginations and security schemes.
        OperationBuilder operationBuilder = new OperationBuilder(descriptorIdentifier, fqn);
        operationBuilders.add(operationBuilder);
        return operationBuilder;
    }

    public OperationBuilder getOrCreateOperationBuilder(String apiOperationId, String apiPath, String apiMethod,
                                                        String apiSummary, Documentation documentation) {
        // Both method and path must be non-null because the lookup below calls equalsIgnoreCase on
        // them.
        requireNonNull(apiMethod, "API Method is required");
        requireNonNull(apiPath, "API Path is required");
        // Matches only on path and method, ignoring case and ignoring apiOperationId; for an
        // existing GET "/pets", a call with "get" and "/Pets" returns that builder and the new id,
        // summary and documentation are not applied.
        OperationBuilder operationBuilder = operationBuilders.stream().filter(x -> x.getPath().equalsIgnoreCase(apiPath)
                                                                                   && x.getMethod().equalsIgnoreCase(apiMethod))
                                                             .findFirst().orElse(null);
        // Only a miss creates and registers a builder, so repeated calls for the same path and
        // method share one builder.
        if (operationBuilder == null) {
            operationBuilder = new OperationBuilder(apiOperationId, apiPath, apiMethod, apiSummary, documentation);
            operationBuilders.add(operationBuilder);
        }
        return operationBuilder;
    }

    /*
     * Pagination related methods
     */

    public PaginationBuilder getOrCreatePaginationBuilder(String paginationName) {
        // Names are compared exactly, so "Offset" and "offset" create two separate pagination
        // builders.
        requireNonNull(paginationName, "Pagination Name is required");
        PaginationBuilder paginationBuilder = paginationBuilders.stream().filter(x -> x.getName().equals(paginationName)).findFirst().orElse(null);
        if (paginationBuilder == null) {
            paginationBuilder = new PaginationBuilder(paginationName);
            paginationBuilders.add(paginationBuilder);
        }
        return paginationBuilder;
    }

    /*
     * Security scheme related methods
     */

    public SecuritySchemeBuilder getOrCreateSecuritySchemeBuilder(String name, SecuritySchemeType type) {
        // The name is always required; the type is only needed when the scheme has to be created.
        Objects.requireNonNull(name, "Security scheme name is required");
        SecuritySchemeBuilder securitySchemeBuilder = securitySchemeBuilders.stream()
                                                                            .filter(x -> x.getName()
                                                                                          .equals(name))
                                                                            .findFirst()
                                                                            .orElse(null);
        if (securitySchemeBuilder == null) {
            // An unknown name with a null type fails here rather than creating a scheme of unknown
            // type.
            Objects.requireNonNull(type,
                                   String.format("Security Scheme named %s does not exist and a type was not specified. This is a bug.",
                                                 name));
            securitySchemeBuilder = new SecuritySchemeBuilder(name, type);
            securitySchemeBuilders.add(securitySchemeBuilder);
        }

        // A null type on an existing scheme skips all checks, letting callers look a scheme up by
        // name alone.
        if (type != null) {
            // The only allowed type change is UNSECURED to CUSTOM_AUTHENTICATION; a scheme already
            // CUSTOM_AUTHENTICATION asked for as UNSECURED takes the else branch and throws.
            if (type.equals(SecuritySchemeType.CUSTOM_AUTHENTICATION)
                && securitySchemeBuilder.getType().equals(SecuritySchemeType.UNSECURED)) {
                securitySchemeBuilder.setType(SecuritySchemeType.CUSTOM_AUTHENTICATION);
            } else {
                // Any other requested type must equal the stored one, otherwise the call throws
                // IllegalStateException.
                if (!securitySchemeBuilder.getType().equals(type)) {
                    throw new IllegalStateException("Security scheme type does not match. This is a bug.");
                }
            }
        }
        return securitySchemeBuilder;
    }

    /*
     * Trigger related methods
     */

    public List<TriggerBuilder> getTriggerBuilders() {
        // Returns the live list, including adapter and native triggers.
        return triggerBuilders;
    }

    public TriggerBuilder getOrCreateTriggerBuilder(final String name) {
        Objects.requireNonNull(name, "Trigger name is required");
        // Exact-name lookup; the first trigger with this name is reused, adapters included.
        TriggerBuilder triggerBuilder = triggerBuilders.stream().filter(x -> x.getName().equals(name)).findFirst().orElse(null);
        if (triggerBuilder == null) {
            triggerBuilder = new TriggerBuilder(name);
            triggerBuilders.add(triggerBuilder);
        }
        return triggerBuilder;
    }

    /*
     * Interceptor related methods
     */

    public List<InterceptorBuilder> getInterceptorBuilders() {
        return interceptorBuilders;
    }

    /**
     * Always creates a new interceptor; there is no lookup or de-duplication.
     */
    public InterceptorBuilder createInterceptor() {
        InterceptorBuilder interceptorBuilder = new InterceptorBuilder();
        interceptorBuilders.add(interceptorBuilder);
        return interceptorBuilder;
    }

    /**
     * Applies only to operation and trigger builders present at call time; builders added
     * afterwards and security schemes keep their own setting.
     */
    public void setAllOperationsIgnored(Boolean ignoreOperations) {
        operationBuilders.forEach(x -> x.ignored(ignoreOperations));
        triggerBuilders.forEach(x -> x.ignored(ignoreOperations));
    }

    /*
     * Build related methods
     */

    public ConnectorModel build() throws ModelGenerationException {
        // Because this is the final method called, any validations require
        // for the model to be correct, must be performed here
        Objects.requireNonNull(connectorName, "Connector name is required");
        // One pool per build call, shared by security schemes, operations and triggers.
        TypeSchemaPool typeSchemaPool = new TypeSchemaPool();

        // Paginations are built before operations because each operation build receives this list.
        List<Pagination> paginations = paginationBuilders.stream().map(PaginationBuilder::build).collect(Collectors.toList());
        // Each handler is created once per build; a compilation failure surfaces as
        // IllegalArgumentException.
        OperationDisplayNameExpressionHandler operationDisplayNameExpressionHandler = buildOperationDisplayNameHandler();
        OperationIdentifierExpressionHandler operationIdentifierExpressionHandler = buildOperationIdentifierHandler();
        ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler = buildParameterIdentifierHandler();
        BodyIdentifierExpressionHandler bodyIdentifierExpressionHandler = buildBodyIdentifierHandler();
        // Security schemes must exist before operations, which receive them; buildSecuritySchemes
        // also appends an UNSECURED builder to the list on every call.
        List<ConnectorSecurityScheme> securitySchemes = buildSecuritySchemes(typeSchemaPool, parameterIdentifierExpressionHandler);
        // Selects builders whose fqn is null or empty; ignored operations are still built here so
        // triggers can reference them, and are filtered out only when the model is created.
        List<ConnectorOperation> operations = operationBuilders.stream()
                                                               .filter(operationBuilder -> StringUtils.isEmpty(operationBuilder.getFqn()))
                                                               .map(x -> x.build(operationIdentifierExpressionHandler,
                                                                                 operationDisplayNameExpressionHandler,
                                                                                 parameterIdentifierExpressionHandler,
                                                                                 bodyIdentifierExpressionHandler,
                                                                                 typeSchemaPool,
                                                                                 paginations,
                                                                                 securitySchemes,
                                                                                 defaultInputMediaType,
                                                                                 defaultOutputMediaType,
                                                                                 buildQueryParamArrayFormat(),
                                                                                 skipOutputTypeValidation))
                                                               .collect(Collectors.toList());

        // Native operations need a non-blank fqn; a whitespace-only fqn is neither empty nor
        // non-blank, so such a builder lands in neither list.
        List<ConnectorOperation> nativeOperations = operationBuilders.stream()
                                                                     .filter(operationBuilder -> StringUtils.isNotBlank(operationBuilder.getFqn()))
                                                                     .map(x -> x.build()).collect(Collectors.toList());
        // Native operations are appended after the others, so the final order is non-native first,
        // then native, each in insertion order.
        operations.addAll(nativeOperations);
        // Non-native, non-ignored triggers are built against the full operation list, which still
        // holds ignored and native operations.
        List<Trigger> triggers = triggerBuilders.stream()
            .filter(x -> StringUtils.isEmpty(x.getFqn()))
            .filter(x -> !x.isIgnored())
            .map(x -> x.build(operations, typeSchemaPool)).collect(Collectors.toList());
        // Native triggers are built without the operation list or the schema pool.
        List<Trigger> nativeTriggers = triggerBuilders.stream()
            .filter(x -> StringUtils.isNotBlank(x.getFqn()))
            .filter(x -> !x.isIgnored())
            .map(x -> x.buildNative()).collect(Collectors.toList());
        // Final trigger order is non-native first, then native.
        triggers.addAll(nativeTriggers);

        // The base URI is computed before ignored operations are dropped from the list given to
        // the model.
        return new ConnectorModel(buildConnectorName(),
                                  connectorDescription,
                                  buildMavenGroup(),
                                  buildMavenArtifactId(),
                                  buildMavenVersion(),
                                  buildBasePackage(),
                                  connectorCategory,
                                  buildBaseUri(operations, triggers),
                                  getSupportedProtocols(),
                                  operations.stream().filter(x -> !x.isIgnored()).collect(Collectors.toList()),
                                  paginations,
                                  buildExtensionXml(),
                                  triggers,
                                  interceptorBuilders.stream().map(x -> x.build()).collect(Collectors.toList()),
                                  connectorConfiguration);
    }

    private BaseUri buildBaseUri(List<ConnectorOperation> operations, List<Trigger> triggers) {
        // An explicitly set URI always wins; detection only runs when none was set.
        if (!baseUriBuilder.hasUri()) {
            // A set removes duplicates, so several operations sharing one URI count once.
            Set<String> uriSet = new HashSet<>();
            uriSet.addAll(getOperationBaseUris(operations));
            uriSet.addAll(getTriggerBaseUris(triggers));

            if (uriSet.size() == 1) {
                // This mutates the shared builder, so a later build sees hasUri true and skips
                // detection.
                baseUriBuilder.setUri(uriSet.iterator().next());
            }
        }
        // Receives the raw supportedProtocols field, possibly null, not the defaulted list.
        return baseUriBuilder.build(supportedProtocols);
    }

    private static Set<String> getOperationBaseUris(List<ConnectorOperation> operations) {
        // Ignored operations and operations without base URIs contribute nothing.
        return operations.stream()
            .filter(operation -> !operation.isIgnored())
            .map(ConnectorOperation::getBaseUris)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    private static Set<String> getTriggerBaseUris(List<Trigger> triggers) {
        // Trigger URIs come from each trigger's operation, without checking whether that operation
        // is ignored.
        return triggers.stream()
            .map(Trigger::getOperation)
            .filter(Objects::nonNull)
            .map(ConnectorOperation::getBaseUris)
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    private List<ConnectorSecurityScheme> buildSecuritySchemes(TypeSchemaPool typeSchemaPool, ParameterIdentifierExpressionHandler parameterIdentifierExpressionHandler) {
        // Adds an UNSECURED scheme named after its type, so an unsecured option is among the built
        // schemes unless that builder is ignored.
        securitySchemeBuilders.add(new SecuritySchemeBuilder(SecuritySchemeType.UNSECURED.toString(), SecuritySchemeType.UNSECURED));
        // A null ignored flag counts as not ignored; only an explicit true removes a scheme.
        return securitySchemeBuilders.stream()
                                     .filter(x -> x.isIgnored() == null || !x.isIgnored())
                                     .map(x -> x.build(typeSchemaPool, testConnectionConfig, parameterIdentifierExpressionHandler))
                                     .collect(Collectors.toList());
    }

    private String buildConnectorName() {
        // Safe from null only because build checks connectorName first; surrounding whitespace is
        // removed.
        return connectorName.trim();
    }

    private String buildMavenGroup() {
        // The stored group is cleaned by XmlUtils and may be null if never set.
        return removeMavenGroupUnwantedCharacters(mavenGroup);
    }

    private String buildMavenArtifactId() {
        return removeMavenArtifactUnwantedCharacters(mavenArtifactId);
    }

    private String buildMavenVersion() {
        return removeMavenVersionUnwantedCharacters(mavenVersion);
    }

    private List<Protocol> getSupportedProtocols() {
        // Example: null or an empty list gives [HTTP, HTTPS]; [HTTPS] is returned unchanged.
        return (supportedProtocols != null) && (!supportedProtocols.isEmpty()) ? supportedProtocols : Arrays.asList(DEFAULT_PROTOCOLS);
    }

    private String buildBasePackage() {
        // A blank or null package falls back to one derived from the untrimmed connector name.
        return StringUtils.isNotBlank(baseJavaPackage) ? baseJavaPackage : ConnectorPackage.buildBasePackage(connectorName);
    }

    private String buildExtensionXml() {
        // A blank or null value falls back to the XML name derived from the untrimmed connector
        // name.
        return StringUtils.isNotBlank(extensionXml) ? extensionXml : getXmlName(connectorName);
    }

    private QueryParamArrayFormat buildQueryParamArrayFormat() {
        // Unset format defaults to MULTIMAP; this is evaluated per operation but returns the same
        // value each time.
        return (QueryParamArrayFormat) ObjectUtils.defaultIfNull(this.queryParamArrayFormat,
                QueryParamArrayFormat.MULTIMAP);
    }

    private OperationIdentifierExpressionHandler buildOperationIdentifierHandler() {
        // A non-blank expression is compiled into the handler; otherwise the handler's default is
        // used.
        try {
            return StringUtils.isNotBlank(operationIdentifierExpression)
                   ? new OperationIdentifierExpressionHandler(operationIdentifierExpression) : new OperationIdentifierExpressionHandler();
        } catch (CompilationException e) {
            throw new IllegalArgumentException("The script for the 'operationIdentifier' failed to compile. This is a bug.", e);
        }
    }

    private OperationDisplayNameExpressionHandler buildOperationDisplayNameHandler() {
        try {
            // Same choice as above: custom display-name expression when non-blank, default handler
            // otherwise.
            return StringUtils.isNotBlank(operationDisplayNameExpression)
                   ? new OperationDisplayNameExpressionHandler(operationDisplayNameExpression) : new OperationDisplayNameExpressionHandler();
        } catch (CompilationException e) {
            throw new IllegalArgumentException("The script for the 'operationDisplayName' failed to compile. This is a bug.", e);
        }
    }

    private ParameterIdentifierExpressionHandler buildParameterIdentifierHandler() {
        try {
            // Same choice: custom parameter identifier expression when non-blank, default handler
            // otherwise.
            return StringUtils.isNotBlank(parameterIdentifierExpression)
                   ? new ParameterIdentifierExpressionHandler(parameterIdentifierExpression) : new ParameterIdentifierExpressionHandler();
        } catch (CompilationException e) {
            throw new IllegalArgumentException("The script for the 'parameterIdentifier' failed to compile. This is a bug.", e);
        }
    }

    private BodyIdentifierExpressionHandler buildBodyIdentifierHandler() {
        try {
            // Same choice: custom body identifier expression when non-blank, default handler
            // otherwise.
            return StringUtils.isNotBlank(bodyIdentifierExpression)
                   ? new BodyIdentifierExpressionHandler(bodyIdentifierExpression) : new BodyIdentifierExpressionHandler();
        } catch (CompilationException e) {
            throw new IllegalArgumentException("The script for the 'bodyIdentifier' failed to compile. This is a bug.", e);
        }
    }
}
