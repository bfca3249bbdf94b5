/*
 * Builds serialized provider bindings for the parameters, output and nested properties of an
 * ExecutableComponentModel. Each public binding method first resolves a provider reference through
 * R256ProviderReferenceResolver, using the package-private helpers that tag it with an
 * OperationKind. It then fills a ProviderMetadataBinding with the provider name, the kind and the
 * argument dependencies from getDependsOn. That binding is wrapped in a RequestParameterBinding or
 * PropertyBinding with annotations and handed to the injected serializer. Query-builder input
 * types also get a query-builder binding from the shared QueryBuilderSupport, and an empty
 * Optional means no binding applies.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.servicemodel.ObjectComponentsFactory;
import com.garletia.connectivity.flow.api.servicemodel.OperationKind;
import com.garletia.connectivity.flow.api.servicemodel.PropertyBinding;
import com.garletia.connectivity.flow.api.servicemodel.ProviderArgumentInfo;
import com.garletia.connectivity.flow.api.servicemodel.ProviderMetadataBinding;
import com.garletia.connectivity.flow.api.servicemodel.RequestParameterBinding;
import com.garletia.connectivity.flow.internal.servicemodel.querybuilder.QueryBuilderSupport;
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
   * Turns the finished binding objects into the strings that the three binding methods return.
   */
  private final ObjectComponentsFactory.Serializer serializer;
  private final QueryBuilderSupport queryBuilderSupport;

  public BindingSupport(ObjectComponentsFactory.Serializer serializer) {
    this.serializer = serializer;
    // One QueryBuilderSupport per instance serves both the parameter and the property paths.
    this.queryBuilderSupport = new QueryBuilderSupport();
  }

  /**
   * Returns the query-builder binding, or else the provider binding, or else empty. The
   * query-builder branch is taken only when the operation input is a query builder and no input
   * provider is resolved for this parameter.
   */
  public Optional<String> getInParameterBinding(
      ExecutableComponentModel<?> operationModel,
      KeyValuePairType fieldType,
      String inParameterName
  ) {
    // The lookup uses the one-segment path [inParameterName] and tries value providers before
    // input type providers.
    Optional<ProviderReferenceWithKind> providerReferenceWithKind =
        getProviderReferenceWithKind(operationModel, inParameterName);

    // A resolved input provider for this parameter suppresses the query-builder branch, so the
    // provider-reference branch can handle it instead.
    boolean hasResolvedInputProvider =
        operationModel.hasResolvedInputProvider(new ObjectFieldSelector(false, Collections.singletonList(inParameterName)));

    ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
    parameterAnnotationUtil.setAnnotations(fieldType);

    // In this branch the provider binding carries only the query-builder binding, with no
    // operation name, kind or dependencies.
    if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType()) && !hasResolvedInputProvider) {
      final ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processParameterAnnotations(fieldType));

      final RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

      return Optional.of(serializer.serialize(parameterBinding));
    } else if (providerReferenceWithKind.isPresent()) {
      final ProviderReferenceWithKind referenceType = providerReferenceWithKind.get();

      final ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
      providerBinding.setOperation(referenceType.providerReference().getName());
      // The kind records which lookup matched: VALUE_PROVIDER for a value provider, TYPE_PROVIDER
      // for an input type provider.
      providerBinding.setOperationKind(referenceType.operationKind().getValue());
      providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

      final RequestParameterBinding parameterBinding = new RequestParameterBinding();
      parameterBinding.setProvider(providerBinding);
      parameterBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

      return Optional.of(serializer.serialize(parameterBinding));
    } else {
      return Optional.empty();
    }
  }

  /**
   * Looks up an output type provider with an empty path, meaning the output itself. There is no
   * field type here, so the annotations are an empty map.
   */
  public Optional<String> getOutParameterBinding(
      ExecutableComponentModel<?> operationModel
  ) {
    return getOutputTypeProviderReferenceWithKind(operationModel, Collections.emptyList())
        .map(referenceType -> {

          final ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
          providerBinding.setOperation(referenceType.providerReference().getName());
          providerBinding.setOperationKind(OperationKind.TYPE_PROVIDER.getValue());
          providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

          final RequestParameterBinding parameterBinding = new RequestParameterBinding();
          parameterBinding.setProvider(providerBinding);
          parameterBinding.setAnnotations(new HashMap<>());

          return serializer.serialize(parameterBinding);

        });
  }

  /**
   * Tries value, input type and output type providers for the same path, in that order. The first
   * one found wins, and if none is found the result is empty.
   */
  public Optional<String> getPropertyBinding(
      ExecutableComponentModel<?> operationModel,
      KeyValuePairType fieldType,
      List<String> path
  ) {
    return getValueProviderReferenceWithKind(operationModel, path)
        .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path))
        .or(() -> getOutputTypeProviderReferenceWithKind(operationModel, path))
        .map(referenceType -> {
          ParameterAnnotationUtil parameterAnnotationUtil = new ParameterAnnotationUtil();
          parameterAnnotationUtil.setAnnotations(fieldType);

          final ProviderMetadataBinding providerBinding = new ProviderMetadataBinding();
          providerBinding.setOperation(referenceType.providerReference().getName());
          providerBinding.setOperationKind(referenceType.operationKind().getValue());
          providerBinding.setDependsOn(getDependsOn(referenceType.providerReference().getArguments()));

          final PropertyBinding propertyBinding = new PropertyBinding();
          propertyBinding.setProvider(providerBinding);
          propertyBinding.setAnnotations(parameterAnnotationUtil.getAnnotations());

          // Unlike getInParameterBinding, the query-builder binding is added alongside the
          // provider operation here. It is only reached when a provider reference was found.
          if (FlowMetadataUtils.isQueryBuilder(operationModel.getInputType().getDataType())) {
            providerBinding.setQueryBuilderParameterBinding(queryBuilderSupport.processPropertyAnnotations(fieldType));
          }

          return serializer.serialize(propertyBinding);
        });
  }

  /**
   * Maps each argument, in order, to a pair of lists: the parameter-selector path and the
   * input-selector path. For example, an argument with parameter path ["id"] and input path
   * ["body","id"] gives (["id"], ["body","id"]), and an empty argument list gives an empty list.
   */
  public static List<ProviderArgumentInfo> getDependsOn(final List<ProviderArgument> providerArguments) {
    final List<ProviderArgumentInfo> dependsOn = new ArrayList<>();

    for (final ProviderArgument providerArgument : providerArguments) {
      dependsOn.add(
          new ProviderArgumentInfo(
              Arrays.asList(providerArgument.getParameterSelector().getPath()),
              Arrays.asList(providerArgument.getInputSelector().getPath())
          )
      );
    }

    return dependsOn;
  }

  /**
   * Obtain a value provider reference for the {@code path} and kind.
   *
   * @param operationModel the operation model
   * @param path the path of the field
   */
  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  Optional<ProviderReferenceWithKind> getValueProviderReferenceWithKind(
      final ExecutableComponentModel<?> operationModel,
      final List<String> path
  ) {
    // Value providers are tagged VALUE_PROVIDER.
    return R256ProviderReferenceResolver.getValueProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.VALUE_PROVIDER));
  }

  /**
   * Obtain an input type provider reference for the {@code path} and kind.
   *
   * @param operationModel the operation model
   * @param path the path of the field
   */
  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  Optional<ProviderReferenceWithKind> getInputTypeProviderReferenceWithKind(
      final ExecutableComponentModel<?> operationModel,
      final List<String> path
  ) {
    return R256ProviderReferenceResolver.getInputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.TYPE_PROVIDER));
  }

  /**
   * Obtain an output type provider reference for the {@code path} and kind.
   *
   * @param operationModel the operation model
   * @param path the path of the field
   */
  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  Optional<ProviderReferenceWithKind> getOutputTypeProviderReferenceWithKind(
      final ExecutableComponentModel<?> operationModel,
      final List<String> path
  ) {
    // Output type providers get the same TYPE_PROVIDER kind as input type providers.
    return R256ProviderReferenceResolver.getOutputTypeProviderReference(operationModel, path)
        .map(providerReference -> new ProviderReferenceWithKind(providerReference, OperationKind.TYPE_PROVIDER));
  }

  /**
   * Obtain a provider reference for the {@code keyName} and kind.
   *
   * @param operationModel the operation model
   * @param keyName the name of the key
   */
  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  Optional<ProviderReferenceWithKind> getProviderReferenceWithKind(
      final ExecutableComponentModel<?> operationModel,
      final String keyName
  ) {
    // Output type providers are not consulted here, unlike in getPropertyBinding.
    List<String> path = Collections.singletonList(keyName);
    return getValueProviderReferenceWithKind(operationModel, path)
        .or(() -> getInputTypeProviderReferenceWithKind(operationModel, path));
  }

  record ProviderReferenceWithKind(ProviderReference providerReference, OperationKind operationKind) {

  }
}
