package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.capabilities.CapabilitiesVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.customfields.DynamicSchemaVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist.DynamicListVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.include.IncludeVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.pagination.PaginationVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.triggers.TriggerVendorExtension;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.writer.DescriptorWriter;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Class that handles the transformations of a spec.
 */
public class CreateMetaDescriptor {

  private final VendorExtension[] vendorExtensions = new VendorExtension[] {
      new CapabilitiesVendorExtension(),
      new IncludeVendorExtension(),
      new PaginationVendorExtension(),
      new TriggerVendorExtension(),
      new DynamicListVendorExtension(),
      new DynamicSchemaVendorExtension()
  };

  private final List<Path> generatedJsonSchemas = new ArrayList<>();

  private final Path descriptorFilePath;

  private ConnectorDescriptor connectorDescriptor;

  public CreateMetaDescriptor(Path descriptorFilePath) {
    this.descriptorFilePath = descriptorFilePath;
  }

  public APIModel parseAPISpec(Path resolvedApiSpec)
      throws ModelGenerationException {

    List<String> dialects = Arrays.stream(vendorExtensions)
                                  .map(VendorExtension::getDialectUrl)
                                  .filter(Objects::nonNull)
                                  .collect(Collectors.toCollection(ArrayList::new));
    dialects.add("/com/garletia/connectivity/rest/sdk/descgen/extensions"
            + "/rest_sdk_open_api_extensions_dialect.yaml");

    return new AMFAPIModelFactory(dialects).build(resolvedApiSpec, true);

  }

  /**
   * Builds the Base Descriptor model.
   */
  public void load(APIModel apiModel) {

    ConnectorDescriptorBuilder descriptorBuilder = new ConnectorDescriptorBuilder();

    for (VendorExtension vendorExtension : vendorExtensions) {
      vendorExtension.prepare((AMFAPIModel)apiModel);
    }

    for (VendorExtension vendorExtension : vendorExtensions) {
      vendorExtension.apply((AMFAPIModel)apiModel, descriptorBuilder, this);
    }

    final List<Map.Entry<APIOperationModel, OperationAdapterDescriptor>> operations = apiModel.getOperationsModel()
        .stream()
        .filter(apiOperationModel -> Arrays.stream(vendorExtensions).noneMatch(ve ->
            ve.vetoOperation((AMFOperationModel)apiOperationModel)))
        .map(apiOperationModel -> {
          OperationAdapterDescriptor operationAdapterDescriptor = createOperationAdapterDescriptor(apiOperationModel);
          descriptorBuilder.addOperationAdapterDescriptor(operationAdapterDescriptor);
          return new AbstractMap.SimpleImmutableEntry<>(apiOperationModel, operationAdapterDescriptor);
        })
        .collect(Collectors.toList());

    for (Map.Entry<APIOperationModel, OperationAdapterDescriptor> operation : operations) {
      for (VendorExtension vendorExtension : vendorExtensions) {
        vendorExtension.apply((AMFOperationModel)operation.getKey(), operation.getValue(), descriptorBuilder, this);
      }
    }

    getMetadataConnectorName(apiModel).ifPresent(descriptorBuilder::setExtensionXml);
    descriptorBuilder.setConnectorName(loadConnectorName(apiModel));
    descriptorBuilder.setLocation(LocationUtils.toDescriptorElementLocation(apiModel.getLocation()));

    final String fileName = apiModel.getLocation().getFileName();
    if (fileName != null) {
      descriptorBuilder.setFileLocation(Paths.get(fileName.replaceFirst("^file:/+", "/")));
    }
    connectorDescriptor = descriptorBuilder.build();
  }

  public void writeTo(Writer writer, boolean writeLocation) throws IOException {
    DescriptorWriter
        .writeTo(connectorDescriptor, writer, "Created by REST-SDK Descriptor Generator from a spec file.\n\n"
                                              + "Do not edit.", writeLocation);
  }

  public Path getDescriptorFilePath() {
    return descriptorFilePath;
  }

  public void addGeneratedSchemaPath(Path shemaPath) {
    generatedJsonSchemas.add(shemaPath);
  }

  public List<Path> getGeneratedJsonSchemas() {
    return generatedJsonSchemas;
  }

  private String loadConnectorName(APIModel apiModel) {
    return apiModel.getApiName();
  }

  private Optional<String> getMetadataConnectorName(APIModel apiModel) {
    return ((AMFAPIModel)apiModel).graph()
                                  .getObjectByProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#connectorMetadataMapping")
                                  .stream()
                                  .findFirst()
                                  .flatMap(connectorMetadata -> connectorMetadata.graph()
                                                                                 .scalarByProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#connectorMetadataConnectorName")
                                                                                 .stream()
                                                                                 .findFirst()
                                                                                 .map(n -> (String)n));
  }

  private OperationAdapterDescriptor createOperationAdapterDescriptor(APIOperationModel apiOperationModel) {
    final String apiOperationModelOperationId = apiOperationModel.getOperationId();
    final String path = apiOperationModel.getPath();
    final String httpMethod = apiOperationModel.getHttpMethod();
    final String operationId = generateOperationIdentifier(apiOperationModelOperationId, path, httpMethod);

    final DescriptorElementLocation descriptorElementLocation =
        LocationUtils.toDescriptorElementLocation(apiOperationModel.getLocation());

    BaseEndpointDescriptor baseEndpoint;
    if (apiOperationModelOperationId != null) {
      baseEndpoint = new OperationIdBaseEndpointDescriptor(apiOperationModelOperationId, descriptorElementLocation);
    } else {
      baseEndpoint = new MethodPathBaseEndpointDescriptor(path, httpMethod, descriptorElementLocation);
    }

    return OperationAdapterDescriptor.builder()
                                     .operationId(operationId)
                                     .baseEndpoint(baseEndpoint)
                                     .parameters(Collections.emptyList())
                                     .location(descriptorElementLocation)
                                     .build();
  }

  @VisibleForTesting
  @NotNull
  static String generateOperationIdentifier(String apiOperationModelOperationId, @NotNull String path,
                                            @NotNull String httpMethod) {
    return sanitizeOperationId(apiOperationModelOperationId != null
                               ? apiOperationModelOperationId
                               : httpMethod.toLowerCase(Locale.ROOT)
                                 + Arrays.stream(path.split("[^\\p{javaJavaIdentifierPart}]"))
                                         .map(String::trim)
                                         .filter(c -> !c.isEmpty())
                                         .map(c -> c.length() == 1
                                                   ? c.toUpperCase(Locale.ROOT)
                                                   : c.substring(0, 1).toUpperCase(Locale.ROOT) + c.substring(1))
                                         .collect(Collectors.joining()));
  }

  @NotNull
  private static String sanitizeOperationId(@NotNull String name) {
    String javaName = name.replaceAll("[^\\p{javaJavaIdentifierPart}]", "");
    if (javaName.isEmpty()) {
      return "empty";
    }
    return !Character.isJavaIdentifierStart(javaName.codePointAt(0))
           ? "j" + javaName
           : javaName;
  }

  private Optional<String> resolveDerivedOperation(String derivedOperationId) {
    return Arrays.stream(vendorExtensions)
                 .flatMap(ve -> stream(ve.resolveDerivedOperation(derivedOperationId)))
                 .findAny();
  }

  private static <T> Stream<T> stream(@NotNull Optional<T> opt) {
    return opt
        .map(Stream::of)
        .orElseGet(Stream::empty);
  }

  @NotNull
  public APIOperationModel findRealOperation(@NotNull String operationId, @NotNull AMFAPIModel apiModel,
                                             Location operationIdLocation) {
    APIOperationModel operation =
        (APIOperationModel)apiModel.findOperation(operationId).orElse(null);
    if (operation != null) {
      return operation;
    }
    final String baseOperationId = resolveDerivedOperation(operationId).orElse(null);
    if (baseOperationId == null) {
      throw new InvalidVendorExtension("Operation " + operationId + " not found", operationIdLocation);
    }
    operation =
        (APIOperationModel)apiModel.findOperation(baseOperationId).orElse(null);
    if (operation == null) {
      throw new InvalidVendorExtension("Operation " + operationId + " derives from '" + baseOperationId
                                       + "' but the latter can't be found in the spec.",
                                       operationIdLocation);
    }
    return operation;
  }
}
