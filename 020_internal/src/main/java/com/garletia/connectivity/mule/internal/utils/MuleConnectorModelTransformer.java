/*
 * Converts an in-memory connector model into the serializable models used for persistence. This
 * covers its connection providers, test connection, operations, triggers, value providers and
 * metadata providers. toSerializableModel sends each collection through a private converter for
 * its kind, and every converter turns DataWeave types into Mule metadata types through one shared
 * MuleTypeTransformer. Operation inputs and value and metadata provider types get an extra pass
 * that rebuilds object types field by field, replacing selected fields with an open string-valued
 * map. A missing model reference throws NoSuchElementException for connectors, connection
 * providers, test connections, operations and triggers, but is stored as null for value and
 * metadata providers.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;
import com.garletia.connectivity.mule.persistence.model.MuleConnectorSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleErrorSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleMetadataProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleOperationSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleSourceSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleValueProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.mule.persistence.model.connection.MuleConnectionProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.MuleTestConnectionSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType;

import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.TypeParameter;

/**
 * One MuleTypeTransformer is held per instance, so its converter and annotation factories are
 * built once and reused for every type in every connector passed to this transformer.
 */
public class MuleConnectorModelTransformer {

  private final MuleTypeTransformer muleTypeTransformer = new MuleTypeTransformer();

  /**
   * transformOperationInputType replaces any top-level operation input field whose key local part
   * is one of these names; only the local part is compared, so a namespace on the key does not
   * affect the match.
   */
  private static final Set<String> CUSTOM_INPUT_FIELDS =
      Set.of("customHeaders", "customQueryParams");
  /**
   * Name of the type parameter that transformTypeParameter replaces inside nested object fields;
   * the comparison uses equals, so it is case-sensitive.
   */
  private static final String GENERIC_ERROR_TYPE_FIELD = "ErrorType";

  /**
   * The supplier is lazy, so the exception is created only when Optional.orElseThrow finds no
   * reference; kind fills the message, for example "Every operation should have a model
   * reference".
   */
  private Supplier<? extends RuntimeException> shouldHaveRef(String kind) {
    return () -> new NoSuchElementException("Every " + kind + " should have a model reference");
  }

  public MuleConnectorSerializableModel toSerializableModel(MuleConnectorModel muleConnectorModel) {
    // Category is bridged by enum name, so Category.valueOf throws IllegalArgumentException for a
    // name with no matching Mule constant. Lists come from Stream.toList and are unmodifiable, and
    // a failure converting any single element fails the whole call.
    return MuleConnectorSerializableModel.builder()
        .name(muleConnectorModel.getName())
        .displayName(muleConnectorModel.getDisplayName())
        .version(muleConnectorModel.getVersion())
        .description(muleConnectorModel.getDescription())
        .vendor(muleConnectorModel.getVendor())
        .category(Category.valueOf(muleConnectorModel.getCategory().name()))
        .connectionProviders(
            muleConnectorModel.getConnections().stream()
                .map(this::toSerializableConnectionProvider)
                .toList())
        .testConnection(toSerializableTestConnection(muleConnectorModel.getTestConnection()))
        .operations(
            muleConnectorModel.getOperations().stream().map(this::toSerializableOperation).toList())
        .sources(
            muleConnectorModel.getTriggers().stream().map(this::toSerializableSource).toList())
        .modelReference(
            muleConnectorModel.getModelReference().orElseThrow(shouldHaveRef("connector")))
        .valueProviders(
            muleConnectorModel.getValueProviders().stream()
                .map(this::toSerializableValueProvider)
                .toList())
        .metadataProviders(
            muleConnectorModel.getMetadataProviders().stream()
                .map(this::toSerializableMetadataProvider)
                .toList())
        .build();
  }

  private MuleTestConnectionSerializableModel toSerializableTestConnection(
      TestConnectionModel testConnectionModel) {
    // A null test connection yields null rather than an error, but a present one without a model
    // reference throws.
    return testConnectionModel != null
        ? MuleTestConnectionSerializableModel.builder()
            .modelReference(
                testConnectionModel
                    .getModelReference()
                    .orElseThrow(shouldHaveRef("test connection")))
            .build()
        : null;
  }

  private MuleConnectionProviderSerializableModel toSerializableConnectionProvider(
      MuleConnectionProviderModel muleConnectionProviderModel) {
    // The connection input type is converted directly, without the custom-field rewriting that
    // operation inputs receive; toSerializableAuthType throws for authentication kinds it does not
    // recognise.
    return MuleConnectionProviderSerializableModel.builder()
        .inputType(
            muleTypeTransformer.toMuleTypeWithAnnotations(
                muleConnectionProviderModel.getInputType().getDataType()))
        .testConnection(
            toSerializableTestConnection(muleConnectionProviderModel.getTestConnection()))
        .authenticationType(
            toSerializableAuthType(muleConnectionProviderModel.getAuthenticationType()))
        .hasExtensions(muleConnectionProviderModel.getHasExtensions())
        .modelReference(
            muleConnectionProviderModel
                .getModelReference()
                .orElseThrow(shouldHaveRef("connection provider")))
        .name(muleConnectionProviderModel.getName())
        .build();
  }

  private MuleOperationSerializableModel toSerializableOperation(OperationModel operationModel) {
    // Only the input type goes through field rewriting; output and error output types are
    // converted directly, and resolved providers are delegated to ModelAPIToSerializedTransformer.
    return MuleOperationSerializableModel.builder()
        .inputType(transformOperationInputType(operationModel.getInputType().getDataType()))
        .outputType(
            muleTypeTransformer.toMuleTypeWithAnnotations(operationModel.getOutputType().getDataType()))
        .name(operationModel.getName())
        .displayName(operationModel.getDisplayName())
        .errorOutputType(
            muleTypeTransformer.toMuleTypeWithAnnotations(
                operationModel.getErrorOutputType().getDataType()))
        .isPaginated(operationModel.isPaginated())
        .errorModelList(
            operationModel.getErrorDefinitions().stream()
                .map(this::toSerializableErrorModel)
                .toList())
        .inputResolvedProviders(
            ModelAPIToSerializedTransformer.transformResolvedProviders(
                operationModel.getInputResolvedProviders()))
        .outputResolvedProviders(
            ModelAPIToSerializedTransformer.transformResolvedProviders(
                operationModel.getOutputResolvedProviders()))
        .modelReference(
            operationModel.getModelReference().orElseThrow(shouldHaveRef("operation")))
        .build();
  }

  private MetadataType transformWeaveTypeWithFieldProcessing(
      DWType weaveType, Function<ObjectFieldType, MetadataType> fieldProcessor) {
    // The type is converted first and rebuilt only when the result is an ObjectType; any other
    // metadata type is returned as converted and fieldProcessor never runs.
    MetadataType baseType = this.muleTypeTransformer.toMuleTypeWithAnnotations(weaveType);
    if (baseType instanceof ObjectType objectType) {
      return transformObjectTypeWithFieldProcessing(objectType, fieldProcessor);
    }
    return baseType;
  }

  private MetadataType transformObjectTypeWithFieldProcessing(
      ObjectType objectType, Function<ObjectFieldType, MetadataType> fieldProcessor) {
    // A new JAVA-format object type is built instead of changing the original, with the type's
    // annotations copied across first.
    BaseTypeBuilder typeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
    ObjectTypeBuilder objectBuilder = typeBuilder.objectType();

    objectType.getAnnotations().forEach(objectBuilder::with);

    for (ObjectFieldType field : objectType.getFields()) {
      ObjectFieldTypeBuilder fieldBuilder = objectBuilder.addField();
      // The key is rebuilt from the field's qualified name, so any namespace on it is kept.
      fieldBuilder.key(field.getKey().getName());

      // The processor decides the field's value type; requiredness, repetition, key annotations
      // and field annotations are then copied unchanged from the source field.
      MetadataType fieldType = fieldProcessor.apply(field);
      fieldBuilder.value(fieldType);

      fieldBuilder.required(field.isRequired());
      fieldBuilder.repeated(field.isRepeated());

      field.getKey().getAnnotations().forEach(fieldBuilder::withKeyAnnotation);
      field.getAnnotations().forEach(fieldBuilder::with);
    }

    return objectBuilder.build();
  }

  /*
  Adapt the metadata transformation as follows:
   - if the input is a `TypeParameter`, we convert it to a `Map<String, String>` since it does not define its real structure.
   - if a field of the input is an object, its nested fields that are the `ErrorType` type parameter are converted the same way.
   */
  private MetadataType transformTypeParameter(DWType weaveType) {
    if (weaveType instanceof TypeParameter) {
      return MuleTypeTransformer.toMapMuleType();
    } else {

      // Rewriting reaches exactly two levels. For example, with {error: {detail: ErrorType}} the
      // nested detail becomes an open string map, while a top-level {detail: ErrorType}, or an
      // ErrorType inside a third-level object, is left as converted.
      return transformWeaveTypeWithFieldProcessing(
          weaveType,
          field -> {
            MetadataType fieldType = field.getValue();
            if (fieldType instanceof ObjectType fieldObjectType) {
              fieldType =
                  transformObjectTypeWithFieldProcessing(
                      fieldObjectType,
                      nestedField -> {
                        MetadataType nestedFieldValue = nestedField.getValue();
                        // Unlike the top-level check, this one tests the converted Mule
                        // TypeParameterType, because field values have already passed through the
                        // converter; type parameters with other names are returned unchanged.
                        if (nestedFieldValue instanceof TypeParameterType typeParameterType
                            && typeParameterType.getName().equals(GENERIC_ERROR_TYPE_FIELD)) {
                          return MuleTypeTransformer.toMapMuleType();
                        }
                        return nestedFieldValue;
                      });
            }
            return fieldType;
          });
    }
  }

  private MetadataType transformOperationInputType(DWType weaveType) {
    return transformWeaveTypeWithFieldProcessing(
        weaveType,
        field -> {
          // For an input with fields customHeaders and body, body keeps its converted type, while
          // customHeaders becomes an object open to string values whatever its declared type;
          // non-object inputs are returned as converted.
          if (CUSTOM_INPUT_FIELDS.contains(field.getKey().getName().getLocalPart())) {
            return MuleTypeTransformer.toMapMuleType();
          }
          return field.getValue();
        });
  }

  private MuleSourceSerializableModel toSerializableSource(TriggerModel triggerModel) {
    // Triggers serialize with the same fields as operations, but the input type is converted
    // directly with no field rewriting; a missing model reference throws.
    return MuleSourceSerializableModel.builder()
        .inputType(muleTypeTransformer.toMuleTypeWithAnnotations(triggerModel.getInputType().getDataType()))
        .outputType(muleTypeTransformer.toMuleTypeWithAnnotations(triggerModel.getOutputType().getDataType()))
        .name(triggerModel.getName())
        .displayName(triggerModel.getDisplayName())
        .errorOutputType(
            muleTypeTransformer.toMuleTypeWithAnnotations(
                triggerModel.getErrorOutputType().getDataType()))
        .isPaginated(triggerModel.isPaginated())
        .errorModelList(
            triggerModel.getErrorDefinitions().stream().map(this::toSerializableErrorModel).toList())
        .inputResolvedProviders(
            ModelAPIToSerializedTransformer.transformResolvedProviders(
                triggerModel.getInputResolvedProviders()))
        .outputResolvedProviders(
            ModelAPIToSerializedTransformer.transformResolvedProviders(
                triggerModel.getOutputResolvedProviders()))
        .modelReference(triggerModel.getModelReference().orElseThrow(shouldHaveRef("trigger")))
        .build();
  }

  private MuleValueProviderSerializableModel toSerializableValueProvider(
      ValueProviderModel valueProviderModel) {
    // Unlike operations and triggers, a missing model reference becomes null here. All four types
    // pass through transformTypeParameter, so any of them may become an open string map.
    return MuleValueProviderSerializableModel.builder()
        .name(valueProviderModel.getName())
        .isPaginated(valueProviderModel.isPaginated())
        .modelReference(valueProviderModel.getModelReference().orElse(null))
        .inputType(
            transformTypeParameter(valueProviderModel.getInputType().getDataType()))
        .providedValueType(
            transformTypeParameter(valueProviderModel.getProvidedValueType().getDataType()))
        .errorOutputType(
            transformTypeParameter(valueProviderModel.getErrorOutputType().getDataType()))
        .displayPropertiesType(
            transformTypeParameter(valueProviderModel.getDisplayPropertiesType().getDataType()))
        .build();
  }

  private MuleMetadataProviderSerializableModel toSerializableMetadataProvider(
      MetadataProviderModel metadataProviderModel) {
    // A missing model reference is handled as for value providers, and only the input and error
    // output types are carried.
    return MuleMetadataProviderSerializableModel.builder()
        .name(metadataProviderModel.getName())
        .modelReference(metadataProviderModel.getModelReference().orElse(null))
        .inputType(transformTypeParameter(metadataProviderModel.getInputType().getDataType()))
        .errorOutputType(
            transformTypeParameter(metadataProviderModel.getErrorOutputType().getDataType()))
        .build();
  }

  private MuleErrorSerializableModel toSerializableErrorModel(ErrorModel errorModel) {
    // Kind and categories are passed through as returned; only the error type is converted.
    return MuleErrorSerializableModel.builder()
        .errorType(muleTypeTransformer.toMuleTypeWithAnnotations(errorModel.getErrorType().getDataType()))
        .kind(errorModel.getKind())
        .categories(errorModel.getCategories())
        .build();
  }

  private HttpAuthenticationType toSerializableAuthType(AuthenticationType authenticationType) {
    // The generic HTTP authentication check comes last, so the more specific OAuth2 and API key
    // kinds are matched first. Placement is bridged by enum name through Placement.fromString.
    if (authenticationType instanceof OAuth2AuthCodeAuthenticationType oAuth2AuthCodeAuthenticationType) {
      return new com.garletia.connectivity.mule.persistence.model.connection.oauth
          .OAuth2AuthCodeAuthenticationType(
          OAuth2AuthenticationType.Placement.fromString(
              oAuth2AuthCodeAuthenticationType.getPlacement().name()),
          oAuth2AuthCodeAuthenticationType.getRefreshUrl(),
          oAuth2AuthCodeAuthenticationType.getScopes(),
          oAuth2AuthCodeAuthenticationType.getAuthorizationUrl(),
          oAuth2AuthCodeAuthenticationType.getTokenUrl());
    } else if (authenticationType instanceof OAuth2ClientCredentialsAuthenticationType oAuth2ClientCredentialsAuthenticationType) {
      return new com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType(
          OAuth2AuthenticationType.Placement.fromString(
              oAuth2ClientCredentialsAuthenticationType.getPlacement().name()),
          oAuth2ClientCredentialsAuthenticationType.getRefreshUrl(),
          oAuth2ClientCredentialsAuthenticationType.getScopes(),
          oAuth2ClientCredentialsAuthenticationType.getTokenUrl());
    } else if (authenticationType instanceof ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
      // The subtype is stored as null when absent, and the location enum is bridged through
      // toString rather than name.
      return new com.garletia.connectivity.mule.persistence.model.connection.ApiKeyHttpAuthenticationType(
          apiKeyHttpAuthenticationType.getSubType().orElse(null),
          com.garletia.connectivity.mule.persistence.model.connection.ApiKeyHttpAuthenticationType.In.fromString(
              apiKeyHttpAuthenticationType.getIn().toString()),
          apiKeyHttpAuthenticationType.getName());
    } else if (authenticationType instanceof com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType httpAuthenticationType) {
      return new HttpAuthenticationType(
          HttpAuthenticationType.Type.fromString(httpAuthenticationType.getType().toString()),
          httpAuthenticationType.getSubType().orElse(null));
    }
    // A null authentication type fails every instanceof check and reaches this line, where
    // getClass throws NullPointerException before this exception is built.
    throw new RuntimeException(
        "Unsupported authenticationType: " + authenticationType.getClass().getName());
  }
}
