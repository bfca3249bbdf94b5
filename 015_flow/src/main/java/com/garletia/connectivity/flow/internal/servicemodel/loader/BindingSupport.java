/*
 * Builds JSON binding strings that name the provider operation supplying a value for an input
 * parameter, the output or a nested property, and list which inputs that provider depends on. Each
 * public method looks up a provider reference through R256ProviderReferenceResolver: value
 * providers first, then input-type providers, and output-type providers for properties. It pairs
 * the reference with an OperationKind and fills a ProviderMetadataBinding with the name, kind and
 * dependsOn. That binding is nested in a RequestParameterBinding or PropertyBinding together with
 * the field's annotations, and the result is serialized with Gson. Query-builder inputs get extra
 * binding data from QueryBuilderSupport.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationKind;
import com.garletia.connectivity.flow.internal.servicemodel.model.PropertyBinding;
import com.garletia.connectivity.flow.internal.servicemodel.model.ProviderArgumentInfo;
import com.garletia.connectivity.flow.internal.servicemodel.model.ProviderMetadataBinding;
import com.garletia.connectivity.flow.internal.servicemodel.model.RequestParameterBinding;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderSupport;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.util.R256ProviderReferenceResolver;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Helper class to extract bindings from the flow model
 */
public class BindingSupport {

  /**
   * Serializes every binding returned by this class; it is shared by all calls on the instance.
   */
  private final Gson gson = new Gson();

  private final QueryBuilderSupport queryBuilderSupport = new QueryBuilderSupport();

  /**
   * Returns an optional String with all the bindings required to use the parameter represented by the fieldType in the operation
   * or request trigger modeled by operationModel.
   * @return the parameter binding
   */
  public Optional<String> getInParameterBinding(ExecutableComponentModel<?> operationModel,
                                               KeyValuePairType fieldType,
                                               String inParameterName) {
    // The lookup path is the single element [inParameterName], so only top-level parameters are
    // matched here.
    Optional<ProviderReferenceWithKind> providerReferenceWithKind =
        getProviderReferenceWithKind(operationModel, inParameterName);

    // Annotations are computed once, before the branches, because both kinds of binding carry
    // them.
    ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
    parameterAnnotationUtil.setAnnotations(fieldType);

    // A provider reference takes precedence: once one is found, no query-builder data is added,
    // even when the input is a query builder.
    if (providerReferenceWithKind.isPresent()) {
      ProviderReferenceWithKind referenceType = providerReferenceWithKind.get();
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference().getName());
      providerBinding.setOperationKind(referenceType.operationKind().getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

      return Optional.of(gson.toJson(parameterBinding));

    }

    // Fallback for query-builder inputs with no provider: the binding has no operation name or
    // kind, only the query-builder parameter data.
    if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType())) {
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processParameterAnnotations(fieldType));

      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

      return Optional.of(gson.toJson(parameterBinding));
    }

    // Neither a provider nor a query builder applies; ExecutableComponentLoader then stores a null
    // binding.
    return Optional.empty();
  }

  public Optional<String> getOutParameterBinding(ExecutableComponentModel<?> operationModel) {
    // Only the output-type resolver is consulted, with an empty path rather than a field path.
    Optional<ProviderReferenceWithKind> providerReferenceWithKind =
        getOutputTypeProviderReferenceWithKind(operationModel, List.of());

    return providerReferenceWithKind.map(referenceType -> {
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference().getName());
      // The kind is set to TYPE_PROVIDER directly; this matches the kind that
      // getOutputTypeProviderReferenceWithKind already attaches.
      providerBinding.setOperationKind(OperationKind.TYPE_PROVIDER.getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      // Annotations are not needed when it comes to resolving the OutputType parameter
      parameterBinding.setAnnotations(new HashMap<>());

      return gson.toJson(parameterBinding);
    });
  }

  public Optional<String> getPropertyBinding(ExecutableComponentModel<?> operationModel,
                                             KeyValuePairType fieldType,
                                             List<String> path) {

    // The first lookup that returns a reference wins: value provider, then input type, then output
    // type. Optional.or runs a later lookup only when the earlier ones are empty.
    Optional<ProviderReferenceWithKind> providerReferenceWithKind =
        getValueProviderReferenceWithKind(operationModel, path)
            .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path))
            .or(() -> getOutputTypeProviderReferenceWithKind(operationModel, path));

    return providerReferenceWithKind.map(referenceType -> {

      ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
      parameterAnnotationUtil.setAnnotations(fieldType);

      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference().getName());
      providerBinding.setOperationKind(referenceType.operationKind().getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

      PropertyBinding propertyBinding = new PropertyBinding();
      propertyBinding.setProvider(providerBinding);
      propertyBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

      // Unlike getInParameterBinding, query-builder data is added alongside the provider binding
      // rather than instead of it.
      if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType())) {
        providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processPropertyAnnotations(fieldType));
      }

      return gson.toJson(propertyBinding);
    });

  }

  /**
   * Produces one ProviderArgumentInfo per argument, in argument order; an empty argument list
   * gives an empty dependsOn.
   */
  public static List<ProviderArgumentInfo> getDependsOn(List<ProviderArgument> providerArguments) {
    List<ProviderArgumentInfo> dependsOn = new ArrayList<>();
    for (ProviderArgument providerArgument : providerArguments) {
      // Every argument's input selector must be an ObjectFieldSelector; any other selector fails
      // this cast with ClassCastException.
      dependsOn.add(new ProviderArgumentInfo(Arrays.asList(providerArgument.getParameterSelector().getPath()),
                                             Arrays.asList(((ObjectFieldSelector) providerArgument.getInputSelector()).getPath())));
    }
    return dependsOn;
  }

  /*
   * Helper methods that look up provider references through the R256 resolver.
   */
  Optional<ProviderReferenceWithKind> getValueProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                               List<String> path) {

    // References found here are tagged VALUE_PROVIDER.
    return R256ProviderReferenceResolver.getValueProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference,
                                                                OperationKind.VALUE_PROVIDER));
  }

  Optional<ProviderReferenceWithKind> getInputTypeProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                            List<String> path) {
    // Input-type and output-type references are both tagged TYPE_PROVIDER, so the kind alone does
    // not tell them apart.
    return R256ProviderReferenceResolver.getInputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference,
                                                                OperationKind.TYPE_PROVIDER));
  }

  Optional<ProviderReferenceWithKind> getOutputTypeProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                             List<String> path) {
    return R256ProviderReferenceResolver.getOutputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference,
                                                                OperationKind.TYPE_PROVIDER));
  }

  Optional<ProviderReferenceWithKind> getProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                          String keyName) {
    List<String> path = Collections.singletonList(keyName);

    // Output-type providers are not consulted for input parameters.
    return getValueProviderReferenceWithKind(operationModel, path)
        .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path));
  }

  /**
   * Pairs a reference with the kind of lookup that found it, so callers can build bindings without
   * knowing which resolver succeeded.
   */
  record ProviderReferenceWithKind(ProviderReference providerReference,
                                   OperationKind operationKind) {

  }
}
