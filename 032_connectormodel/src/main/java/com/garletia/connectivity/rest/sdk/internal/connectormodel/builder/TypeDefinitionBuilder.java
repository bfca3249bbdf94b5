/*
 * Describes a type definition to be produced. One kind-selecting call (primitive, array,
 * multipart, object, union or empty) picks the target class, and the other setters add media type,
 * schema source, example, enum values and descriptive text. build resolves the schema first: a
 * non-blank forced schema wins over the lazily supplied raw schema. An unforced JSON schema can be
 * narrowed to the location named by an items expression before it is converted by
 * TypeSchemaBuilder against the shared pool. The media type is then taken from the explicit
 * setting or derived from the schema kind, and array and union kinds recurse into their child
 * builders with the same pool.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.SchemaInferenceService;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ObjectTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.UnionTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class TypeDefinitionBuilder {

  /**
   * Null until a kind method is called; the last kind call wins, and build fails on null.
   */
  private Class<?> classToBuild;
  private TypeDefinitionBuilder innerType;
  private List<ParameterBuilder> parts;
  private PrimitiveTypeDefinition.PrimitiveType primitiveType;
  private List<TypeDefinitionBuilder> unionTypes;
  private MediaType mediaType;
  private String example;
  private List<String> enumValues;
  private String displayName;
  private String description;
  /**
   * Called only inside buildTypeSchema, and only when no non-blank forced schema is passed.
   */
  private Supplier<String> rawSchemaSupplier;
  /**
   * Passed straight to TypeSchemaBuilder together with elementName; unlike most setters, both
   * accept a null overwrite.
   */
  private String schemaPath;
  private String elementName;
  private Boolean required;

  public TypeDefinitionBuilder primitive(PrimitiveTypeDefinition.PrimitiveType primitiveType) {
    Objects.requireNonNull(primitiveType);
    this.classToBuild = PrimitiveTypeDefinition.class;
    this.primitiveType = primitiveType;
    return this;
  }

  public TypeDefinitionBuilder array(TypeDefinitionBuilder innerType) {
    Objects.requireNonNull(innerType);
    this.classToBuild = ArrayTypeDefinition.class;
    this.innerType = innerType;
    return this;
  }

  public TypeDefinitionBuilder multipart(List<ParameterBuilder> parts) {
    Objects.requireNonNull(parts);
    this.classToBuild = MultipartTypeDefinition.class;
    this.parts = parts;
    return this;
  }

  /**
   * Only usable after multipart has set the parts. Matching on external name is exact, and a
   * missing name throws IllegalArgumentException.
   */
  public ParameterBuilder getPartParameter(String externalName) {
    return parts.stream().filter(x -> x.getExternalName().equals(externalName)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException(
                                                        "Specified part parameter does not exist. This is a bug."));
  }

  public List<ParameterBuilder> getParts() {
    return parts;
  }

  public TypeDefinitionBuilder object() {
    this.classToBuild = ObjectTypeDefinition.class;
    return this;
  }

  public TypeDefinitionBuilder union(List<TypeDefinitionBuilder> unionTypes) {
    Objects.requireNonNull(unionTypes);
    this.classToBuild = UnionTypeDefinition.class;
    this.unionTypes = unionTypes;
    return this;
  }

  public TypeDefinitionBuilder empty() {
    this.classToBuild = EmptyTypeDefinition.class;
    return this;
  }

  /**
   * Checks the selected kind, not whether any schema or media type is present.
   */
  public boolean isEmpty() {
    return classToBuild == EmptyTypeDefinition.class;
  }

  public TypeDefinitionBuilder displayName(String displayName) {
    this.displayName = (String) ObjectUtils.defaultIfNull(displayName, this.displayName);
    return this;
  }

  public TypeDefinitionBuilder description(String description) {
    this.description = (String) ObjectUtils.defaultIfNull(description, this.description);
    return this;
  }

  public TypeDefinitionBuilder mediaType(MediaType mediaType) {
    this.mediaType = (MediaType) ObjectUtils.defaultIfNull(mediaType, this.mediaType);
    return this;
  }

  public TypeDefinitionBuilder typeSchema(Supplier<String> rawSchema) {
    this.rawSchemaSupplier = (Supplier) ObjectUtils.defaultIfNull(rawSchema, this.rawSchemaSupplier);
    return this;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public Supplier<String> getRawSchemaSupplier() {
    return this.rawSchemaSupplier;
  }

  public TypeDefinitionBuilder enumValues(List<String> enumValues) {
    this.enumValues = (List) ObjectUtils.defaultIfNull(enumValues, this.enumValues);
    return this;
  }

  public TypeDefinitionBuilder example(String example) {
    this.example = (String) ObjectUtils.defaultIfNull(example, this.example);
    return this;
  }

  public TypeDefinitionBuilder schemaPath(String schemaPath) {
    this.schemaPath = schemaPath;
    return this;
  }

  public TypeDefinitionBuilder elementName(String elementName) {
    this.elementName = elementName;
    return this;
  }

  public TypeDefinitionBuilder required(Boolean required) {
    this.required = required;
    return this;
  }

  /**
   * True once any kind method has been called; build requires this.
   */
  public boolean canBuild() {
    return classToBuild != null;
  }

  public boolean isMultipart() {
    return classToBuild == MultipartTypeDefinition.class;
  }

  /**
   * Passes no items expression, so the schema is never narrowed and the ARRAY location type has no
   * effect on the result.
   */
  public TypeDefinition build(TypeSchemaPool typeSchemaPool, String forcedSchema) {
    return this.build(typeSchemaPool, forcedSchema, null, MetadataUtils.LocationType.ARRAY, false);
  }

  public TypeDefinition build(TypeSchemaPool typeSchemaPool, String forcedSchema, boolean isDynamicSchema) {
    return this.build(typeSchemaPool, forcedSchema, null, MetadataUtils.LocationType.ARRAY, isDynamicSchema);
  }

  public TypeDefinition build(TypeSchemaPool typeSchemaPool, String forcedSchema, String itemsExpression,
                              MetadataUtils.LocationType locationType, boolean isDynamicSchema) {
    // A missing kind selection throws here, with this message, before any schema work is done.
    Objects.requireNonNull(classToBuild, "Must select a type. This is a bug.");
    TypeSchema typeSchema =
        this.buildTypeSchema(typeSchemaPool, forcedSchema, itemsExpression, locationType, isDynamicSchema);
    // Computed after the schema so that, with no explicit media type, it can fall back to the
    // schema's kind.
    MediaType mediaType = this.buildMediaType(typeSchema);
    // A non-blank forced schema makes every kind build as an object. For example, a builder set to
    // primitive(...) yields an ObjectTypeDefinition when given a forced schema.
    if (classToBuild.equals(ObjectTypeDefinition.class) || StringUtils.isNotBlank(forcedSchema))
      return new ObjectTypeDefinition(mediaType, example, enumValues, typeSchema, displayName, description, required);
    // Sets the outer media type on the inner builder, which changes that builder itself; a null
    // outer media type leaves the inner one's own setting. The inner type is built without a
    // forced schema.
    if (classToBuild.equals(ArrayTypeDefinition.class))
      return new ArrayTypeDefinition(mediaType, example, enumValues, typeSchema,
                                     innerType.mediaType(mediaType).build(typeSchemaPool, null),
                                     displayName, description, required);
    // No media type is passed; each part is built by its ParameterBuilder against the same pool.
    if (classToBuild.equals(MultipartTypeDefinition.class))
      return new MultipartTypeDefinition(example, enumValues, typeSchema,
                                         parts.stream().map(x -> x.buildPartParameter(typeSchemaPool))
                                             .collect(Collectors.toList()),
                                         displayName, description, required);
    if (classToBuild.equals(PrimitiveTypeDefinition.class))
      return new PrimitiveTypeDefinition(mediaType, example, enumValues, typeSchema, primitiveType,
                                         displayName, description, required);
    // Members are built without a forced schema and, unlike the array element, are not given this
    // builder's media type.
    if (classToBuild.equals(UnionTypeDefinition.class))
      return new UnionTypeDefinition(mediaType, example, enumValues, typeSchema,
                                     unionTypes.stream().map(x -> x.build(typeSchemaPool, null))
                                         .collect(Collectors.toList()),
                                     displayName, description, required);
    // The resolved schema and the required flag are not passed to the empty type.
    if (classToBuild.equals(EmptyTypeDefinition.class))
      return new EmptyTypeDefinition(mediaType, example, enumValues, displayName, description);
    throw new IllegalArgumentException("Type definition not supported. This is a bug.");
  }

  /**
   * An explicit media type wins; otherwise an XmlTypeSchema gives application/xml and any other
   * schema gives application/json. With no schema at all, the result is null.
   */
  private MediaType buildMediaType(TypeSchema typeSchema) {
    if (mediaType != null)
      return this.mediaType;
    if (typeSchema != null)
      return typeSchema instanceof XmlTypeSchema ? MediaType.APPLICATION_XML_TYPE : MediaType.APPLICATION_JSON_TYPE;
    return null;
  }

  /**
   * The raw schema comes from the non-blank forced schema, otherwise from the supplier, otherwise
   * it is null.
   */
  private TypeSchema buildTypeSchema(TypeSchemaPool typeSchemaPool, String forcedTypeSchema, String itemExpression,
                                     MetadataUtils.LocationType locationType, boolean isDynamicSchema) {
    String rawSchema =
        StringUtils.isNotBlank(forcedTypeSchema) ? forcedTypeSchema
            : rawSchemaSupplier != null ? rawSchemaSupplier.get() : null;
    // Narrow a JSON schema to the sub-schema addressed by the items expression
    if (rawSchema != null && !XmlUtils.isXmlSchema(rawSchema) && StringUtils.isBlank(forcedTypeSchema)
        && StringUtils.isNotBlank(itemExpression) && !isDynamicSchema) {
      // Narrowing only happens for an unforced, non-XML, non-dynamic schema with a non-blank items
      // expression. If inference yields a blank location, the schema stays as it was.
      SchemaInferenceService schemaInferenceService = new SchemaInferenceService();
      String subschemaLocation = schemaInferenceService.inferSchema(rawSchema, itemExpression, locationType);
      if (StringUtils.isNotBlank(subschemaLocation))
        rawSchema = schemaInferenceService.changeSchemaRef(rawSchema, subschemaLocation);
    }
    // A blank raw schema, for example an empty string from the supplier, gives a null schema. The
    // media type then depends only on the explicit setting.
    return (StringUtils.isNotBlank(rawSchema)) ?
        new TypeSchemaBuilder(typeSchemaPool).buildTypeSchema(rawSchema, elementName,
                                                              schemaPath)
        : null;
  }

}
