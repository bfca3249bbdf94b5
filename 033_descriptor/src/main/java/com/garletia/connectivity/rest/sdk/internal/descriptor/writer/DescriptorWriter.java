/*
 * Serializes a ConnectorDescriptor into the YAML text of a connector descriptor, starting with a
 * fixed header line and an optional comment framed by '#' lines. The static generate and writeTo
 * entry points wrap the target Writer in a YamlWriter and run write(). That method emits the
 * top-level sections in a fixed order; each optional section is preceded by a blank line and
 * skipped when absent. Nested lists go through writeList, which sends each element through the
 * instanceof dispatcher to a typed overload. Triggers, paginations, base endpoints and response
 * bindings are handed to separate writer classes that share the same YamlWriter and WriterOptions,
 * so indentation and the location flag carry through.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.APIUrlDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MavenGavDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MultipleBaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PaginationDeclarationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.RequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class DescriptorWriter extends ElementWriter<ConnectorDescriptor> {

  private static final String DESCRIPTOR_HEADER = "#% Rest Connector Descriptor 1.0";
  private static final String EMPTY_LINE = "";

  private static final String API_SPEC_KEY = "apiSpec";
  private static final String CONNECTOR_NAME_KEY = "connectorName";
  private static final String IGNORE_OPERATIONS_KEY = "ignoreOperations";
  private static final String CONNECTOR_DESCRIPTION_KEY = "connectorDescription";
  private static final String CONNECTOR_GAV_KEY = "connectorGav";

  private static final String SKIP_OUTPUT_TYPE_VALIDATION_KEY = "skipOutputTypeValidation";
  private static final String VOID_OPERATION_KEY = "voidOperation";
  private static final String BASE_URI_KEY = "baseUri";
  private static final String PAGINATIONS_KEY = "paginations";
  private static final String ENDPOINTS_KEY = "endpoints";
  private static final String SECURITY_KEY = "security";

  private static final String GROUP_KEY = "groupId";
  private static final String ARTIFACT_KEY = "artifactId";
  private static final String VERSION_KEY = "version";

  private static final String URL_KEY = "url";

  private static final String BASE_URI_VALUE_KEY = "value";
  private static final String BASE_URI_TYPE_KEY = "type";
  private static final String BASE_URI_MAPPING_KEY = "mapping";

  private static final String MULTIPLE_BASE_URI_VALUE_KEY = "value";
  private static final String MULTIPLE_BASE_URI_DEFAULT_KEY = "default";

  private static final String ENDPOINT_OPERATIONS_KEY = "operations";
  private static final String ENDPOINT_IGNORED_KEY = "ignored";

  private static final String OPERATION_NAME_KEY = "displayName";
  private static final String OPERATION_DESCRIPTION_KEY = "description";
  private static final String OPERATION_PRIVATE_KEY = "private";
  private static final String OPERATION_DEFAULT_INPUT_MEDIA_TYPE_KEY = "inputMediaType";
  private static final String OPERATION_DEFAULT_OUTPUT_MEDIA_TYPE_KEY = "outputMediaType";
  private static final String OPERATION_EXPECTS_KEY = "expects";
  private static final String OPERATION_IGNORED_KEY = "ignored";

  private static final String REQUEST_HEADER_KEY = "headers";
  private static final String REQUEST_QUERY_PARAM_KEY = "queryParameters";
  private static final String REQUEST_URI_PARAM_KEY = "uriParameters";

  private static final String PARAMETER_DISPLAY_NAME_KEY = "displayName";
  private static final String PARAMETER_DESCRIPTION_KEY = "description";

  private static final String TRIGGERS_KEY = "triggers";

  /**
   * Same instance passed to super as element, kept under its own name for use throughout write().
   */
  private final ConnectorDescriptor connectorDescriptor;
  private final String comment;

  /**
   * Private, so instances are created only through writeTo, which supplies the YamlWriter. The
   * writeLocation argument becomes the WriterOptions flag that ElementWriter.writeLocation checks
   * before it emits any $location line.
   */
  private DescriptorWriter(ConnectorDescriptor connectorDescriptor,
                           YamlWriter yamlWriter,
                           String comment,
                           boolean writeLocation) {
    super(connectorDescriptor, yamlWriter, new WriterOptions(writeLocation));
    this.connectorDescriptor = connectorDescriptor;
    this.comment = comment;
  }

  /**
   * A runtime dispatcher is needed because the loop variable in writeList has the generic type T.
   * The call there therefore binds at compile time to this DescriptorElement overload rather than
   * to a concrete one. The first matching instanceof picks the typed write, and an element of any
   * type not listed here fails with IllegalArgumentException.
   */
  private void write(DescriptorElement descriptorElement) throws IOException {
    if (descriptorElement instanceof ParameterDescriptor) {
      write((ParameterDescriptor) descriptorElement);
    } else if (descriptorElement instanceof AuxiliarParameterDescriptor) {
      write((AuxiliarParameterDescriptor) descriptorElement);
    } else if (descriptorElement instanceof OperationDescriptor) {
      write((OperationDescriptor) descriptorElement);
    } else if (descriptorElement instanceof EndPointDescriptor) {
      write((EndPointDescriptor) descriptorElement);
    } else if (descriptorElement instanceof OperationAdapterDescriptor) {
      write((OperationAdapterDescriptor) descriptorElement);
    } else if (descriptorElement instanceof MultipleBaseUriDescriptor) {
      write((MultipleBaseUriDescriptor) descriptorElement);
    } else if (descriptorElement instanceof TriggerDescriptor) {
      write((TriggerDescriptor) descriptorElement);
    } else if (descriptorElement instanceof PaginationDeclarationDescriptor) {
      write((PaginationDeclarationDescriptor) descriptorElement);
    } else if (descriptorElement instanceof AuxiliarParameterBindingDescriptor) {
      write((AuxiliarParameterBindingDescriptor) descriptorElement);
    } else {
      throw new IllegalArgumentException(String.format("Could not write generic element '%s'. This is a bug.", descriptorElement));
    }
  }

  /**
   * Same as generate with a null comment, so the output has only the header line before the
   * sections.
   */
  public static String generate(ConnectorDescriptor connectorDescriptor) {
    return generate(connectorDescriptor, null);
  }

  /**
   * Writes into an in-memory StringWriter with location output switched off. An IOException from
   * the writers is rethrown as an unchecked RuntimeException, so callers need not handle it.
   */
  public static String generate(ConnectorDescriptor connectorDescriptor, final String comment) {
    try (StringWriter sw = new StringWriter()) {
      writeTo(connectorDescriptor, sw, comment, false);
      return sw.toString();
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Streams the output to the caller's Writer. With writeLocation set to true, $location lines
   * built from element positions are added to the output.
   */
  public static void writeTo(ConnectorDescriptor connectorDescriptor, Writer writer, final String comment,
                             boolean writeLocation)
      throws IOException {
    final YamlWriter yamlWriter = new YamlWriter(writer);
    new DescriptorWriter(connectorDescriptor, yamlWriter, comment, writeLocation).write();
  }

  /**
   * Emits the document top-down: header, optional comment, apiSpec, name and description,
   * ignoreOperations, extensionXml, testConnection, skipOutputTypeValidation, connectorGav,
   * baseUri, triggers, endpoints, paginations and operation adapters. Reordering these steps
   * reorders the keys in the output.
   */
  @Override
  public void write() throws IOException {
    yamlWriter.addLine(DESCRIPTOR_HEADER);

    // Each comment line is trimmed, blank lines become a bare '#', and the block is framed by '#'
    // lines. For example, the comment "a\n\n b" yields '#', '# a', '#', '# b', '#'. Trailing
    // newlines add nothing, because split drops trailing empty strings.
    if (comment != null) {
      yamlWriter.addLine("#");
      for (String line : comment.split("\n")) {
        line = line.trim();
        yamlWriter.addLine(line.isEmpty() ? "#" : "# " + line);
      }
      yamlWriter.addLine("#");
    }

    if (connectorDescriptor.getApiSpec() != null) {
      yamlWriter.addLine(EMPTY_LINE);
      // Any apiSpec that is not a Maven GAV is cast to APIUrlDescriptor, so these are the two
      // shapes accepted here. A GAV gets groupId, artifactId and version lines; a URL gets a
      // single url line.
      if (connectorDescriptor.getApiSpec() instanceof MavenGavDescriptor) {
        write((MavenGavDescriptor) connectorDescriptor.getApiSpec(), API_SPEC_KEY);
      } else {
        write((APIUrlDescriptor) connectorDescriptor.getApiSpec(), API_SPEC_KEY);
      }
    }

    // connectorName goes through the unconditional addKeyValueLine, while the description uses the
    // if-not-empty variant.
    yamlWriter.addLine(EMPTY_LINE)
        .addKeyValueLine(CONNECTOR_NAME_KEY, connectorDescriptor.getConnectorName())
        .addKeyValueLineIfNotEmpty(CONNECTOR_DESCRIPTION_KEY, connectorDescriptor.getConnectorDescription());

    Boolean ignoreOperations = connectorDescriptor.getIgnoreOperations();
    // Only a non-null flag gets the blank separator and the key; null leaves the key out entirely.
    if (ignoreOperations != null) {
      yamlWriter.addLine(EMPTY_LINE)
          .addKeyValueLineIfNotEmpty(IGNORE_OPERATIONS_KEY, ignoreOperations);
    }

    String extensionXml = connectorDescriptor.getExtensionXml();
    if (extensionXml != null) {
      // extensionXml is written only when it differs from the name XmlUtils derives from
      // connectorName, so the derived default stays implicit. Unlike the sections around it, this
      // key gets no blank separator.
      final String defaultExtensionXml = XmlUtils.getXmlName(connectorDescriptor.getConnectorName());
      if (!extensionXml.equals(defaultExtensionXml)) {
        yamlWriter.addKeyValueLine("extensionXml", extensionXml);
      }
    }

    if (connectorDescriptor.getTestConnection() != null) {
      writeTestConnection(connectorDescriptor.getTestConnection());
    }

    if (connectorDescriptor.getSkipOutputTypeValidation() != null) {
      yamlWriter.addLine(EMPTY_LINE);
      yamlWriter.addKeyValueLine(
                                 SKIP_OUTPUT_TYPE_VALIDATION_KEY,
                                 connectorDescriptor.getSkipOutputTypeValidation(),
                                 "Set this to true if you want to add the type schema manually for all of the operations");
    }

    if (connectorDescriptor.getConnectorGav() != null) {
      yamlWriter.addLine(EMPTY_LINE);
      write(connectorDescriptor.getConnectorGav(), CONNECTOR_GAV_KEY);
    }

    if (connectorDescriptor.getBaseUri() != null) {
      yamlWriter.addLine(EMPTY_LINE);
      write(connectorDescriptor.getBaseUri());
    }

    // Triggers, endpoints and paginations are each checked for null and emptiness before the blank
    // line is added. This way an empty list leaves no stray separator, whereas writeList on its
    // own would only skip the key.
    if (connectorDescriptor.getTriggers() != null && connectorDescriptor.getTriggers().size() > 0) {
      yamlWriter.addLine(EMPTY_LINE);
      writeList(connectorDescriptor.getTriggers(), TRIGGERS_KEY);
    }

    if (connectorDescriptor.getEndpoints() != null && !connectorDescriptor.getEndpoints().isEmpty()) {
      yamlWriter.addLine(EMPTY_LINE);
      writeList(connectorDescriptor.getEndpoints(), ENDPOINTS_KEY);
    }

    if (connectorDescriptor.getPaginations() != null && !connectorDescriptor.getPaginations().isEmpty()) {
      yamlWriter.addLine(EMPTY_LINE);
      writeList(connectorDescriptor.getPaginations(), PAGINATIONS_KEY);
    }

    // Unlike the lists above, there is no null check here, so getOperationAdapterDescriptors must
    // return a list. This top-level "operations" block is separate from the per-endpoint
    // operations key.
    if (!connectorDescriptor.getOperationAdapterDescriptors().isEmpty()) {
      yamlWriter.addLine(EMPTY_LINE);
      writeList(connectorDescriptor.getOperationAdapterDescriptors(), "operations");
    }
  }

  /**
   * Inside the testConnection block, an optional $location line comes first, then path, which is
   * always written, and then method, written only when not empty.
   */
  private void writeTestConnection(TestConnectionDescriptor testConnection) throws IOException {
    yamlWriter.addLine(EMPTY_LINE);
    block("testConnection", () -> {
      writeLocation(testConnection.getLocation());
      yamlWriter.addKeyValueLine("path", testConnection.getPath())
          .addKeyValueLineIfNotEmpty("method", testConnection.getMethod());
    });
  }

  /**
   * Shared by apiSpec and connectorGav. The key argument chooses the block name, and all three
   * coordinate lines are written unconditionally.
   */
  private void write(MavenGavDescriptor mavenGavDescriptor, String key) throws IOException {
    block(key, () -> {
      writeLocation(mavenGavDescriptor.getLocation());
      yamlWriter.addKeyValueLine(GROUP_KEY, mavenGavDescriptor.getGroupId())
          .addKeyValueLine(ARTIFACT_KEY, mavenGavDescriptor.getArtifactId())
          .addKeyValueLine(VERSION_KEY, mavenGavDescriptor.getVersion());
    });
  }

  private void write(APIUrlDescriptor apiUrl, String key) throws IOException {
    block(key, () -> {
      writeLocation(apiUrl.getLocation());
      yamlWriter.addKeyValueLine(URL_KEY, apiUrl.getUrl());
    });
  }

  /**
   * value is omitted when null or empty, and type is always written. mapping is written inside the
   * baseUri block, after type.
   */
  private void write(BaseUriDescriptor baseUri) throws IOException {
    block(BASE_URI_KEY, () -> {
      if (baseUri.getValue() != null && !baseUri.getValue().isEmpty()) {
        yamlWriter.addKeyValueLine(BASE_URI_VALUE_KEY, baseUri.getValue());
      }
      yamlWriter.addKeyValueLine(BASE_URI_TYPE_KEY, baseUri.getType());
      // writeList returns early on a null or empty mapping, so in that case no mapping key
      // appears.
      writeList(baseUri.getMapping(), BASE_URI_MAPPING_KEY);
    });
  }

  /**
   * Writes nothing, not even the key, for a null or empty list. Otherwise it opens the key block
   * and writes each element under it, in list order, through the instanceof dispatcher.
   */
  private <T extends DescriptorElement> void writeList(List<T> elements, String key) throws IOException {
    if (elements == null || elements.isEmpty()) {
      return;
    }
    block(key, () -> {
      for (T element : elements) {
        write(element);
      }
    });
  }

  /**
   * Each base URI entry becomes a block named after the entry, holding value and default lines
   * that are always written.
   */
  private void write(MultipleBaseUriDescriptor multipleBaseUriDescriptor) throws IOException {
    block(multipleBaseUriDescriptor.getName(), () -> {
      writeLocation(multipleBaseUriDescriptor.getLocation());
      yamlWriter.addKeyValueLine(MULTIPLE_BASE_URI_VALUE_KEY, multipleBaseUriDescriptor.getValue())
          .addKeyValueLine(MULTIPLE_BASE_URI_DEFAULT_KEY, multipleBaseUriDescriptor.isDefault());
    });
  }

  /**
   * Endpoints are keyed by their path. The ignored flag goes through the if-not-empty variant, and
   * the endpoint's operations list follows it.
   */
  private void write(EndPointDescriptor endPointDescriptor) throws IOException {
    block(endPointDescriptor.getPath(), () -> {
      yamlWriter.addKeyValueLineIfNotEmpty(ENDPOINT_IGNORED_KEY, endPointDescriptor.isIgnored());
      writeList(endPointDescriptor.getOperations(), ENDPOINT_OPERATIONS_KEY);
    });
  }

  /**
   * Output order inside the operationId block is: $location, the base block from
   * BaseEndpointDescriptorWriter, display metadata and pagination reference, parameters, the
   * request bindings, and finally the response bindings.
   */
  private void write(final OperationAdapterDescriptor operationAdapterDescriptor) throws IOException {
    block(operationAdapterDescriptor.getOperationId(), () -> {
      writeLocation(operationAdapterDescriptor.getLocation());
      block("base",
            () -> new BaseEndpointDescriptorWriter(operationAdapterDescriptor.getBaseEndpoint(), yamlWriter, options).write());
      yamlWriter
          .addKeyValueLineIfNotEmpty(OPERATION_NAME_KEY, operationAdapterDescriptor.getDisplayName())
          .addKeyValueLineIfNotEmpty(OPERATION_DESCRIPTION_KEY, operationAdapterDescriptor.getDescription())
          .addKeyValueLineIfNotEmpty(OPERATION_PRIVATE_KEY, operationAdapterDescriptor.getPrivateOperation())
          .addKeyValueLineIfNotEmpty("pagination", operationAdapterDescriptor.getPagination());
      writeList(operationAdapterDescriptor.getParameters(), "parameters");

      final AuxiliarParameterRequestBindingsDescriptor requestBindings = operationAdapterDescriptor.getRequestBindings();
      // The request block is written when the bindings carry a weave expression or query
      // parameter bindings. The body is written only when there is a weave expression.
      if (requestBindings != null && (requestBindings.getWeaveExpression() != null
          || (requestBindings.getQueryParameters() != null && !requestBindings.getQueryParameters().isEmpty()))) {
        block("request", () -> {
          writeLocation(requestBindings.getLocation());
          writeList(requestBindings.getQueryParameters(), "queryParameters");
          if (requestBindings.getWeaveExpression() != null) {
            // The expression sits two levels down, as body, then value, then expression.
            block("body", () -> block("value", () -> yamlWriter.addKeyValueLine("expression", requestBindings.getWeaveExpression())));
          }
        });
      }

      // The response bindings writer is constructed and run on every call, whatever the request
      // part wrote.
      new AuxiliarParameterResponseBindingsDescriptorWriter(operationAdapterDescriptor.getResponseBindings(), yamlWriter, options)
          .write();
    });
  }

  /**
   * Binds an auxiliary parameter, by name, to an expression nested as name, then value, then
   * expression.
   */
  private void write(AuxiliarParameterBindingDescriptor auxiliarParameterBindingDescriptor) throws IOException {
    block(auxiliarParameterBindingDescriptor.getName(), () -> {
      writeLocation(auxiliarParameterBindingDescriptor.getLocation());
      block("value",
            () -> yamlWriter.addKeyValueLine("expression", auxiliarParameterBindingDescriptor.getValue()));
    });
  }

  /**
   * Operations are keyed by their method. Every scalar here goes through
   * addKeyValueLineIfNotEmpty, the two flags carry hint comments, and ignored is written last,
   * after any expects block.
   */
  private void write(OperationDescriptor operation) throws IOException {
    block(operation.getMethod(), () -> {
      writeLocation(operation.getLocation());
      yamlWriter
          .addKeyValueLineIfNotEmpty(OPERATION_NAME_KEY, operation.getDisplayName())
          .addKeyValueLineIfNotEmpty(OPERATION_DESCRIPTION_KEY, operation.getDescription())
          .addKeyValueLineIfNotEmpty(OPERATION_PRIVATE_KEY, operation.getPrivateOperation())
          .addKeyValueLineIfNotEmpty(OPERATION_DEFAULT_INPUT_MEDIA_TYPE_KEY, operation.getInputMediaType())
          .addKeyValueLineIfNotEmpty(OPERATION_DEFAULT_OUTPUT_MEDIA_TYPE_KEY, operation.getOutputMediaType());

      yamlWriter.addKeyValueLineIfNotEmpty(
                                           SKIP_OUTPUT_TYPE_VALIDATION_KEY,
                                           operation.getSkipOutputTypeValidation(),
                                           "Set this to true if you want to add the type schema manually");

      yamlWriter.addKeyValueLineIfNotEmpty(
                                           VOID_OPERATION_KEY,
                                           operation.getVoidOperation(),
                                           "Set this to true if you want this operation response to be empty");

      if (operation.getExpects() != null) {
        write(operation.getExpects());
      }
      yamlWriter.addKeyValueLineIfNotEmpty(OPERATION_IGNORED_KEY, operation.isIgnored());
    });
  }

  private void write(final TriggerDescriptor triggerDescriptor) throws IOException {
    new TriggerDescriptorWriter(triggerDescriptor, yamlWriter, options).write();
  }

  private void write(final PaginationDeclarationDescriptor paginationDeclarationDescriptor) throws IOException {
    new PaginationDeclarationDescriptorWriter(paginationDeclarationDescriptor, yamlWriter, options).write();
  }

  /**
   * Skips the whole expects block when the header, query and URI parameter lists are all null or
   * empty, so no empty expects key is written. Otherwise it writes the non-empty lists in that
   * order.
   */
  private void write(RequestDescriptor requestDescriptor) throws IOException {
    if ((requestDescriptor.getHeader() == null || requestDescriptor.getHeader().isEmpty()) &&
        (requestDescriptor.getQueryParameter() == null || requestDescriptor.getQueryParameter().isEmpty()) &&
        (requestDescriptor.getUriParameter() == null || requestDescriptor.getUriParameter().isEmpty())) {
      return;
    }
    block("expects", () -> {
      writeList(requestDescriptor.getHeader(), REQUEST_HEADER_KEY);
      writeList(requestDescriptor.getQueryParameter(), REQUEST_QUERY_PARAM_KEY);
      writeList(requestDescriptor.getUriParameter(), REQUEST_URI_PARAM_KEY);
    });
  }

  /**
   * Once displayName is non-null it is written unconditionally, so an empty display name still
   * appears, while description uses the if-not-empty variant. The value provider, if present,
   * comes last.
   */
  private void write(ParameterDescriptor parameterDescriptor) throws IOException {
    block(parameterDescriptor.getParamName(), () -> {
      if (parameterDescriptor.getDisplayName() != null) {
        yamlWriter.addKeyValueLine(PARAMETER_DISPLAY_NAME_KEY, parameterDescriptor.getDisplayName());
      }
      if (parameterDescriptor.getDescription() != null) {
        yamlWriter.addKeyValueLineIfNotEmpty(PARAMETER_DESCRIPTION_KEY, parameterDescriptor.getDescription());
      }
      write(parameterDescriptor.getValueProvider());
    });
  }

  /**
   * Same layout as the plain parameter, with additions: a $location line, a type line taken from
   * the data type's name, and the metadata-key and type-resolver keys, which go through the
   * if-not-empty variant.
   */
  private void write(AuxiliarParameterDescriptor parameterDescriptor) throws IOException {
    block(parameterDescriptor.getName(), () -> {
      writeLocation(parameterDescriptor.getLocation());
      if (parameterDescriptor.getDataType() != null) {
        yamlWriter.addKeyValueLine("type", parameterDescriptor.getDataType().getName());
      }
      if (parameterDescriptor.getDisplayName() != null) {
        yamlWriter.addKeyValueLine(PARAMETER_DISPLAY_NAME_KEY, parameterDescriptor.getDisplayName());
      }
      if (parameterDescriptor.getDescription() != null) {
        yamlWriter.addKeyValueLineIfNotEmpty(PARAMETER_DESCRIPTION_KEY, parameterDescriptor.getDescription());
      }
      yamlWriter.addKeyValueLineIfNotEmpty("mule-MetadataKeyId", parameterDescriptor.getMuleMetadataKeyId());
      yamlWriter.addKeyValueLineIfNotEmpty("mule-TypeResolver", parameterDescriptor.getMuleTypeResolver());
      write(parameterDescriptor.getValueProvider());
    });
  }

  private void write(ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> resolverExpressionDescriptor)
      throws IOException {
    // A null resolver writes nothing, which lets both parameter writers call this unconditionally.
    if (resolverExpressionDescriptor == null) {
      return;
    }

    // The cast requires the resolver to be a ValueProviderDefinitionDescriptor; any other
    // implementation throws ClassCastException.
    final ValueProviderDefinitionDescriptor valueProviderDefinitionDescriptor =
        (ValueProviderDefinitionDescriptor) resolverExpressionDescriptor;

    // Indentation is managed by hand here rather than with block. Eight addIndentation calls
    // (valueProvider, request, items, extraction, value, value, displayName, value) are matched by
    // eight removeIndentation calls, so the caller's level is restored. A key added without its
    // matching remove would shift every later line of the document.
    yamlWriter.addKeyLine("valueProvider").addIndentation();
    writeLocation(valueProviderDefinitionDescriptor.getLocation());

    yamlWriter.addKeyValueLine("kind", "inline")
        .addKeyLine("request").addIndentation();
    writeLocation(valueProviderDefinitionDescriptor.getRequest().getLocation());
    // After request closes, items holds three children: extraction, then value, then displayName.
    // Extraction and displayName each wrap a value block holding an expression, while value holds
    // its expression directly. The outputMediaType line is always written as application/json.
    yamlWriter.addKeyValueLine("path", valueProviderDefinitionDescriptor.getRequest().getPath())
        .addKeyValueLine("method", valueProviderDefinitionDescriptor.getRequest().getMethod().getName())
        .addKeyValueLine("outputMediaType", "application/json", "(TODO: hardcoded)")
        .removeIndentation()
        .addKeyLine("items").addIndentation()
        .addKeyLine("extraction").addIndentation()
        .addKeyLine("value").addIndentation()
        .addKeyValueLine("expression",
                         valueProviderDefinitionDescriptor.getItemsExtractionExpression())
        .removeIndentation()
        .removeIndentation()
        .addKeyLine("value").addIndentation()
        .addKeyValueLine("expression",
                         valueProviderDefinitionDescriptor.getItemValueExpression())
        .removeIndentation()
        .addKeyLine("displayName").addIndentation()
        .addKeyLine("value").addIndentation()
        .addKeyValueLine("expression",
                         valueProviderDefinitionDescriptor.getItemDisplayNameExpression())
        .removeIndentation()
        .removeIndentation()
        .removeIndentation()
        .removeIndentation();
  }

}
