package com.garletia.connectivity.datacloud.api.connector;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.OperationType;
import com.garletia.connectivity.datacloud.internal.config.MonitoringConfiguration;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.operation.GroupIterator;
import com.garletia.connectivity.datacloud.internal.operation.ObjectStreamIterator;
import com.garletia.connectivity.datacloud.internal.operation.RecordIterator;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.datacloud.internal.types.FieldTypeTransformer;
import com.garletia.connectivity.datacloud.internal.types.ObjectTypeTransformer;
import com.garletia.connectivity.datacloud.internal.utils.FeatureGates;
import com.garletia.connectivity.datacloud.internal.utils.Utils;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.salesforce.dataconnectors.api.Connector;
import com.salesforce.dataconnectors.api.ContentConnector;
import com.salesforce.dataconnectors.api.FederatedConnector;
import com.salesforce.dataconnectors.api.dataproviders.DataProvider;
import com.salesforce.dataconnectors.api.dataproviders.GroupsDataProvider;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.connection.ConnectionDefinition;
import com.salesforce.dataconnectors.api.model.connection.OperationResult;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;
import com.salesforce.dataconnectors.api.model.input.FederatedInputAttributes;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;
import com.salesforce.dataconnectors.api.model.metadata.Field;
import com.salesforce.dataconnectors.api.model.metadata.IncrementalAttributes;
import com.salesforce.dataconnectors.api.model.metadata.ObjectType;
import com.salesforce.dataconnectors.api.model.metadata.SourceObject;
import com.salesforce.dataconnectors.api.model.metadata.SourceObjectCollection;
import com.salesforce.dataconnectors.api.model.metadata.SourceObjectDescribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Connector implementation for Data Cloud with support for multiple connections and federated operations.
 *
 * <p>DataCloudConnector implements Salesforce's connector interfaces to provide
 * data integration capabilities for Data Cloud from MuleSoft applications.
 *
 * <h3>Key Features:</h3>
 * <ul>
 *   <li>Multiple connection support</li>
 *   <li>Object discovery and metadata retrieval</li>
 *   <li>Data extraction operations</li>
 *   <li>Content download</li>
 *   <li>Group retrieval by user</li>
 *   <li>Execution context management</li>
 * </ul>
 *
 * <h3>Supported Operations:</h3>
 * <ul>
 *   <li>Connection testing and validation</li>
 *   <li>Object listing and metadata discovery</li>
 *   <li>Field metadata extraction</li>
 *   <li>Data extraction</li>
 *   <li>Content download</li>
 *   <li>Group iteration for external callout objects</li>
 * </ul>
 *
 * @see Connector Base connector interface
 * @see FederatedConnector Interface for federated operations
 * @see ContentConnector Interface for content-based operations
 */
@Slf4j
public class DataCloudConnector implements Connector, ContentConnector, FederatedConnector {

  /**
   * Keys read from the extract attributes by getActualObjectName.
   */
  private static final String OBJECT_NAME = "objectName";
  private static final String OBJECT_TYPE = "objectType";
  private static final List<String> GROUPS_FIELD_LIST = List.of("email", "id", "name");

  private final DataCloudConnectorModel connectorModel;
  private final DataCloudModelInterpreter modelInterpreter;
  private final ConnectionDefinition connectionDefinition;
  private final RetryConfiguration retryConfiguration;

  /**
   * Constructs a new DataCloudConnector with the specified configuration.
   *
   * @param connectorModel     The model containing connector configuration and object definitions
   * @param connectionDefinition The connection definition of this connector
   * @param modelInterpreter    The interpreter for executing dynamic model operations
   */
  public DataCloudConnector(DataCloudConnectorModel connectorModel, ConnectionDefinition connectionDefinition,
                            DataCloudModelInterpreter modelInterpreter) {
    this.connectorModel = connectorModel;
    this.connectionDefinition = connectionDefinition;
    this.modelInterpreter = modelInterpreter;
    // One retry configuration is built per connector instance and shared by every iterator this
    // connector creates, so retry behaviour is the same for group, record and content reads.
    this.retryConfiguration = RetryConfiguration.createDefault(connectorModel.getName());
  }

  /**
   * Returns the name of this connector.
   *
   * @return The connector name
   */
  @Override
  public String getName() {
    return connectorModel.getName();
  }

  @Override
  public GroupsDataProvider fetchGroupsByUser(FederatedInputAttributes federatedInputAttributes) throws ConnectorException {
    updateExecutionContext(OperationType.GROUPS_BY_USER);
    // Monitoring settings are refreshed here and in extractData only, after the execution context
    // is set.
    MonitoringConfiguration.checkAndRefresh(connectorModel.getName());

    // Takes the first GROUP-typed entry in the map's iteration order. Further GROUP entries are
    // ignored.
    DataCloudObjectModel externalCalloutObject = null;
    Map<String, DataCloudObjectModel> map = connectorModel.getExternalCallout();
    for (Map.Entry<String, DataCloudObjectModel> entry : map.entrySet()) {
      if (entry.getValue().getType().equals(ObjectType.GROUP)) {
        externalCalloutObject = entry.getValue();
        break;
      }
    }

    if (externalCalloutObject == null) {
      throw new ConnectorException("Unable to find external callout object");
    }

    // The user id travels as the "userId" extract attribute. Groups are always requested with the
    // fields email, id and name in batches of 100, and with rate limiting enabled.
    return new GroupIterator(modelInterpreter, connectorModel, InputAttributes.builder()
        .connectionAttributes(federatedInputAttributes.getConnectionAttributes())
        .credentialAttributes(federatedInputAttributes.getCredentialAttributes())
        .extractAttributes(Map.of("userId", federatedInputAttributes.getUserId()))
        .fieldList(GROUPS_FIELD_LIST).batchSize(100)
        .build(), externalCalloutObject.getName(), externalCalloutObject.getConnectionModel(),
        retryConfiguration, RateLimitingPolicy.ENABLED);
  }

  /**
   * Returns the connection definition for this connector.
   *
   * @return The connection definition
   */
  public ConnectionDefinition getConnectionDefinition() {
    return connectionDefinition;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ExtractAttributes getExtractAttributes() throws ConnectorException {
    return Utils.getExtractAttributes(connectorModel.getName());
  }

  /**
   * Tests all configured connections for this connector.
   *
   * <p>This method validates all connections defined in the connector model by:
   * <ul>
   *   <li>Creating DataCloudConnection instances for each connection model</li>
   *   <li>Executing all test connection operations (singular and plural)</li>
   *   <li>Collecting validation results and error details</li>
   *   <li>Throwing detailed exceptions if any connections fail</li>
   * </ul>
   *
   * @param inputAttributes The input attributes containing connection configuration
   * @return OperationResult indicating success
   * @throws ConnectorException if any connection test fails with detailed error information
   */
  @Override
  public OperationResult testConnection(InputAttributes inputAttributes) throws ConnectorException {
    logInputAttributes("Test all connections", inputAttributes);
    updateExecutionContext(OperationType.TEST_CONNECTION);
    log.debug("testConnection: starting with {} connection(s)", connectorModel.getConnections().size());
    // A set collapses identical failure messages into one. Insertion order keeps the joined
    // message in test order: singular, plural and global per connection.
    final Set<String> failures = new LinkedHashSet<>();

    try {
      for (DataCloudConnectionModel connectionModel : connectorModel.getConnections()) {
        log.debug("Testing connection provider: {}", connectionModel.getName());
        DataCloudConnection connection = new DataCloudConnection(connectionModel, inputAttributes);

        // Built once per connection and passed only to the plural tests. The singular and global
        // tests receive just the connection.
        Map<String, Object> paramMap = buildValidateInputAttributes(inputAttributes, connection);
        // Singular testConnection
        DataCloudConnectionProviderModel providerModel = connectionModel.getConnectionProviderModel();

        TestConnectionModel singleTC = providerModel.getTestConnection();
        log.debug("Connection '{}': singular testConnection present={}", connectionModel.getName(), singleTC != null);
        if (singleTC != null) {
          ConnectionValidationResult result = modelInterpreter.testConnection(singleTC, connection);
          log.debug("Connection '{}': singular testConnection result valid={}", connectionModel.getName(), result.isValid());
          collectFailure(failures, result);
        }

        // Plural testConnections map
        Map<String, TestConnectionModel> testConnections = providerModel.getTestConnections();
        log.debug("Connection '{}': plural testConnections count={}", connectionModel.getName(), testConnections != null ? testConnections.size() : 0);
        if (testConnections != null && !testConnections.isEmpty()) {
          for (Map.Entry<String, TestConnectionModel> entry : testConnections.entrySet()) {
            log.debug("Connection '{}': testing '{}'", connectionModel.getName(), entry.getKey());
            ConnectionValidationResult result = modelInterpreter.testConnection(entry.getValue(), paramMap, connection);
            log.debug("Connection '{}': '{}' result valid={}", connectionModel.getName(), entry.getKey(), result.isValid());
            collectFailure(failures, result);
          }
        }
      }

      log.debug("testConnection: global testConnection present={}", connectorModel.getTestConnection() != null);
      if (connectorModel.getTestConnection() != null) {
        // The global test always runs against the first connection model. With an empty connection
        // list, get(0) throws and the generic catch below reports "Test Connection Failed".
        DataCloudConnectionModel connectionModel = connectorModel.getConnections().get(0);
        DataCloudConnection connection = new DataCloudConnection(connectionModel, inputAttributes);

        ConnectionValidationResult result = modelInterpreter.testConnection(connectorModel.getTestConnection(), connection);
        log.debug("testConnection: global testConnection result valid={}", result.isValid());
        collectFailure(failures, result);
      }

      log.debug("testConnection: completed with {} failure(s)", failures.size());
      if (!failures.isEmpty()) {
        String joinedMessages = String.join("; ", failures);
        log.error("Test connection failures: {}", joinedMessages);
        throw new ConnectorException("Connection failed: " + joinedMessages, ExceptionCategory.USER);
      }

      return OperationResult.builder().success(true).build();
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("Test Connection Failed", e, ExceptionCategory.USER);
    }
  }

  /**
   * Builds a map of attributes used as input for test connection validation.
   *
   * <p>This method combines connection attributes from the DataCloudConnection
   * object with any additional extract attributes from the input.
   *
   * @param inputAttributes The input attributes containing additional configuration
   * @param connection      The DataCloudConnection object
   * @return A map containing combined connection attributes
   */
  private Map<String, Object> buildValidateInputAttributes(InputAttributes inputAttributes, DataCloudConnection connection) {
    // Copies the connection info so it is not modified. Extract attributes are applied last, so on
    // a key clash they win over the connection's value.
    Map<String, Object> result = new HashMap<>(connection.getInfo());
    Map<String, Object> extractAttributes = inputAttributes.getExtractAttributes();
    if (extractAttributes != null) {
      result.putAll(extractAttributes);
    }
    return result;
  }

  /**
   * Collects error information from a failed connection validation result.
   *
   * <p>This helper method extracts error messages and details from validation
   * results and adds them to the failures collection, with a fallback message
   * when no details are provided.
   *
   * @param failures The collection to add failure messages to
   * @param result   The validation result to check for errors
   */
  private void collectFailure(Collection<String> failures, ConnectionValidationResult result) {
    if (result.isValid()) {
      return;
    }
    // The message is the error message followed by " (details)". For example, message
    // "Unauthorized" with details "401" gives "Unauthorized (401)", and details alone give "
    // (401)".
    StringBuilder message = new StringBuilder();
    result.getErrorMessage().ifPresent(message::append);
    result.getErrorDetails().ifPresent(errorDetails -> message.append(" (").append(errorDetails).append(")"));
    if (message.isEmpty()) {
      failures.add("Validation failed (no details provided)");
    } else {
      failures.add(message.toString());
    }
  }

  /**
   * Retrieves all available objects from the connector, optionally filtered by object types.
   *
   * <p>This method returns metadata about all non-hidden objects that can be accessed
   * through this connector. If object types are specified in the input
   * attributes, only objects of those types are returned.
   *
   * @param inputAttributes The input attributes optionally containing object type filters
   * @return A collection of source objects with their metadata
   * @throws ConnectorException if the operation fails
   */
  @Override
  public SourceObjectCollection getObjects(InputAttributes inputAttributes) throws ConnectorException {
    logInputAttributes("Get Objects", inputAttributes);
    updateExecutionContext(OperationType.GET_OBJECTS);

    // Groups visible objects by type value, and the merge function appends objects of the same
    // type to one list. The collector returns a concurrent map, so the order of types in the
    // unfiltered result is not the model's order.
    Map<String, List<SourceObject>> sourceObjectsPerType = connectorModel.getObjects().values().stream()
      .filter(o -> !o.isHidden()) // hidden objects shouldn't be user facing
      .collect(Collectors.toConcurrentMap(
        dataCloudObjectModel -> dataCloudObjectModel.getType().getValue(),
          object -> {
            List<SourceObject> objects = new ArrayList<>();
            objects.add(ObjectTypeTransformer.transform(object));
            return objects;
          }, (existingList, newList) -> {
        existingList.addAll(newList);
        return existingList;
      }));

    // Objects come back in the order of the requested types. Unknown types are skipped without
    // error. A type listed twice adds its objects twice.
    List<ObjectType> objectTypes = inputAttributes.getObjectTypes();
    if (objectTypes != null && !objectTypes.isEmpty()) {
      List<SourceObject> sourceObjects = new ArrayList<>();
      for (ObjectType objectType : objectTypes) {
        if (sourceObjectsPerType.containsKey(objectType.getValue())) { // should we throw exception if not supported?
          sourceObjects.addAll(sourceObjectsPerType.get(objectType.getValue()));
        }
      }
      return SourceObjectCollection.builder().sourceObjects(sourceObjects).build();
    }

    // With no type filter, all type lists are concatenated into a single list.
    log.warn("No objectType was specified, returning all source objects");
    return SourceObjectCollection.builder().sourceObjects(
        sourceObjectsPerType.values().stream().reduce(new ArrayList<>(), (sourceObjects1, sourceObjects2) -> {
          sourceObjects1.addAll(sourceObjects2);
          return sourceObjects1;
        })).build();
  }

  /**
   * Validates whether a specific object exists and is accessible.
   *
   * <p>This method checks if the specified object name exists in the list
   * of available objects. It resolves the actual object name from the input
   * attributes before performing the validation.
   *
   * @param objectName      The name of the object to validate
   * @param inputAttributes The input attributes for the operation
   * @return OperationResult indicating whether the object is valid
   * @throws ConnectorException if the operation fails
   */
  @Override
  public OperationResult isObjectValid(String objectName, InputAttributes inputAttributes) throws ConnectorException {
    // Goes through getObjects with the same input attributes, so hidden objects and objects
    // outside a requested objectTypes filter are reported as invalid. The name is resolved again
    // for each object compared.
    return OperationResult.builder()
      .success(getObjects(inputAttributes).getSourceObjects().stream()
        .anyMatch(x -> x.getName().equals(getActualObjectName(objectName, inputAttributes)))).build();
  }

  /**
   * Retrieves detailed field metadata for a specific object.
   *
   * <p>This method provides field information including:
   * <ul>
   *   <li>Field names and data types</li>
   *   <li>Whether fields are required for content retrieval</li>
   *   <li>Primary key information</li>
   *   <li>Incremental sync fields</li>
   * </ul>
   *
   * <p>The method enables feature gates for type transformation and
   * resolves the actual object name from the input attributes.
   *
   * @param objectName      The name of the object to describe
   * @param inputAttributes The input attributes for the operation
   * @return SourceObjectDescribe containing detailed field metadata
   * @throws ConnectorException if the object is not found or operation fails
   */
  @Override
  public SourceObjectDescribe getFields(String objectName, InputAttributes inputAttributes) throws ConnectorException {
    // Resolved before the try block so the error message in the catch can name the resolved
    // object.
    String actualObjectName = getActualObjectName(objectName, inputAttributes);
    log.debug("Describing {}", actualObjectName);
    logInputAttributes("Get Fields", inputAttributes);

    // Only these two gates are refreshed for describing fields, while extractData refreshes every
    // gate. Field metadata and extracted records are therefore shaped under different gate sets.
    updateExecutionContext(OperationType.GET_FIELDS,
      List.of(FeatureGates.PROCESS_ARRAY_AS_TEXT_ENABLED, FeatureGates.FLATTEN_WITH_UNDERSCORES_ENABLED));

    try {
      DataCloudObjectModel dataCloudObjectModel = connectorModel.getObjects().values().stream()
          .filter(objectModel -> objectModel.getName().equals(actualObjectName))
          .findFirst()
          .orElseThrow(() -> new ConnectorException(String.format("Unable to find object %s in connector",
              actualObjectName), ExceptionCategory.INTERNAL));

      // Assumes the metadata type is a DataWeave object type. Any other type fails the cast, and
      // the catch below reports it as a USER error.
      org.mule.weave.v2.api.tooling.ts.ObjectType objectMetadataType =
          (org.mule.weave.v2.api.tooling.ts.ObjectType) dataCloudObjectModel.getMetadataType().getDataType();
      KeyValuePairType[] metadataTypeProperties = objectMetadataType.getProperties();

      List<Field> fields = Arrays.stream(metadataTypeProperties)
          .flatMap(objectFieldType -> FieldTypeTransformer
              .transform(objectFieldType, connectorModel.getConfig()).stream())
          .toList();

      // This looks the object up by map key, while the lookup above matches on getName(). It
      // relies on each object's key being equal to its name. Otherwise get returns null and the
      // resulting exception is wrapped by the catch below.
      Optional<ExecutableComponentModel<?>> contentProviderOptional = Optional.ofNullable(connectorModel
          .getObjects().get(actualObjectName)
          .getContentProvider());
      if (contentProviderOptional.isPresent()) {
        List<String> contentProviderInput = contentProviderOptional
            .map(provider -> {
              org.mule.weave.v2.api.tooling.ts.ObjectType inputObjectType =
                  (org.mule.weave.v2.api.tooling.ts.ObjectType) WeaveTypeSimplifier.simplifyWeaveType(provider.getInputType().getDataType());
              return Arrays.stream(inputObjectType.getProperties())
                  .flatMap(objectFieldType -> FieldTypeTransformer.transform(objectFieldType, connectorModel.getConfig()).stream())
                  .map(Field::getName)
                  .map(fieldName -> fieldName.replaceAll("^\"|\"$", "")).toList(); // remove quotes from field name
            }).orElse(Collections.emptyList());
        // Flags are set only when the object has a content provider. A field is marked required
        // exactly when its name appears among the provider's input fields.
        fields.forEach(field -> field.setRequiredForContentRetrieval(contentProviderInput.contains(field.getName())));
      }
      log.debug("Fields for {}: {}", actualObjectName, fields);

      List<String> primaryKeys = Arrays.stream(metadataTypeProperties)
          .flatMap(objectFieldType -> FieldTypeTransformer.fetchPrimaryKeyFields(objectFieldType, connectorModel.getConfig()).stream())
          .toList();
      log.debug("Primary keys for {}: {}", actualObjectName, primaryKeys);

      List<String> incrementalSyncKeys = Arrays.stream(metadataTypeProperties)
          .flatMap(objectFieldType -> FieldTypeTransformer.fetchIncrementalFields(objectFieldType, connectorModel.getConfig()).stream())
          .toList();
      log.debug("Incremental keys for {}: {}", actualObjectName, incrementalSyncKeys);

      return SourceObjectDescribe.builder()
          .objectName(actualObjectName)
          .fields(fields)
          .primaryKeys(primaryKeys)
          .incrementalAttrs(IncrementalAttributes.builder().incrementalFields(incrementalSyncKeys).build())
          .build();

    } catch (Exception e) {
      throw new ConnectorException(
          String.format("Unable to retrieve fields of %s from connector %s", actualObjectName, connectorModel.getName()), e,
          ExceptionCategory.USER);
    }
  }

  /**
   * Extracts structured data from the specified object.
   *
   * <p>This method creates a RecordIterator that provides access to structured
   * records, using the connection model of the resolved object.
   *
   * <p>The method enables all available feature gates for data extraction.
   *
   * @param objectName      The name of the object to extract data from
   * @param inputAttributes The input attributes for the operation
   * @return A DataProvider iterator for extracted records
   * @throws ConnectorException if the operation fails
   */
  @Override
  public DataProvider<?> extractData(String objectName, InputAttributes inputAttributes) throws ConnectorException {
    // Extraction refreshes every defined feature gate, not a chosen subset.
    updateExecutionContext(OperationType.EXTRACT_DATA, Arrays.asList(FeatureGates.values()));
    MonitoringConfiguration.checkAndRefresh(connectorModel.getName());
    logInputAttributes("Extract Data", inputAttributes);

    // The resolved name must be a key of getObjects(), because an unknown name makes get return
    // null. The resulting NullPointerException is not wrapped in a ConnectorException. The name is
    // resolved twice, and both calls read the same attributes and return the same value.
    DataCloudConnectionModel connectionModel =
        connectorModel.getObjects().get(getActualObjectName(objectName, inputAttributes)).getConnectionModel();

    return new RecordIterator(modelInterpreter, connectorModel, inputAttributes, getActualObjectName(objectName, inputAttributes),
      connectionModel, retryConfiguration, RateLimitingPolicy.ENABLED);
  }

  /**
   * Downloads content from the specified object.
   *
   * <p>This method creates an ObjectStreamIterator for content download operations,
   * using the connection model of the resolved object.
   *
   * @param objectName      The name of the object to download content from
   * @param inputAttributes The input attributes for the operation
   * @return A DataProvider iterator for downloaded content
   * @throws ConnectorException if the operation fails
   */
  @Override
  public DataProvider<?> downloadContent(String objectName, InputAttributes inputAttributes) throws ConnectorException {
    // Unlike extractData, no feature gates are refreshed and monitoring is not refreshed before
    // downloading.
    updateExecutionContext(OperationType.CONTENT_DOWNLOAD);
    logInputAttributes("Download Data", inputAttributes);

    DataCloudConnectionModel connectionModel =
        connectorModel.getObjects().get(getActualObjectName(objectName, inputAttributes)).getConnectionModel();

    return new ObjectStreamIterator(modelInterpreter, connectorModel, inputAttributes, getActualObjectName(objectName,
      inputAttributes), connectionModel, retryConfiguration, RateLimitingPolicy.ENABLED);
  }

  /**
   * Resolves which object an operation targets. An "objectName" entry in the extract attributes
   * overrides the objectName parameter, unless "objectType" is the structured or unstructured data
   * value. For example, {objectName: "A"} with parameter "B" gives "A". If the same map also
   * carries the structured data type, the result is "B".
   */
  private String getActualObjectName(String objectName, InputAttributes inputAttributes) {
    Map<String, Object> advancedAttributes = inputAttributes.getExtractAttributes();
    if (advancedAttributes != null) {
      Object objectType = advancedAttributes.get(OBJECT_TYPE);
      log.debug("Got object type {} from advanced attributes", objectType);
      // Uses containsKey rather than a null check on the value, so an "objectName" key mapped to
      // null yields null. A value that is not a String fails the cast below with a
      // ClassCastException.
      if (advancedAttributes.containsKey(OBJECT_NAME) && !isStructuredOrUnstructuredData(objectType)) {
        String actualObjectName = (String) advancedAttributes.get(OBJECT_NAME);
        log.debug("Got object name {} from advanced attributes", actualObjectName);
        return actualObjectName;
      }
    }
    log.debug("Got object name {} from parameters", objectName);
    return objectName;
  }

  private boolean isStructuredOrUnstructuredData(@Nullable Object objectType) {
    if (objectType == null) {
      return false;
    }

    // Compares against the type's string value, so this matches only when objectType is that
    // string, not the ObjectType enum itself.
    return ObjectType.UNSTRUCTURED_DATA.getValue().equals(objectType) ||
      ObjectType.STRUCTURED_DATA.getValue().equals(objectType);
  }

  private void updateExecutionContext(OperationType operationType) {
    updateExecutionContext(operationType, List.of());
  }

  /**
   * Called at the start of each public operation so that later steps read this operation's gates,
   * connector name, operation type and tenant ids.
   */
  private void updateExecutionContext(OperationType operationType, List<FeatureGates> featureGates) {
    ExecutionContext.refreshGateValues(featureGates);
    ExecutionContext.setConnectorName(connectorModel.getName());
    ExecutionContext.setOperationType(operationType);
    ExecutionContext.refreshTenantIds();
  }

  /**
   * Logs the provided InputAttributes using its readable string representation.
   *
   * @param message         A message to accompany the log entry.
   * @param inputAttributes The InputAttributes to log.
   */
  public static void logInputAttributes(String message, InputAttributes inputAttributes) {
    // The description is built only at debug level, so other levels skip the string work. The
    // credential map is the only one formatted with the flag set to true.
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      sb.append("InputAttributes {")
        .append("\n  connectorType: ").append(inputAttributes.getConnectorType())
        .append("\n  extractAttributes: ").append(Utils.mapToString(inputAttributes.getExtractAttributes(), false))
        .append(" \n credentialAttributes: ").append(Utils.mapToString(inputAttributes.getCredentialAttributes(), true))
        .append(" \n connectionAttributes: ").append(Utils.mapToString(inputAttributes.getConnectionAttributes(), false))
        .append("\n  incrementalExtractAttributes: ")
        .append(Utils.mapToString(inputAttributes.getIncrementalExtractAttributes(), false))
        .append("\n  filterList: ").append(Utils.listToString(inputAttributes.getFilterList()))
        .append("\n  fieldList: ").append(Utils.listToString(inputAttributes.getFieldList()))
        .append("\n  dataLoadMode: ").append(inputAttributes.getDataLoadMode())
        .append("\n  objectTypes: ").append(Utils.listToString(inputAttributes.getObjectTypes()))
        .append("\n  batchSize: ").append(inputAttributes.getBatchSize())
        .append("\n}");
      log.debug("{} : {}", message, sb);
    }
  }
}
