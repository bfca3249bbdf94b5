/*
 * Gathers the string keys for connector, connection, operation, provider and authentication
 * properties in one holder. Code can then refer to a key by constant instead of repeating the
 * literal. The class has only static final String fields and a private constructor, so it holds no
 * state and cannot be instantiated from outside.
 */
package com.garletia.connectivity.mule.persistence.utils;

public class ConnectorPropertyNames {

  /**
   * Each value is the literal key string. These are compile-time constants, so Java copies the
   * value into every class that references it. Changing a value therefore requires recompiling
   * those classes too.
   */
  public static final String NAME_PROPERTY = "name";
  public static final String DISPLAY_NAME_PROPERTY = "displayName";
  public static final String DESCRIPTION_PROPERTY = "description";
  public static final String VENDOR_PROPERTY = "vendor";
  public static final String VERSION_PROPERTY = "version";
  public static final String CATEGORY_PROPERTY = "category";
  public static final String MODEL_REFERENCE_PROPERTY = "modelReference";
  public static final String CONNECTIONS_PROPERTY = "connections";
  public static final String TEST_CONNECTION_PROPERTY = "testConnection";
  public static final String OPERATIONS_PROPERTY = "operations";
  public static final String TRIGGERS_PROPERTY = "triggers";
  public static final String SOURCES_PROPERTY = "sources";
  public static final String VALUE_PROVIDERS_PROPERTY = "valueProviders";
  public static final String METADATA_PROVIDERS_PROPERTY  = "metadataProviders";
  public static final String INPUT_TYPE_PROPERTY = "inputType";
  public static final String OUTPUT_TYPE_PROPERTY = "outputType";
  public static final String ERROR_OUTPUT_TYPE_PROPERTY = "errorOutputType";
  public static final String ERROR_MODEL_LIST_PROPERTY = "errorModelList";
  public static final String INPUT_RESOLVED_PROVIDERS_PROPERTY = "inputResolvedProviders";
  public static final String OUTPUT_RESOLVED_PROVIDERS_PROPERTY = "outputResolvedProviders";
  public static final String AUTHENTICATION_TYPE_PROPERTY = "authenticationType";
  public static final String CATALOG_PROPERTY = "catalog";
  public static final String TYPE_PROPERTY = "type";
  public static final String SUB_TYPE_PROPERTY = "subType";
  public static final String IN_PROPERTY = "in";
  public static final String HAS_EXTENSIONS = "hasExtensions";
  public static final String IS_PAGINATED_PROPERTY = "isPaginated";
  /**
   * These five keys are spelled the same as the fields of the OAuth2 models. refreshUrl, placement
   * and scopes belong to OAuth2AuthenticationType, and authorizationUrl and tokenUrl to the grant
   * subclasses. Unlike most entries, their constant names lack the _PROPERTY suffix.
   */
  public static final String REFRESH_URL = "refreshUrl";
  public static final String PLACEMENT = "placement";
  public static final String SCOPES = "scopes";
  public static final String AUTHORIZATION_URL = "authorizationUrl";
  public static final String TOKEN_URL = "tokenUrl";
  public static final String KIND_PROPERTY = "kind";
  public static final String CATEGORIES_PROPERTY = "categories";
  public static final String ERROR_TYPE_PROPERTY = "errorType";
  public static final String PROVIDED_VALUE_TYPE_PROPERTY = "providedValueType";
  public static final String DISPLAY_PROPERTIES_TYPE_PROPERTY = "displayPropertiesType";
  public static final String VALUE_PROVIDER_REFERENCE_PROPERTY = "valueProviderReference";
  public static final String METADATA_PROVIDER_REFERENCE_PROPERTY = "metadataProviderReference";
  /**
   * Constant names and values differ here. PROVIDER_REFERENCE_ARGUMENT_PROPERTY maps to
   * "arguments", and the PROVIDER_REFERENCE_ prefix appears in no value. Search by the value
   * string when tracing a key.
   */
  public static final String PROVIDER_REFERENCE_ARGUMENT_PROPERTY = "arguments";
  public static final String PROVIDER_REFERENCE_PARAMETER_SELECTOR_PROPERTY = "parameterSelector";
  public static final String PROVIDER_REFERENCE_INPUT_SELECTOR_PROPERTY = "inputSelector";
  public static final String PROVIDER_REFERENCE_RELATIVE_PROPERTY = "relative";
  public static final String PROVIDER_REFERENCE_PATH_PROPERTY = "path";

  public static final String CONNECT_PROPERTY  = "connect";
  public static final String VALIDATE_PROPERTY  = "validate";
  public static final String EXTENSIONS_PROPERTY = "extensions";
  public static final String ATTRIBUTES_PROPERTY  = "attributes";

  /**
   * The class is not final, but with only a private constructor it cannot be instantiated or
   * subclassed from outside.
   */
  private ConnectorPropertyNames() {}

}
