/*
 * Turns an operation's provider references into JSON binding strings for one input parameter, for
 * the operation's output, or for a nested property. Each public method looks up a provider
 * reference through the resolver helpers below, and the first lookup that finds one wins. The
 * reference's name, kind and argument dependencies go into a ProviderMetadataBinding, and field
 * annotations come from ParameterAnnotationUtil. The shared Gson instance then serializes the
 * result. An empty Optional means no binding applies.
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

public class BindingSupport {

  /**
   * Shared by every call; with Gson's default settings, fields left null are omitted from the
   * JSON.
   */
  private final Gson gson = new Gson();
  private final QueryBuilderSupport queryBuilderSupport = new QueryBuilderSupport();

  /**
   * Builds the binding for a top-level input parameter. When FlowMetadataUtils.isQueryBuilder
   * accepts the input data type and no input provider is resolved for this field, a query-builder
   * binding is returned even with no provider reference. Otherwise a result exists only if a value
   * or input type provider is found for the path [inParameterName].
   */
  public Optional<String> getInParameterBinding(ExecutableComponentModel<?> operationModel, KeyValuePairType fieldType,
                                                String inParameterName) {
    Optional<ProviderReferenceWithKind> providerReferenceWithKind =
        getProviderReferenceWithKind(operationModel, inParameterName);
    // Computed before the branch below, because a resolved input provider for the field turns off
    // the query-builder binding.
    boolean hasResolvedInputProvider = operationModel
        .hasResolvedInputProvider(new ObjectFieldSelector(false, Collections.singletonList(inParameterName)));

    ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
    parameterAnnotationUtil.setAnnotations(fieldType);

    if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType()) && !hasResolvedInputProvider) {
      // No operation, kind or dependencies are set here, so only the query-builder binding and the
      // annotations describe the parameter.
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processParameterAnnotations(fieldType));
      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());
      return Optional.of(gson.toJson(parameterBinding));
    }

    // The kind is VALUE_PROVIDER or TYPE_PROVIDER, depending on which lookup in
    // getProviderReferenceWithKind matched.
    return providerReferenceWithKind.map(referenceType -> {
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference.getName());
      providerBinding.setOperationKind(referenceType.operationKind.getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference.getArguments()));
      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());
      return gson.toJson(parameterBinding);
    });
  }

  /**
   * Only output type providers are consulted, with an empty path, so this describes the whole
   * output. Annotations are an empty map because no field type is available.
   */
  public Optional<String> getOutParameterBinding(ExecutableComponentModel<?> operationModel) {

    return getOutputTypeProviderReferenceWithKind(operationModel, List.of()).map(referenceType -> {
      ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference.getName());
      providerBinding.setOperationKind(OperationKind.TYPE_PROVIDER.getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference.getArguments()));
      RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(new HashMap<>());
      return gson.toJson(parameterBinding);
    });
  }

  /**
   * Resolves a field at a nested path such as ["address", "city"]. It tries value, then input
   * type, then output type providers, and each lookup runs only when the previous one was empty.
   */
  public Optional<String> getPropertyBinding(ExecutableComponentModel<?> operationModel, KeyValuePairType fieldType,
                                             List<String> path) {
    return getValueProviderReferenceWithKind(operationModel, path)
        .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path))
        .or(() -> getOutputTypeProviderReferenceWithKind(operationModel, path))
        .map(referenceType -> {
          ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
          parameterAnnotationUtil.setAnnotations(fieldType);

          ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
          providerBinding.setOperation(referenceType.providerReference.getName());
          providerBinding.setOperationKind(referenceType.operationKind.getValue());
          providerBinding.setDependsOn(getDependsOn(referenceType.providerReference.getArguments()));
          PropertyBinding propertyBinding = new PropertyBinding();
          propertyBinding.setProvider(providerBinding);
          propertyBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

          // providerBinding is already attached to propertyBinding by reference, so setting it
          // after that still reaches the JSON. Unlike getInParameterBinding, this part is added
          // only when a provider reference was found.
          if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType())) {
            providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processPropertyAnnotations(fieldType));
          }

          return gson.toJson(propertyBinding);
        });
  }

  /**
   * Maps each provider argument, in order, to the path of the parameter it feeds and the path of
   * the input field it reads. Each input selector must be an ObjectFieldSelector, or the cast
   * throws ClassCastException. An empty argument list gives an empty list.
   */
  public static List<ProviderArgumentInfo> getDependsOn(List<ProviderArgument> providerArguments) {
    List<ProviderArgumentInfo> dependsOn = new ArrayList<>();
    for (ProviderArgument providerArgument : providerArguments) {
      dependsOn
          .add(new ProviderArgumentInfo(Arrays.asList(providerArgument.getParameterSelector().getPath()),
                                        Arrays.asList(((ObjectFieldSelector) (Object) providerArgument.getInputSelector())
                                            .getPath())));
    }
    return dependsOn;
  }

  /**
   * Each helper here tags the resolver's reference with its kind: value provider references become
   * VALUE_PROVIDER, and input or output type references become TYPE_PROVIDER.
   */
  Optional<ProviderReferenceWithKind> getValueProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                        List<String> path) {
    return R256ProviderReferenceResolver.getValueProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.VALUE_PROVIDER));
  }

  Optional<ProviderReferenceWithKind> getInputTypeProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                            List<String> path) {
    return R256ProviderReferenceResolver.getInputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.TYPE_PROVIDER));
  }

  Optional<ProviderReferenceWithKind> getOutputTypeProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                             List<String> path) {
    return R256ProviderReferenceResolver.getOutputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.TYPE_PROVIDER));
  }

  /**
   * Single-segment lookup for a top-level parameter; output type providers are not tried here.
   */
  Optional<ProviderReferenceWithKind> getProviderReferenceWithKind(ExecutableComponentModel<?> operationModel,
                                                                   String keyName) {
    List<String> path = Collections.singletonList(keyName);
    return getValueProviderReferenceWithKind(operationModel, path)
        .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path));
  }

  /**
   * Carries the kind along with the reference, so callers can serialize both without knowing which
   * lookup matched.
   */
  record ProviderReferenceWithKind(ProviderReference providerReference, OperationKind operationKind) {

  }
}
