/*
 * Static helpers used while validating a connector: they pair operations from the parsed API spec
 * with entries of the connector descriptor and the connector model, and gather value-provider and
 * sample-data expressions from the descriptor tree. Descriptor lookups match paths and HTTP
 * methods case-insensitively, take the first match, and return null when nothing matches. The
 * value-provider gatherers walk endpoint operations, operation adapters and triggers, using
 * per-element overloads that share the private parameter and body-field flatteners at the end. A
 * few further checks cover refinement file names, JSON or XML well-formedness and the security
 * scheme names the API uses. No state is kept between calls.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.RequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APISecuritySchemeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Only static members, all stateless, so methods may be called in any order and from any thread.
 */
public class ValidationUtils {

  /**
   * A format template with one %s slot, which takes the specific validation message.
   */
  public static final String VALIDATION_ERROR_MESSAGE_TEMPLATE = "Failed to validate connector, message [%s]";
  public static final String JAVA_FILE_EXTENSION = ".java";
  /**
   * Suffixes that mark refinement source files; isRefinementFile lowercases both sides, so the
   * case here does not matter. Arrays.asList gives a fixed-size list.
   */
  public static final List<String> REFINEMENTS_FILE_ENDINGS = Arrays.asList("OperationRefinement.java",
                                                                            "ConfigurationRefinement.java",
                                                                            "ConnectionProviderRefinement.java",
                                                                            "TriggerRefinement.java");

  /**
   * Matches on the file name only, not on the directory part. For example
   * "/src/MyOperationRefinement.JAVA" lowercases to "myoperationrefinement.java", which ends with
   * the lowercased "OperationRefinement.java", so it returns true.
   */
  public static boolean isRefinementFile(Path file) {
    // Lowercasing here and each suffix below makes the check case-insensitive on any file system.
    String filename = file.getFileName().toString().toLowerCase();
    return REFINEMENTS_FILE_ENDINGS.stream().anyMatch(x -> filename.endsWith(x.toLowerCase()));
  }

  /**
   * Picks the first endpoint whose path equals the spec operation's path, ignoring case ("/Users"
   * matches "/users"). It returns null when no endpoint matches, and getClosestDescriptorElement
   * relies on that null.
   */
  public static EndPointDescriptor getEndpointDescriptor(ConnectorDescriptor connectorDescriptor,
                                                         APIOperationModel apiOperationModel) {
    return connectorDescriptor.getEndpoints().stream()
        .filter(x -> x.getPath().equalsIgnoreCase(apiOperationModel.getPath()))
        .findFirst().orElse(null);
  }

  /**
   * Within one endpoint, returns the first operation whose method equals the spec operation's HTTP
   * method string, ignoring case, or null if there is none.
   */
  public static OperationDescriptor getOperationDescriptor(EndPointDescriptor endPointDescriptor,
                                                           APIOperationModel apiOperationModel) {
    return endPointDescriptor.getOperations().stream()
        .filter(x -> x.getMethod().equalsIgnoreCase(apiOperationModel.getHttpMethod()))
        .findFirst().orElse(null);
  }

  /**
   * Returns the most specific descriptor element that exists for the operation: the matching
   * operation descriptor, else its endpoint, else the whole connector descriptor. For example,
   * with an endpoint "/users" that declares only "get", a POST /users operation yields the
   * endpoint descriptor. The result is never null.
   */
  public static DescriptorElement getClosestDescriptorElement(ConnectorDescriptor connectorDescriptor,
                                                              APIOperationModel apiOperationModel) {
    EndPointDescriptor endpointDescriptor = getEndpointDescriptor(connectorDescriptor, apiOperationModel);
    if (endpointDescriptor == null) {
      return connectorDescriptor;
    }

    OperationDescriptor operationDescriptor = getOperationDescriptor(endpointDescriptor, apiOperationModel);
    if (operationDescriptor == null) {
      return endpointDescriptor;
    }

    return operationDescriptor;
  }

  /**
   * Same path match as the API-operation overload, but keyed on a connector-model operation.
   */
  public static EndPointDescriptor getEndpointDescriptor(ConnectorDescriptor connectorDescriptor,
                                                         ConnectorOperation connectorOperation) {
    return connectorDescriptor.getEndpoints().stream()
        .filter(x -> x.getPath().equalsIgnoreCase(connectorOperation.getPath()))
        .findFirst().orElse(null);
  }

  /**
   * The connector operation's method is an enum, so its name() is compared case-insensitively with
   * the descriptor's method string.
   */
  public static OperationDescriptor getOperationDescriptor(EndPointDescriptor endPointDescriptor,
                                                           ConnectorOperation connectorOperation) {
    return endPointDescriptor.getOperations().stream()
        .filter(x -> x.getMethod().equalsIgnoreCase(connectorOperation.getHttpMethod().name()))
        .findFirst().orElse(null);
  }

  /**
   * Same fallback order as the API-operation overload (operation, then endpoint, then connector),
   * so the result is never null.
   */
  public static DescriptorElement getClosestDescriptorElement(ConnectorDescriptor connectorDescriptor,
                                                              ConnectorOperation connectorOperation) {
    EndPointDescriptor endpointDescriptor = getEndpointDescriptor(connectorDescriptor, connectorOperation);
    if (endpointDescriptor == null) {
      return connectorDescriptor;
    }

    OperationDescriptor operationDescriptor = getOperationDescriptor(endpointDescriptor, connectorOperation);
    if (operationDescriptor == null) {
      return endpointDescriptor;
    }

    return operationDescriptor;
  }

  /**
   * Only model operations with a blank fqn are considered; those with an fqn set never count as a
   * match. Path and HTTP method must both match, ignoring case.
   */
  public static boolean apiOperationIsPresentInConnectorModel(APIOperationModel apiOperationModel,
                                                              ConnectorModel connectorModel) {
    return connectorModel.getOperations().stream()
        .filter(op -> StringUtils.isBlank(op.getFqn()))
        .anyMatch(op -> op.getPath().equalsIgnoreCase(apiOperationModel.getPath()) &&
            op.getHttpMethod().name().equalsIgnoreCase(apiOperationModel.getHttpMethod()));
  }

  /**
   * Resolves a base endpoint to its spec operation. A method-and-path endpoint is looked up
   * directly. Any other kind is treated as an operation-id endpoint, and when its id is not in the
   * spec, resolution falls back to another adapter with the same id. A null baseEndpoint gives
   * null.
   */
  public static APIOperationModel getApiOperation(APIModel apiModel,
                                                  ConnectorDescriptor connectorDescriptor,
                                                  BaseEndpointDescriptor baseEndpoint) {
    if (baseEndpoint != null) {
      // The fully qualified name refers to the same imported MethodPathBaseEndpointDescriptor
      // type.
      if (baseEndpoint instanceof com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor) {
        return apiModel.findOperation(((MethodPathBaseEndpointDescriptor) baseEndpoint).getPath(),
                                      ((MethodPathBaseEndpointDescriptor) baseEndpoint).getMethod())
            .orElse(null);
      } else {
        // Any base endpoint that is not method-and-path is cast to the operation-id kind, so any
        // other subtype fails here with a ClassCastException.
        APIOperationModel result = apiModel.findOperation(((OperationIdBaseEndpointDescriptor) baseEndpoint).getOperationId())
            .orElse(null);

        // In case of an operation id not found in the API spec we try to see if we have another descriptor
        // that is mapped to the same operation id and we get its endpoint descriptor.
        if (result == null) {
          // The candidate must have a non-blank operation id and a base endpoint, and that base
          // endpoint must not equal the one being resolved. This keeps the recursion from retrying
          // the same endpoint directly.
          Optional<OperationAdapterDescriptor> operationAdapterDescriptor =
              connectorDescriptor.getOperationAdapterDescriptors()
                  .stream()
                  .filter(x -> !RestSdkUtils.isBlank(x.getOperationId()) && x.getBaseEndpoint() != null
                      && !x.getBaseEndpoint().equals(baseEndpoint) &&
                      x.getOperationId().equals(((OperationIdBaseEndpointDescriptor) baseEndpoint).getOperationId()))
                  .findFirst();

          if (operationAdapterDescriptor.isPresent()) {
            // The recursion resolves the other adapter's base endpoint. If that one is
            // method-and-path, this yields the spec operation that the shared operation id stands
            // for.
            return getApiOperation(apiModel, connectorDescriptor, operationAdapterDescriptor.get().getBaseEndpoint());
          }
          return null;
        } else {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * Simpler lookup with no adapter fallback. A non-method-path endpoint is looked up by its
   * getOperationStringIdentifier value, not by a cast to the operation-id type.
   */
  public static APIOperationModel getApiOperation(APIModel apiModel,
                                                  BaseEndpointDescriptor baseEndpointDescriptor) {
    if (baseEndpointDescriptor != null) {
      if (baseEndpointDescriptor instanceof MethodPathBaseEndpointDescriptor) {
        return apiModel.findOperation(((MethodPathBaseEndpointDescriptor) baseEndpointDescriptor).getPath(),
                                      ((MethodPathBaseEndpointDescriptor) baseEndpointDescriptor).getMethod())
            .orElse(null);
      } else {
        return apiModel.findOperation(baseEndpointDescriptor.getOperationStringIdentifier())
            .orElse(null);
      }
    }
    return null;
  }

  /**
   * The adapter must have a base endpoint. A null one reaches the else branch, and the
   * getOperationId call there fails with a NullPointerException. Any non-method-path subtype must
   * be the operation-id kind.
   */
  public static APIOperationModel getApiOperation(APIModel apiModel,
                                                  OperationAdapterDescriptor operationAdapterDescriptor) {
    if (operationAdapterDescriptor.getBaseEndpoint() instanceof MethodPathBaseEndpointDescriptor) {
      MethodPathBaseEndpointDescriptor baseEndpoint =
          (MethodPathBaseEndpointDescriptor) operationAdapterDescriptor.getBaseEndpoint();
      return apiModel.findOperation(baseEndpoint.getPath(), baseEndpoint.getMethod())
          .orElse(null);
    } else {
      OperationIdBaseEndpointDescriptor baseEndpoint =
          (OperationIdBaseEndpointDescriptor) operationAdapterDescriptor.getBaseEndpoint();
      return apiModel.findOperation(baseEndpoint.getOperationId())
          .orElse(null);
    }
  }

  /**
   * Unlike the two-step endpoint-then-operation lookup, this flattens every endpoint whose path
   * matches before filtering by method. If two endpoints share a path ignoring case and only the
   * second declares the method, that operation is still found.
   */
  public static OperationDescriptor getOperationDescriptor(ConnectorDescriptor connectorDescriptor,
                                                           APIOperationModel apiOperation) {
    return connectorDescriptor.getEndpoints().stream()
        .filter(x -> x.getPath().equalsIgnoreCase(apiOperation.getPath()))
        .flatMap(x -> x.getOperations().stream())
        .filter(x -> x.getMethod().equalsIgnoreCase(apiOperation.getHttpMethod()))
        .findFirst().orElse(null);
  }

  /**
   * Collects every adapter whose base endpoint points at the spec operation, either by operation
   * id or by a "method-path" string. For example, method "GET" and path "/users" form
   * "GET-/users". These comparisons use equals and are case-sensitive, unlike the path and method
   * lookups above. Adapters without a base endpoint are skipped first, which avoids a null
   * dereference in the next filter.
   */
  public static List<OperationAdapterDescriptor> getOperationAdapterDescriptors(ConnectorDescriptor connectorDescriptor,
                                                                                APIOperationModel apiOperation) {
    return connectorDescriptor.getOperationAdapterDescriptors().stream()
        .filter(x -> x.getBaseEndpoint() != null)
        .filter(x -> x.getBaseEndpoint().getOperationStringIdentifier().equals(apiOperation.getOperationId()) ||
            x.getBaseEndpoint().getOperationStringIdentifier()
                .equals(String.format("%s-%s", apiOperation.getHttpMethod(),
                                      apiOperation.getPath())))
        .collect(Collectors.toList());
  }

  /**
   * Gathers every value-provider expression in the connector, in this order: operation URI, query
   * and header parameters, then operation body fields, then adapter parameters, then trigger
   * parameters. Each stage drops nulls, because the per-element overloads keep an entry for every
   * parameter.
   */
  public static List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderDescriptors(ConnectorDescriptor connectorDescriptor) {
    List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> valueProviderDescriptors = connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderDescriptors(x).stream())
        .filter(Objects::nonNull).collect(Collectors.toList());
    // This stage and the next two append to the list built by the first stream.
    connectorDescriptor.getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderBodyLevelDescriptors(x).stream())
        .filter(Objects::nonNull).forEach(valueProviderDescriptors::add);
    connectorDescriptor
        .getOperationAdapterDescriptors().stream()
        .flatMap(x -> getValueProviderDescriptors(x).stream())
        .filter(Objects::nonNull).forEach(valueProviderDescriptors::add);
    connectorDescriptor
        .getTriggers().stream()
        .flatMap(x -> getValueProviderDescriptors(x).stream())
        .filter(Objects::nonNull).forEach(valueProviderDescriptors::add);
    return valueProviderDescriptors;
  }

  /**
   * Gathers only the reference-style value providers from operations, adapters and triggers.
   * Body-field references are not included here; getValueProviderBodyLevelReferenceDescriptors
   * collects them.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> valueProviderReferenceDescriptors =
        new ArrayList<>();
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderReferenceDescriptors(x).stream())
        .collect(Collectors.toList()));
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getOperationAdapterDescriptors().stream()
        .flatMap(x -> getValueProviderReferenceDescriptors(x).stream())
        .collect(Collectors.toList()));
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getTriggers().stream()
        .flatMap(x -> getValueProviderReferenceDescriptors(x).stream())
        .collect(Collectors.toList()));
    return valueProviderReferenceDescriptors;
  }

  /**
   * Gathers only the inline (definition) value providers from operations, adapters and triggers.
   * The variable name says "reference", but the elements are definitions. Body-field definitions
   * come from getValueProviderBodyLevelInlineDescriptors.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderInlineDescriptors(ConnectorDescriptor connectorDescriptor) {
    List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> valueProviderReferenceDescriptors =
        new ArrayList<>();
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderInlineDescriptors(x).stream())
        .collect(Collectors.toList()));
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getOperationAdapterDescriptors().stream()
        .flatMap(x -> getValueProviderInlineDescriptors(x).stream())
        .collect(Collectors.toList()));
    valueProviderReferenceDescriptors.addAll(connectorDescriptor
        .getTriggers().stream()
        .flatMap(x -> getValueProviderInlineDescriptors(x).stream())
        .collect(Collectors.toList()));
    return valueProviderReferenceDescriptors;
  }

  /**
   * Reference-style value providers declared on request body fields. Only endpoint operations are
   * scanned, because adapters and triggers have no body fields here.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderBodyLevelReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    return connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderBodyLevelReferenceDescriptors(x).stream())
        .collect(Collectors.toList());
  }

  /**
   * Inline value providers declared on request body fields of endpoint operations.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderBodyLevelInlineDescriptors(ConnectorDescriptor connectorDescriptor) {
    return connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .flatMap(x -> getValueProviderBodyLevelInlineDescriptors(x).stream())
        .collect(Collectors.toList());
  }

  /**
   * Covers URI, query and header parameters via getAllParameters. Parameters with no value
   * provider drop out because instanceof is false for null. The cast is unchecked, so the generic
   * type rests on the descriptor model.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderReferenceDescriptors(OperationDescriptor operationDescriptor) {
    return getAllParameters(operationDescriptor.getExpects()).stream()
        .map(ParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverReferenceDescriptor)
        .map(x -> (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Same reference filter applied to an adapter's auxiliary parameters.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderReferenceDescriptors(OperationAdapterDescriptor operationAdapterDescriptor) {
    return operationAdapterDescriptor.getParameters().stream()
        .map(AuxiliarParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverReferenceDescriptor)
        .map(x -> (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Same reference filter applied to trigger parameters.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderReferenceDescriptors(TriggerDescriptor triggerDescriptor) {
    return triggerDescriptor.getParameters().stream()
        .map(TriggerParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverReferenceDescriptor)
        .map(x -> (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Inline counterpart of the parameter filter; a null provider fails instanceof and is skipped.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderInlineDescriptors(OperationDescriptor operationDescriptor) {
    return getAllParameters(operationDescriptor.getExpects()).stream()
        .map(ParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverDefinitionDescriptor)
        .map(x -> (ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Inline filter over an adapter's auxiliary parameters.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderInlineDescriptors(OperationAdapterDescriptor operationAdapterDescriptor) {
    return operationAdapterDescriptor.getParameters().stream()
        .map(AuxiliarParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverDefinitionDescriptor)
        .map(x -> (ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Inline filter over trigger parameters.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderInlineDescriptors(TriggerDescriptor triggerDescriptor) {
    return triggerDescriptor.getParameters().stream()
        .map(TriggerParameterDescriptor::getValueProvider)
        .filter(x -> x instanceof ResolverDefinitionDescriptor)
        .map(x -> (ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * No filtering: the list has one entry per URI, query or header parameter, so it may hold nulls,
   * which the connector-level aggregator removes.
   */
  public static List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderDescriptors(OperationDescriptor operationDescriptor) {
    return getAllParameters(operationDescriptor.getExpects()).stream()
        .map(ParameterDescriptor::getValueProvider)
        .collect(Collectors.toList());
  }

  /**
   * One entry per adapter parameter; nulls are kept for the caller to filter.
   */
  public static List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderDescriptors(OperationAdapterDescriptor operationDescriptor) {
    return operationDescriptor.getParameters().stream()
        .map(AuxiliarParameterDescriptor::getValueProvider)
        .collect(Collectors.toList());
  }

  /**
   * One entry per trigger parameter; nulls are kept for the caller to filter.
   */
  public static List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderDescriptors(TriggerDescriptor triggerDescriptor) {
    return triggerDescriptor.getParameters().stream()
        .map(TriggerParameterDescriptor::getValueProvider)
        .collect(Collectors.toList());
  }

  /**
   * Each endpoint operation and each adapter carries at most one sample-data expression. Those
   * that are not references (including null) map to null and are filtered out. Triggers are not
   * scanned.
   */
  public static List<ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>> getSampleDataReferenceDescriptors(ConnectorDescriptor connectorDescriptor) {
    List<ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>> sampleDataReferenceDescriptors = new ArrayList<>();
    sampleDataReferenceDescriptors.addAll(connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .map(x -> getSampleDataReferenceDescriptor(x.getSampleDataExpressionDescriptor()))
        .filter(x -> x != null)
        .collect(Collectors.toList()));
    sampleDataReferenceDescriptors.addAll(connectorDescriptor
        .getOperationAdapterDescriptors().stream()
        .map(x -> getSampleDataReferenceDescriptor(x.getSampleDataExpressionDescriptor()))
        .filter(x -> x != null)
        .collect(Collectors.toList()));
    return sampleDataReferenceDescriptors;
  }

  /**
   * Inline counterpart: keeps sample-data expressions that are definitions, from operations and
   * adapters only. The variable name says "reference", but the elements are definitions.
   */
  public static List<ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor>> getSampleDataInlineDescriptors(ConnectorDescriptor connectorDescriptor) {
    List<ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor>> sampleDataReferenceDescriptors = new ArrayList<>();
    sampleDataReferenceDescriptors.addAll(connectorDescriptor
        .getEndpoints().stream()
        .flatMap(x -> x.getOperations().stream())
        .map(x -> getSampleDataInlineDescriptor(x.getSampleDataExpressionDescriptor()))
        .filter(x -> x != null)
        .collect(Collectors.toList()));
    sampleDataReferenceDescriptors.addAll(connectorDescriptor
        .getOperationAdapterDescriptors().stream()
        .map(x -> getSampleDataInlineDescriptor(x.getSampleDataExpressionDescriptor()))
        .filter(x -> x != null)
        .collect(Collectors.toList()));
    return sampleDataReferenceDescriptors;
  }

  /**
   * Narrowing cast helper: it returns null for a null expression or an inline definition, which
   * the stream callers rely on to filter.
   */
  public static ResolverReferenceDescriptor<SampleDataDefinitionDescriptor> getSampleDataReferenceDescriptor(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor) {
    if (sampleDataExpressionDescriptor instanceof ResolverReferenceDescriptor) {
      return (ResolverReferenceDescriptor<SampleDataDefinitionDescriptor>) sampleDataExpressionDescriptor;
    }
    return null;
  }

  /**
   * Narrowing cast helper for inline definitions; it returns null for references or null input.
   */
  public static ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor> getSampleDataInlineDescriptor(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor) {
    if (sampleDataExpressionDescriptor instanceof ResolverDefinitionDescriptor) {
      return (ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor>) sampleDataExpressionDescriptor;
    }
    return null;
  }

  /**
   * Each body field contributes at most one entry. Fields whose expression is not a reference, or
   * is null, are skipped by the instanceof filter.
   */
  public static List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderBodyLevelReferenceDescriptors(OperationDescriptor operationDescriptor) {
    return getAllFields(operationDescriptor.getExpects()).stream()
        .map(FieldDescriptor::getValueProviders)
        .filter(x -> x instanceof ResolverReferenceDescriptor)
        .map(x -> (ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * Body-field counterpart for inline definitions.
   */
  public static List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderBodyLevelInlineDescriptors(OperationDescriptor operationDescriptor) {
    return getAllFields(operationDescriptor.getExpects()).stream()
        .map(FieldDescriptor::getValueProviders)
        .filter(x -> x instanceof ResolverDefinitionDescriptor)
        .map(x -> (ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>) x)
        .collect(Collectors.toList());
  }

  /**
   * One entry per body field, unfiltered, so nulls can appear.
   * getValueProviderDescriptors(ConnectorDescriptor) removes them.
   */
  public static List<ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor>> getValueProviderBodyLevelDescriptors(OperationDescriptor operationDescriptor) {
    return getAllFields(operationDescriptor.getExpects()).stream()
        .map(FieldDescriptor::getValueProviders)
        .collect(Collectors.toList());
  }

  /**
   * Builds a stateful filter that passes only the first element seen for each key. For example,
   * keys a, b, a give true, true, false. Each call creates a fresh map, so a predicate should
   * serve only one stream. The concurrent map lets parallel streams share it. ConcurrentHashMap
   * rejects null keys, so a key extractor returning null throws NullPointerException.
   */
  public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
    Map<Object, Boolean> map = new ConcurrentHashMap<>();
    return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
  }

  /**
   * The union of scheme names across all operations; the set removes names that several operations
   * share.
   */
  public static Set<String> getSecSchemesSupportedByApi(APIModel apiModel) {
    return apiModel.getOperationsModel().stream()
        .flatMap(x -> x.getSecuritySchemesModel().stream())
        .map(APISecuritySchemeModel::getName)
        .collect(Collectors.toSet());
  }

  /**
   * Flattens a request's parameters in the order URI, query, header; body fields are not included.
   * A null request gives an empty, mutable list, so operations without an expects block yield no
   * value providers.
   */
  private static List<ParameterDescriptor> getAllParameters(RequestDescriptor requestDescriptor) {
    List<ParameterDescriptor> parameters = new ArrayList<>();
    if (requestDescriptor != null) {
      parameters.addAll(requestDescriptor.getUriParameter());
      parameters.addAll(requestDescriptor.getQueryParameter());
      parameters.addAll(requestDescriptor.getHeader());
    }
    return parameters;
  }

  /**
   * Delegates to XmlUtils.isXmlSchema, so the outcome follows that helper's own rules.
   */
  public static boolean isWellFormedXML(String rawSchema) {
    return XmlUtils.isXmlSchema(rawSchema);
  }

  /**
   * A new mapper is built on each call. Any exception while parsing is reported as false, not
   * thrown, so the caller sees a plain yes or no.
   */
  public static boolean isWellFormedJSON(String rawSchema) {
    ObjectMapper MAPPER = new ObjectMapper();
    try {
      MAPPER.readTree(rawSchema);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Collects the request body's field descriptors. It returns an empty list when either the
   * request or its body is null, so callers need not check those cases.
   */
  private static List<FieldDescriptor> getAllFields(RequestDescriptor requestDescriptor) {
    List<FieldDescriptor> fields = new ArrayList<>();
    if (requestDescriptor != null && requestDescriptor.getBody() != null) {
      fields.addAll(requestDescriptor.getBody().getFieldDescriptors());
    }
    return fields;
  }


}
