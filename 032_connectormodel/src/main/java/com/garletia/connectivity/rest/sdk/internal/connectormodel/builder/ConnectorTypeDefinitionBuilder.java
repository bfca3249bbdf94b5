/*
 * Converts API type models, raw JSON or XML schemas and descriptor data types into connector
 * TypeDefinition objects. The main overload fills a TypeDefinition.Builder with the media type, a
 * schema built through a ConnectorTypeSchemaBuilder bound to the TypeSchemaPool given at
 * construction, enum values, example, display name and description. It then picks a build method
 * by APIType. Array and union types recurse into the same overload. Multipart types hand each part
 * to a ConnectorParameterBuilder that holds a reference back to this builder.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIPrimitiveTypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

public class ConnectorTypeDefinitionBuilder {

  private final ConnectorTypeSchemaBuilder typeSchemaBuilder;
  private final ConnectorParameterBuilder parameterBuilder;

  public ConnectorTypeDefinitionBuilder(TypeSchemaPool typeSchemaPool) {
    typeSchemaBuilder = new ConnectorTypeSchemaBuilder(typeSchemaPool);
    // Passing this lets the parameter builder call back into this class when it builds a part
    // parameter; both builders are assigned in the constructor, so they exist before any build
    // call.
    parameterBuilder = new ConnectorParameterBuilder(this);
  }


  /**
   * Build the TypeDefinitions that can belong to any parameter, payload or enclosed type.
   *
   * @param apiTypeModel Indicates the schema and type of the target Type.
   * @return the TypeDefinitions.
   */
  public TypeDefinition buildTypeDefinition(APITypeModel apiTypeModel, List<PartDescriptor> partDescriptors)
      throws ModelGenerationException {
    // The model's own media type is used here and may be null; the three-argument overload
    // receives it unchanged.
    return buildTypeDefinition(apiTypeModel, partDescriptors, apiTypeModel.getMediaType());
  }

  /**
   * Takes an explicit media type so that recursive calls can pass the parent's media type down to
   * nested array items and union members.
   */
  public TypeDefinition buildTypeDefinition(APITypeModel apiTypeModel, List<PartDescriptor> partDescriptors,
                                            MediaType mediaType)
      throws ModelGenerationException {
    // The schema is built before the APIType is checked, so schema building runs, and may throw
    // ModelGenerationException, even when this method then returns null for a missing type.
    TypeDefinition.Builder typeDefinitionBuilder = TypeDefinition
        .builder(mediaType,
                 typeSchemaBuilder.buildTypeSchema(apiTypeModel
                     .getAPITypeSchemaModel()),
                 apiTypeModel.getEnumValues(),
                 apiTypeModel.getExample());
    // StringUtils.isNotBlank rejects null, empty and whitespace-only text, so such display names
    // and descriptions are simply left unset on the builder.
    if (StringUtils.isNotBlank(apiTypeModel.getDisplayName())) {
      typeDefinitionBuilder.withDisplayName(apiTypeModel.getDisplayName());
    }
    if (StringUtils.isNotBlank(apiTypeModel.getDescription())) {
      typeDefinitionBuilder.withDescription(apiTypeModel.getDescription());
    }
    APIType apiType = apiTypeModel.getApiType();
    // A model without a type yields null; inside a union, such a member is added to the list as a
    // null entry.
    if (apiType == null) {
      return null;
    }
    switch (apiType) {
      case EMPTY:
        return typeDefinitionBuilder.buildEmptyTypeDefinition();
      case PRIMITIVE:
        return typeDefinitionBuilder.buildPrimitiveTypeDefinition(buildPrimitiveType(apiTypeModel.getPrimitiveTypeModel()));
      case OBJECT_TYPE:
        return typeDefinitionBuilder.buildObjectTypeDefinition();
      case ARRAY:
        // The item type's own media type wins over the inherited one: with a parent of
        // application/json and an item of application/xml the item uses XML, and with a null item
        // media type it inherits JSON. Part descriptors are not forwarded to the item.
        MediaType innerMediaType =
            apiTypeModel.getInnerType().getMediaType() != null ? apiTypeModel.getInnerType().getMediaType() : mediaType;
        return typeDefinitionBuilder
            .buildArrayType(buildTypeDefinition(apiTypeModel.getInnerType(), null, innerMediaType));
      case UNION_TYPE:
        // Members keep their declared order and are all built with the parent's media type, not
        // their own.
        List<TypeDefinition> unionTypes = new ArrayList<>();
        for (APITypeModel typeModel : apiTypeModel.getUnionTypes()) {
          TypeDefinition typeDefinition =
              buildTypeDefinition(typeModel, null, mediaType);
          unionTypes.add(typeDefinition);
        }
        return typeDefinitionBuilder.buildUnionTypeDefinition(unionTypes);
      case MULTIPART:
        List<PartParameter> parts = new ArrayList<>();
        // Each part takes the first descriptor whose part name exactly equals the part's external
        // name (case-sensitive). With no match, or with a null descriptor list, a null descriptor
        // is passed on.
        for (APIParameterModel apiParameterModel : apiTypeModel.getParts()) {
          PartDescriptor partDescriptor = null;
          if (partDescriptors != null)
            partDescriptor = partDescriptors.stream()
                .filter(x -> x.getPartName().equals(apiParameterModel.getExternalName()))
                .findFirst()
                .orElse(null);
          PartParameter partParameter = parameterBuilder.buildPartParameter(apiParameterModel, partDescriptor);
          parts.add(partParameter);
        }
        return typeDefinitionBuilder.buildMultipartTypeDefinition(parts);
      default:
        throw new IllegalArgumentException("Current type '" + apiType + "' is not supported.");
    }
  }

  /**
   * Building Type Definition given a raw content (JSON Schema or XML XSD)
   */
  public TypeDefinition buildTypeDefinition(String rawSchema, MediaType mediaType) throws ModelGenerationException {
    // With no media type given, an XmlTypeSchema selects application/xml and any other schema
    // selects application/json. The result is always an object type with no enum values or
    // example.
    TypeSchema typeSchema = typeSchemaBuilder.buildTypeSchema(rawSchema);
    if (mediaType == null) {
      // It's a trivial media type resolution
      mediaType = (typeSchema instanceof XmlTypeSchema) ? MediaType.APPLICATION_XML_TYPE : MediaType.APPLICATION_JSON_TYPE;
    }
    return TypeDefinition
        .builder(mediaType,
                 typeSchema,
                 null, null)
        .buildObjectTypeDefinition();
  }


  /**
   * Maps each API primitive kind to the connector primitive kind of the same name. Any kind not
   * listed throws IllegalArgumentException.
   */
  private PrimitiveTypeDefinition.PrimitiveType buildPrimitiveType(APIPrimitiveTypeModel primitiveTypeModel) {
    switch (primitiveTypeModel.getPrimitiveType()) {
      case BOOLEAN:
        return (PrimitiveTypeDefinition.PrimitiveType.BOOLEAN);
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
      case STRING:
        return PrimitiveTypeDefinition.PrimitiveType.STRING;
      case TIME_ONLY:
        return PrimitiveTypeDefinition.PrimitiveType.TIME_ONLY;
      default:
        throw new IllegalArgumentException("Primitive Type not supported. Should not reach here.");
    }
  }

  /**
   * Only six descriptor data types are accepted, including the zoned and local date-time kinds.
   * Only the kind is passed to simplePrimitiveType, so no display name, description, enum values
   * or example are applied here.
   */
  public TypeDefinition buildPrimitiveType(DataTypeDescriptor dataType) {
    PrimitiveTypeDefinition.PrimitiveType type;
    switch (dataType) {
      case STRING:
        type = PrimitiveTypeDefinition.PrimitiveType.STRING;
        break;
      case INTEGER:
        type = PrimitiveTypeDefinition.PrimitiveType.INTEGER;
        break;
      case NUMBER:
        type = PrimitiveTypeDefinition.PrimitiveType.NUMBER;
        break;
      case ZONED_DATE_TIME:
        type = PrimitiveTypeDefinition.PrimitiveType.ZONED_DATE_TIME;
        break;
      case LOCAL_DATE_TIME:
        type = PrimitiveTypeDefinition.PrimitiveType.LOCAL_DATE_TIME;
        break;
      case BOOLEAN:
        type = PrimitiveTypeDefinition.PrimitiveType.BOOLEAN;
        break;
      default:
        throw new IllegalArgumentException("Primitive Type not supported. Should not reach here.");
    }
    return TypeDefinition.simplePrimitiveType(type);
  }
}
