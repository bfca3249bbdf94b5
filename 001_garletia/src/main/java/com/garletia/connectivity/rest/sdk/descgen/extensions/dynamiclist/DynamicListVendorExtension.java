/*
 * Turns dynamic list annotations on operation parameters and request body properties into value
 * provider overrides on each operation's base endpoint. The API-level apply must run first,
 * because it stores the model used to look up referenced operation ids. The operation-level apply
 * then scans query, path and header parameters and the direct properties of each input body type.
 * Each annotated string schema has its inline lists read by the loader, and each list becomes a
 * value provider built from the referenced operation's method, path, argument bindings and
 * extraction expressions.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.dynamiclist;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.ConnectorDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.descgen.CreateMetaDescriptor;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.Parameter;
import com.garletia.connectivity.rest.sdk.descgen.Utils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.LocationUtils;
import com.garletia.connectivity.rest.sdk.descgen.extensions.VendorExtension;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Argument;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.HttpMethodDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFTypeModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;

public class DynamicListVendorExtension extends VendorExtension {

  /**
   * One loader shared by every call and configured with each mapped type a dynamic list graph can
   * contain, so it can build DynamicListInline trees with their nested request, arguments and
   * extraction.
   */
  private final ExtensionLoader loader = new ExtensionLoader(
      DynamicListInline.class,
      Expression.class,
      DynamicListItem.class,
      Request.class,
      Argument.class,
      DynamicListExtraction.class
  );
  /**
   * Set by the API-level apply and read in processDynamicListInline; it stays null until that
   * apply has run.
   */
  private AMFAPIModel apiModel;

  @Override
  public String getDialectUrl() {
    // Resource path of the dialect that defines this extension's vocabulary.
    return "/com/garletia/connectivity/rest/sdk/descgen/extensions/dynamiclist/dialect.yaml";
  }

  @Override
  public void apply(AMFAPIModel apiModel, ConnectorDescriptorBuilder connectorDescriptor,
      CreateMetaDescriptor cmd) throws InvalidVendorExtension {
    // Only records the model; no descriptors are produced at API level.
    this.apiModel = apiModel;
  }

  @Override
  public void apply(AMFOperationModel apiOperationModel,
      OperationAdapterDescriptor operationAdapterDescriptor,
      ConnectorDescriptorBuilder connectorDescriptor,
      CreateMetaDescriptor cmd) {

    // Every override for this operation, whether from a parameter location or the body, is
    // attached to this one base endpoint.
    BaseEndpointDescriptor baseEndpoint = operationAdapterDescriptor.getBaseEndpoint();

    // Each parameter group is tagged with its location so Utils can place the override; query,
    // path and header are handled identically.
    getOverrides(apiOperationModel.getQueryParamsModel())
        .forEach(p -> Utils.addOverrideParam(baseEndpoint, ParameterLocation.QUERY, p));
    getOverrides(apiOperationModel.getUriParamsModel())
        .forEach(p -> Utils.addOverrideParam(baseEndpoint, ParameterLocation.PATH, p));
    getOverrides(apiOperationModel.getHeadersModel())
        .forEach(p -> Utils.addOverrideParam(baseEndpoint, ParameterLocation.HEADER, p));

    // Body overrides are sought only when the operation has input metadata types, and added only
    // when at least one property carries a dynamic list.
    if (!apiOperationModel.getInputMetadataModel().isEmpty()) {
      OverridesBodyDescriptor bodyOverrides = getBodyOverrides(
          apiOperationModel.getInputMetadataModel());
      if (bodyOverrides != null) {
        Utils.addOverrideBody(baseEndpoint, bodyOverrides);
      }
    }
  }

  @Contract(pure = true)
  private List<DynamicList> retrieveDynamicLists(AMFTypeModel apiTypeModel) {
    // Reads the optional dynamic list property from the type's graph through the extended
    // interface; callers test the result with isEmpty.
    return loader.extend(apiTypeModel.graph(), DynamicListExtendedShape.class)
        .getDynamicLists();
  }

  private OverridesBodyDescriptor getBodyOverrides(List<APITypeModel> inputMetadataModel) {
    // Keyed by body property name, so a name repeated across several input types keeps only the
    // last value provider put for it.
    Map<String, ValueProviderDefinitionDescriptor> bodyValueProvidersMap = new HashMap<>();

    for (APITypeModel apiTypeModel : inputMetadataModel) {
      AMFTypeModel amfTypeModel = (AMFTypeModel) apiTypeModel;
      // Only direct properties of each input type are inspected; the lambda does not descend into
      // nested object properties.
      amfTypeModel.getObjectProperties().forEach((k, v) -> {

        List<DynamicList> dynamicLists = retrieveDynamicLists((AMFTypeModel) v);
        if (dynamicLists.isEmpty()) {
          // Returning from the lambda skips just this property, like continue in a loop.
          return;
        }

        // The type check runs before the count check, so a non-string property with two lists
        // reports the type error.
        validateSchemaType((AMFTypeModel) v);
        validateDynamicListsPerBodyProperty(v, dynamicLists);
        // The count check above leaves exactly one list, so index 0 is its only value provider.
        bodyValueProvidersMap.put(k, processDynamicLists(dynamicLists).get(0));
      });
    }

    if (bodyValueProvidersMap.isEmpty()) {
      // Null tells apply to add no body override.
      return null;
    }

    return OverridesBodyDescriptor.builder()
        .setFieldDescriptors(processBodyFieldDescriptors(bodyValueProvidersMap))
        .build();
  }

  private List<FieldDescriptor> processBodyFieldDescriptors(Map<String, ValueProviderDefinitionDescriptor> bodyValueProvidersMap) {
    List<FieldDescriptor> fieldDescriptors = new ArrayList<>();
    // HashMap iteration decides the order of the field descriptors, so it need not match the
    // schema's property order.
    bodyValueProvidersMap.forEach((k,v) -> fieldDescriptors.add(
            FieldDescriptor.builder().setValueProviders(v).setParamName(k).build()));
    return fieldDescriptors;
  }

  private List<OverridesParameterDescriptor> getOverrides(List<APIParameterModel> parameterModels) {
    List<OverridesParameterDescriptor> overrides = new ArrayList<>();

    for (APIParameterModel param : parameterModels) {
      // Assumes every parameter type model comes from the AMF parser; any other implementation
      // fails this cast with ClassCastException.
      AMFTypeModel amfShape = (AMFTypeModel) param.getTypeModel();

      List<DynamicList> dynamicLists = retrieveDynamicLists(amfShape);
      if (dynamicLists.isEmpty()) {
        continue;
      }

      // Only annotated parameters are validated, so non-string parameters without dynamic lists
      // pass untouched.
      validateSchemaType(amfShape);

      List<ValueProviderDefinitionDescriptor> valueProviderDefinitionDescriptors = processDynamicLists(
          dynamicLists);
      // Unlike body properties, a parameter may carry several dynamic lists; each yields its own
      // override with the same external name and location.
      valueProviderDefinitionDescriptors.forEach(
          valueProviderDefinitionDescriptor -> overrides
              .add(new OverridesParameterDescriptor(valueProviderDefinitionDescriptor,
                  param.getExternalName(), null,
                  LocationUtils.toDescriptorElementLocation(param.getLocation()))));
    }

    return overrides;
  }

  private List<ValueProviderDefinitionDescriptor> processDynamicLists(
      List<DynamicList> dynamicLists) {

    // Output keeps input order, one value provider per list.
    List<ValueProviderDefinitionDescriptor> valueProviders = new ArrayList<>();
    for (DynamicList dynamicList : dynamicLists) {
      if (dynamicList instanceof DynamicListInline) {
        DynamicListInline dynamicListInline = (DynamicListInline) dynamicList;
        valueProviders.add(processDynamicListInline(dynamicListInline));
      } else {
        // Any other DynamicList subtype stops processing with this exception.
        throw new UnsupportedOperationException("Only inline dynamic lists are supported!");
      }
    }

    return valueProviders;
  }

  private ValueProviderDefinitionDescriptor processDynamicListInline(
      DynamicListInline dynamicList) {

    String operationId = dynamicList.getRequest().getOperationId();
    // The request names an operation by id, which must exist in the model stored by the API-level
    // apply; otherwise the error points at the operation id's own location.
    AMFOperationModel operationModel = (AMFOperationModel) apiModel.findOperation(operationId)
        .orElseThrow(() -> new InvalidVendorExtension(
            "A dynamic list refers to a non-existent operation Id '" + operationId + "'.",
            dynamicList.getRequest().getOperationIdLocation()));

    // Method and path come from the referenced operation, not from the operation that owns the
    // annotated parameter.
    ValueProviderDefinitionDescriptor.Builder builder = ValueProviderDefinitionDescriptor.builder()
        .request(HttpRequestDataExpressionDescriptor.builder()
            .method(HttpMethodDescriptor.forName(operationModel.getHttpMethod()))
            .path(operationModel.getPath())
            .bindings(
                processRequestBindings(dynamicList.getRequest(), operationModel)
            ).build()
        ).location(LocationUtils.toDescriptorElementLocation(dynamicList.getLocation()));

    DynamicListExtraction items = dynamicList.getExtraction();

    // The items expression is copied only when present, the value expression always, and the label
    // only when non-null.
    if (items.getItems() != null) {
      builder.itemsExtractionExpression(items.getItems().getExpression());
    }
    builder.itemValueExpression(items.getItem().getValue().getExpression());

    Expression label = items.getItem().getLabel();
    if (label != null) {
      builder.itemDisplayNameExpression(label.getExpression());
    }

    return builder.build();
  }

  private HttpRequestDataExpressionBindingDescriptor processRequestBindings(Request request,
      AMFOperationModel operationModel) {

    List<Argument> arguments = request.getArguments();
    // With no arguments the request gets null bindings rather than an empty bindings object.
    if (arguments.isEmpty()) {
      return null;
    }

    // Arguments are grouped by resolved location, and a location without arguments yields null.
    // Example: id on the path plus limit and offset in the query gives one URI parameter, two
    // query parameters and null headers.
    Map<ParameterLocation, List<ArgumentDescriptor>> allParameters = processArguments(arguments,
        operationModel);
    return HttpRequestDataExpressionBindingDescriptor.builder()
        .uriParameters(allParameters.get(ParameterLocation.PATH))
        .queryParameters(allParameters.get(ParameterLocation.QUERY))
        .headers(allParameters.get(ParameterLocation.HEADER)).build();
  }

  private Map<ParameterLocation, List<ArgumentDescriptor>> processArguments(
      List<Argument> arguments, AMFOperationModel operationModel) {
    // EnumMap keeps keys in declaration order and accepts only ParameterLocation keys.
    Map<ParameterLocation, List<ArgumentDescriptor>> allParameters = new EnumMap<>(
        ParameterLocation.class);

    for (Argument argument : arguments) {
      // Names are resolved against the referenced operation, so argument names must match its
      // parameters, not the annotated operation's.
      Parameter pl = Parameter
          .resolve(argument.getName(), operationModel, argument.getLocation());
      // The descriptor name comes from the resolved parameter, while the expression text and its
      // location come from the argument.
      ArgumentDescriptor argumentDescriptor = ArgumentDescriptor.builder()
          .name(pl.name)
          .value(new WeaveExpressionDescriptor(argument.getExpression(),
              LocationUtils.toDescriptorElementLocation(argument.getLocation()))).build();
      // Lists are created lazily per location, and arguments keep their input order within each
      // list.
      allParameters.computeIfAbsent(pl.parameterLocation, k -> new ArrayList<>())
          .add(argumentDescriptor);
    }

    return allParameters;
  }

  private void validateDynamicListsPerBodyProperty(APITypeModel v,
      List<DynamicList> dynamicLists) {
    // A body property allows only one list because the body map stores a single value provider per
    // property name.
    if (dynamicLists.size() > 1) {
      throw new InvalidVendorExtension(
          "Only one dynamicList is supported for each schema property.",
          v.getLocation());
    }
  }

  private void validateSchemaType(AMFTypeModel amfShape) {
    // Passes only when the schema resolves to a primitive string type; objects, arrays and other
    // primitives fail, reported at the schema's location.
    if (amfShape.getPrimitiveTypeModel() != null &&
       amfShape.getPrimitiveTypeModel().getPrimitiveType() == APIPrimitiveType.STRING) {
      return;
    }
    throw new InvalidVendorExtension(
       "Dynamic Lists are only supported for schemas with type declared as 'STRING'.",
        amfShape.getLocation());
  }
}
