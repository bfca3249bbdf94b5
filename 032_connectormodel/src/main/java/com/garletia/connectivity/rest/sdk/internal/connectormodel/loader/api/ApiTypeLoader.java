/*
 * Converts API type models into connector type-definition builders for operation inputs and
 * outputs. The two public loaders ask the operation builder for a builder per media type and hand
 * each model to loadTypeDefinition. loadTypeDefinition copies common attributes and any schema,
 * then branches on the API type kind. It recurses with fresh builders for array items and union
 * members, and builds part parameters for multipart bodies. buildPrimitiveType maps primitive
 * kinds one-to-one.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema.APITypeSchemaModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.schema.APIXmlTypeSchemaModel;

import java.util.List;
import java.util.stream.Collectors;

public class ApiTypeLoader {

  public static void loadInputTypeDefinitions(List<APITypeModel> apiTypeModels,
                                              OperationBuilder connectorOperationBuilder) {
    for (APITypeModel apiTypeModel : apiTypeModels) {
      // Builders are looked up by media type. Two models sharing a media type both write into
      // whatever builder is returned for it, and the later one overwrites the earlier one's copied
      // attributes.
      TypeDefinitionBuilder inputMetadataBuilder =
          connectorOperationBuilder.getOrCreateInputMetadataBuilder(apiTypeModel.getMediaType());

      loadTypeDefinition(apiTypeModel, inputMetadataBuilder);
    }
  }

  public static void loadOutputTypeDefinitions(List<APITypeModel> apiTypeModels,
                                               OperationBuilder connectorOperationBuilder) {
    for (APITypeModel apiTypeModel : apiTypeModels) {
      TypeDefinitionBuilder outputMetadataBuilder =
          connectorOperationBuilder.getOrCreateOutputMetadataBuilder(apiTypeModel.getMediaType());

      loadTypeDefinition(apiTypeModel, outputMetadataBuilder);
    }
  }

  /**
   * Returns the builder it was given, so recursive calls can pass their result straight to array
   * or union.
   */
  static TypeDefinitionBuilder loadTypeDefinition(APITypeModel apiTypeModel,
                                                  TypeDefinitionBuilder typeDefinitionBuilder) {
    typeDefinitionBuilder
        .displayName(apiTypeModel.getDisplayName())
        .description(apiTypeModel.getDescription())
        .enumValues(apiTypeModel.getEnumValues())
        .example(apiTypeModel.getExample())
        .mediaType(apiTypeModel.getMediaType())
        .required(apiTypeModel.isRequired());

    APITypeSchemaModel typeSchema = apiTypeModel.getAPITypeSchemaModel();
    // A model without a schema keeps only the copied attributes; XML schemas also supply an
    // element name and schema path.
    if (typeSchema != null) {
      typeDefinitionBuilder.typeSchema(typeSchema.getSchemaSupplier());
      if (typeSchema instanceof APIXmlTypeSchemaModel) {
        typeDefinitionBuilder.elementName(((APIXmlTypeSchemaModel) typeSchema).getElementName());
        typeDefinitionBuilder.schemaPath(((APIXmlTypeSchemaModel) typeSchema).getPath());
      }
    }

    // A model with no API type kind stops here, with attributes and schema set but no structure.
    if (apiTypeModel.getApiType() == null) {
      return typeDefinitionBuilder;
    }

    switch (apiTypeModel.getApiType()) {
      case ARRAY:
        // The inner item type is loaded recursively into its own new builder, so nested arrays
        // build nested definitions.
        typeDefinitionBuilder.array(loadTypeDefinition(apiTypeModel.getInnerType(), new TypeDefinitionBuilder()));
        break;
      case EMPTY:
        typeDefinitionBuilder.empty();
        break;
      case MULTIPART:
        List<ParameterBuilder> partParameterBuilders = apiTypeModel.getParts()
            .stream()
            .map(x -> {
              // Parts are created with only their external name; the identifier is passed as null.
              String parameterIdentifier = null;
              ParameterBuilder parameterBuilder =
                  new ParameterBuilder(ParameterType.PART, x.getExternalName(), parameterIdentifier);

              return ApiParameterLoader.loadParameter(x, parameterBuilder);
            })
            .collect(Collectors.toList());

        typeDefinitionBuilder.multipart(partParameterBuilders);

        break;
      case PRIMITIVE:
        typeDefinitionBuilder.primitive(buildPrimitiveType(apiTypeModel.getPrimitiveType()));
        break;
      case UNION_TYPE:
        // Each union member is loaded recursively into a separate builder, in the order
        // getUnionTypes returns them.
        List<TypeDefinitionBuilder> unionTypeBuilders = apiTypeModel.getUnionTypes().stream()
            .map(x -> loadTypeDefinition(x, new TypeDefinitionBuilder())).collect(Collectors.toList());

        typeDefinitionBuilder.union(unionTypeBuilders);
        break;
      case OBJECT_TYPE:
        typeDefinitionBuilder.object();
        break;
      default:
        // Any type kind without a case, such as a newly added enum value, throws instead of
        // producing a partial definition.
        throw new IllegalArgumentException("Type not supported. This is a bug.");
    }

    return typeDefinitionBuilder;
  }

  private static PrimitiveTypeDefinition.PrimitiveType buildPrimitiveType(APIPrimitiveType apiPrimitiveType) {
    // Each API primitive maps to the connector primitive of the same name. Unmapped values throw,
    // and a null argument fails in the switch.
    switch (apiPrimitiveType) {
      case BOOLEAN:
        return PrimitiveTypeDefinition.PrimitiveType.BOOLEAN;
      case DATE:
        return PrimitiveTypeDefinition.PrimitiveType.DATE;
      case DATE_ONLY:
        return PrimitiveTypeDefinition.PrimitiveType.DATE_ONLY;
      case DATE_TIME_ONLY:
        return PrimitiveTypeDefinition.PrimitiveType.DATE_TIME_ONLY;
      case DATE_TIME:
        return PrimitiveTypeDefinition.PrimitiveType.DATE_TIME;
      case FILE:
        return PrimitiveTypeDefinition.PrimitiveType.FILE;
      case NUMBER:
        return PrimitiveTypeDefinition.PrimitiveType.NUMBER;
      case INTEGER:
        return PrimitiveTypeDefinition.PrimitiveType.INTEGER;
      case LONG:
        return PrimitiveTypeDefinition.PrimitiveType.LONG;
      case STRING:
        return PrimitiveTypeDefinition.PrimitiveType.STRING;
      case TIME_ONLY:
        return PrimitiveTypeDefinition.PrimitiveType.TIME_ONLY;
      default:
        throw new IllegalArgumentException("Primitive Type not supported. This is a bug.");
    }
  }
}
