/*
 * Gathers all the settings read from a connector descriptor file into one object whose fields are
 * final, each held as the reference given and returned by its getter. Values arrive either through
 * the 28-argument constructor or through the nested Builder, which collects them one setter at a
 * time and passes them to that constructor in build. The location goes to DescriptorElement, while
 * fileLocation is a separate Path kept here. The constructor assigns every other value as given,
 * with no checks or defaults, so any field can be null and each list is shared with whoever passed
 * it.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.nio.file.Path;
import java.util.List;

/**
 * The connector descriptor: everything the descriptor file says of the connector to generate.
 */
public class ConnectorDescriptor extends DescriptorElement {

  /**
   * Declared as the base DescriptorElement, so it can hold any subclass, APIUrlDescriptor among
   * them; reading subclass fields needs a type check first.
   */
  private final DescriptorElement apiSpec;
  private final String connectorName;
  private final String connectorDescription;
  private final MavenGavDescriptor connectorGav;
  private final BaseUriDescriptor baseUri;
  /**
   * The list object passed in is kept rather than copied, so later changes to it show through
   * getEndpoints.
   */
  private final List<EndPointDescriptor> endpoints;
  private final List<PaginationDeclarationDescriptor> paginations;
  private final List<SecuritySchemeBaseDescriptor> security;
  private final String connectorCategory;
  private final String baseJavaPackage;
  private final String extensionXml;
  /**
   * A Boolean wrapper, so null is a third state; unboxing it, as in if
   * (getSkipOutputTypeValidation()), throws a NullPointerException.
   */
  private final Boolean skipOutputTypeValidation;
  /**
   * Media types stay as text here and nothing parses them, unlike TypeDefinition, which holds a
   * MediaType.
   */
  private final String defaultInputMediaType;
  private final String defaultOutputMediaType;
  private final TestConnectionDescriptor testConnection;
  private final List<TriggerDescriptor> triggers;
  /**
   * Free text; this class enforces no set of allowed formats.
   */
  private final String queryParamArrayFormat;
  private final List<OperationAdapterDescriptor> operationAdapterDescriptors;
  /**
   * Can be null, like skipOutputTypeValidation.
   */
  private final Boolean ignoreOperations;
  private final Boolean sidecar;
  /**
   * Four fields share the type WeaveExpressionDescriptor, so mixing up their order in a
   * constructor call still compiles; the Builder names each one.
   */
  private final WeaveExpressionDescriptor operationDisplayName;
  private final WeaveExpressionDescriptor operationIdentifier;
  private final WeaveExpressionDescriptor parameterIdentifier;
  private final WeaveExpressionDescriptor bodyIdentifier;
  private final List<InterceptorDescriptor> interceptors;
  private final ConfigurationDescriptor configuration;
  /**
   * A file system Path, separate from the DescriptorElementLocation passed to super, which records
   * a file name with start and end positions.
   */
  private final Path fileLocation;

  /**
   * Parameter order matters. connectorName and connectorDescription are both String, and
   * skipOutputTypeValidation, ignoreOperations and sidecar are all Boolean, so a swap compiles and
   * stores values in the wrong fields.
   */
  public ConnectorDescriptor(DescriptorElement apiSpec, String connectorName, String connectorDescription, MavenGavDescriptor connectorGav, BaseUriDescriptor baseUri, List<EndPointDescriptor> endpoints, List<PaginationDeclarationDescriptor> paginations, List<SecuritySchemeBaseDescriptor> security, String connectorCategory, String baseJavaPackage, String extensionXml, Boolean skipOutputTypeValidation, String defaultInputMediaType, String defaultOutputMediaType, TestConnectionDescriptor testConnection, List<TriggerDescriptor> triggers, String queryParamArrayFormat, List<OperationAdapterDescriptor> operationAdapterDescriptors, Boolean ignoreOperations, Boolean sidecar, WeaveExpressionDescriptor operationDisplayName, WeaveExpressionDescriptor operationIdentifier, WeaveExpressionDescriptor parameterIdentifier, WeaveExpressionDescriptor bodyIdentifier, List<InterceptorDescriptor> interceptors, ConfigurationDescriptor configuration, Path fileLocation, DescriptorElementLocation location) {
    // The location is kept by DescriptorElement, not by a field of this class.
    super(location);
    this.apiSpec = apiSpec;
    this.connectorName = connectorName;
    this.connectorDescription = connectorDescription;
    this.connectorGav = connectorGav;
    this.baseUri = baseUri;
    this.endpoints = endpoints;
    this.paginations = paginations;
    this.security = security;
    this.connectorCategory = connectorCategory;
    this.baseJavaPackage = baseJavaPackage;
    this.extensionXml = extensionXml;
    this.skipOutputTypeValidation = skipOutputTypeValidation;
    this.defaultInputMediaType = defaultInputMediaType;
    this.defaultOutputMediaType = defaultOutputMediaType;
    this.testConnection = testConnection;
    this.triggers = triggers;
    this.queryParamArrayFormat = queryParamArrayFormat;
    this.operationAdapterDescriptors = operationAdapterDescriptors;
    this.ignoreOperations = ignoreOperations;
    this.sidecar = sidecar;
    this.operationDisplayName = operationDisplayName;
    this.operationIdentifier = operationIdentifier;
    this.parameterIdentifier = parameterIdentifier;
    this.bodyIdentifier = bodyIdentifier;
    this.interceptors = interceptors;
    this.configuration = configuration;
    this.fileLocation = fileLocation;
  }

  /**
   * Returns the stored reference typed as the base class; check its runtime type before casting.
   */
  public DescriptorElement getApiSpec() {
    return apiSpec;
  }

  public String getConnectorName() {
    return connectorName;
  }

  public String getConnectorDescription() {
    return connectorDescription;
  }

  public MavenGavDescriptor getConnectorGav() {
    return connectorGav;
  }

  public BaseUriDescriptor getBaseUri() {
    return baseUri;
  }

  /**
   * Returns the same list given at construction, or null if none was given; no empty list is put
   * in its place.
   */
  public List<EndPointDescriptor> getEndpoints() {
    return endpoints;
  }

  public List<PaginationDeclarationDescriptor> getPaginations() {
    return paginations;
  }

  public List<SecuritySchemeBaseDescriptor> getSecurity() {
    return security;
  }

  public String getConnectorCategory() {
    return connectorCategory;
  }

  public String getBaseJavaPackage() {
    return baseJavaPackage;
  }

  public String getExtensionXml() {
    return extensionXml;
  }

  /**
   * May return null; Boolean.TRUE.equals(getSkipOutputTypeValidation()) reads null as false
   * without throwing.
   */
  public Boolean getSkipOutputTypeValidation() {
    return skipOutputTypeValidation;
  }

  public String getDefaultInputMediaType() {
    return defaultInputMediaType;
  }

  public String getDefaultOutputMediaType() {
    return defaultOutputMediaType;
  }

  public TestConnectionDescriptor getTestConnection() {
    return testConnection;
  }

  public List<TriggerDescriptor> getTriggers() {
    return triggers;
  }

  public String getQueryParamArrayFormat() {
    return queryParamArrayFormat;
  }

  public List<OperationAdapterDescriptor> getOperationAdapterDescriptors() {
    return operationAdapterDescriptors;
  }

  /**
   * Null is possible here, as with getSkipOutputTypeValidation.
   */
  public Boolean getIgnoreOperations() {
    return ignoreOperations;
  }

  /**
   * Null is possible here too.
   */
  public Boolean getSidecar() {
    return sidecar;
  }

  public WeaveExpressionDescriptor getOperationDisplayName() {
    return operationDisplayName;
  }

  public WeaveExpressionDescriptor getOperationIdentifier() {
    return operationIdentifier;
  }

  public WeaveExpressionDescriptor getParameterIdentifier() {
    return parameterIdentifier;
  }

  public WeaveExpressionDescriptor getBodyIdentifier() {
    return bodyIdentifier;
  }

  public List<InterceptorDescriptor> getInterceptors() {
    return interceptors;
  }

  public ConfigurationDescriptor getConfiguration() {
    return configuration;
  }

  public Path getFileLocation() {
    return fileLocation;
  }

  /**
   * Each call returns a new Builder, so two builders never share state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link ConnectorDescriptor}; unset values stay null. */
  public static class Builder {

    private DescriptorElement apiSpec;
    private String connectorName;
    private String connectorDescription;
    private MavenGavDescriptor connectorGav;
    private BaseUriDescriptor baseUri;
    private List<EndPointDescriptor> endpoints;
    private List<PaginationDeclarationDescriptor> paginations;
    private List<SecuritySchemeBaseDescriptor> security;
    private String connectorCategory;
    private String baseJavaPackage;
    private String extensionXml;
    private Boolean skipOutputTypeValidation;
    private String defaultInputMediaType;
    private String defaultOutputMediaType;
    private TestConnectionDescriptor testConnection;
    private List<TriggerDescriptor> triggers;
    private String queryParamArrayFormat;
    private List<OperationAdapterDescriptor> operationAdapterDescriptors;
    private Boolean ignoreOperations;
    private Boolean sidecar;
    private WeaveExpressionDescriptor operationDisplayName;
    private WeaveExpressionDescriptor operationIdentifier;
    private WeaveExpressionDescriptor parameterIdentifier;
    private WeaveExpressionDescriptor bodyIdentifier;
    private List<InterceptorDescriptor> interceptors;
    private ConfigurationDescriptor configuration;
    private Path fileLocation;
    /**
     * The only Builder field with no matching ConnectorDescriptor field; build passes it to the
     * constructor, which hands it to DescriptorElement.
     */
    private DescriptorElementLocation location;

    /**
     * Each setter stores its argument and returns this, so calls chain; setting the same value
     * twice keeps the last one.
     */
    public Builder apiSpec(DescriptorElement apiSpec) {
      this.apiSpec = apiSpec;
      return this;
    }

    public Builder connectorName(String connectorName) {
      this.connectorName = connectorName;
      return this;
    }

    public Builder connectorDescription(String connectorDescription) {
      this.connectorDescription = connectorDescription;
      return this;
    }

    public Builder connectorGav(MavenGavDescriptor connectorGav) {
      this.connectorGav = connectorGav;
      return this;
    }

    public Builder baseUri(BaseUriDescriptor baseUri) {
      this.baseUri = baseUri;
      return this;
    }

    /**
     * Stores the list reference, so changing the list after this call also changes what build
     * passes on.
     */
    public Builder endpoints(List<EndPointDescriptor> endpoints) {
      this.endpoints = endpoints;
      return this;
    }

    public Builder paginations(List<PaginationDeclarationDescriptor> paginations) {
      this.paginations = paginations;
      return this;
    }

    public Builder security(List<SecuritySchemeBaseDescriptor> security) {
      this.security = security;
      return this;
    }

    public Builder connectorCategory(String connectorCategory) {
      this.connectorCategory = connectorCategory;
      return this;
    }

    public Builder baseJavaPackage(String baseJavaPackage) {
      this.baseJavaPackage = baseJavaPackage;
      return this;
    }

    public Builder extensionXml(String extensionXml) {
      this.extensionXml = extensionXml;
      return this;
    }

    /**
     * Accepts null, which leaves the value as if it had never been set.
     */
    public Builder skipOutputTypeValidation(Boolean skipOutputTypeValidation) {
      this.skipOutputTypeValidation = skipOutputTypeValidation;
      return this;
    }

    public Builder defaultInputMediaType(String defaultInputMediaType) {
      this.defaultInputMediaType = defaultInputMediaType;
      return this;
    }

    public Builder defaultOutputMediaType(String defaultOutputMediaType) {
      this.defaultOutputMediaType = defaultOutputMediaType;
      return this;
    }

    public Builder testConnection(TestConnectionDescriptor testConnection) {
      this.testConnection = testConnection;
      return this;
    }

    public Builder triggers(List<TriggerDescriptor> triggers) {
      this.triggers = triggers;
      return this;
    }

    public Builder queryParamArrayFormat(String queryParamArrayFormat) {
      this.queryParamArrayFormat = queryParamArrayFormat;
      return this;
    }

    public Builder operationAdapterDescriptors(List<OperationAdapterDescriptor> operationAdapterDescriptors) {
      this.operationAdapterDescriptors = operationAdapterDescriptors;
      return this;
    }

    /**
     * Same null rule as skipOutputTypeValidation.
     */
    public Builder ignoreOperations(Boolean ignoreOperations) {
      this.ignoreOperations = ignoreOperations;
      return this;
    }

    public Builder sidecar(Boolean sidecar) {
      this.sidecar = sidecar;
      return this;
    }

    public Builder operationDisplayName(WeaveExpressionDescriptor operationDisplayName) {
      this.operationDisplayName = operationDisplayName;
      return this;
    }

    public Builder operationIdentifier(WeaveExpressionDescriptor operationIdentifier) {
      this.operationIdentifier = operationIdentifier;
      return this;
    }

    public Builder parameterIdentifier(WeaveExpressionDescriptor parameterIdentifier) {
      this.parameterIdentifier = parameterIdentifier;
      return this;
    }

    public Builder bodyIdentifier(WeaveExpressionDescriptor bodyIdentifier) {
      this.bodyIdentifier = bodyIdentifier;
      return this;
    }

    public Builder interceptors(List<InterceptorDescriptor> interceptors) {
      this.interceptors = interceptors;
      return this;
    }

    public Builder configuration(ConfigurationDescriptor configuration) {
      this.configuration = configuration;
      return this;
    }

    /**
     * A Path for the file, not the text position that location() sets.
     */
    public Builder fileLocation(Path fileLocation) {
      this.fileLocation = fileLocation;
      return this;
    }

    /**
     * Sets the element's own position, distinct from fileLocation.
     */
    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Can be called more than once; each call makes a new ConnectorDescriptor from the current
     * values, unset ones going in as null, and the results share the same list objects.
     */
    public ConnectorDescriptor build() {
      // Arguments must stay in the constructor's parameter order; for example, swapping
      // operationIdentifier and parameterIdentifier would compile, since both are
      // WeaveExpressionDescriptor, yet would store each in the other's field.
      return new ConnectorDescriptor(apiSpec, connectorName, connectorDescription, connectorGav, baseUri, endpoints, paginations, security, connectorCategory, baseJavaPackage, extensionXml, skipOutputTypeValidation, defaultInputMediaType, defaultOutputMediaType, testConnection, triggers, queryParamArrayFormat, operationAdapterDescriptors, ignoreOperations, sidecar, operationDisplayName, operationIdentifier, parameterIdentifier, bodyIdentifier, interceptors, configuration, fileLocation, location);
    }
  }
}
