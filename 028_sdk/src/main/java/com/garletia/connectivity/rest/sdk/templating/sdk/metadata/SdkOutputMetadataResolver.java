/*
 * Generates the output metadata resolver class for one type definition by choosing which
 * commons-library resolver it extends and which extra methods it must carry. buildSuperclass picks
 * that class from the definition's primitive type or schema kind and the run configuration's
 * dynamic-resolver flag, and records the XML element name as a side effect. The requires*
 * predicates then read the inherited superclass field to decide whether the qualified-name, format
 * and schema-writing methods are generated. The constructor rejects pagination for any schema that
 * is not JSON, and pagination adds one extra generated method.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.BooleanOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.DateOnlyOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.DateTimeOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FileOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.FromJsonOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.IntegerOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.NumberOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.StringOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.TimeOnlyOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.XmlOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.dynamic.FromJsonOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.dynamic.JsonOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.dynamic.XmlOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils.SchemaNameType;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.MediaTypeUtil;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

/**
 * Generates the output metadata resolver class for a type definition.
 */
public class SdkOutputMetadataResolver extends SdkAbstractStaticMetadataResolver {

    /**
     * Holds the XML element name. It is assigned only in the XML branch of buildSuperclass and
     * otherwise stays null, which is then what getQName returns.
     */
    private String qName;
    /**
     * Whether the generated resolver must report pagination; fixed at construction.
     */
    private final boolean hasPagination;

    public SdkOutputMetadataResolver(Path outputDir,
                                     ConnectorModel connectorModel,
                                     SdkConnector sdkConnector,
                                     String internalName,
                                     TypeDefinition typeDefinition,
                                     String classNameOverride,
                                     boolean hasPagination,
                                     RestSdkRunConfiguration runConfiguration) throws TemplatingException {
        // Output resolvers are always built with SchemaNameType.OUTPUT and an empty part name, and
        // the caller cannot change either.
        super(outputDir, connectorModel, sdkConnector, internalName, typeDefinition, SchemaNameType.OUTPUT,
                "", classNameOverride, runConfiguration);
        this.hasPagination = hasPagination;
        // Runs after the super constructor has returned. A paginated definition with an XML
        // schema, a null schema or any other non-JSON schema is rejected here with a
        // TemplatingException.
        if (hasPagination && !(typeDefinition.getTypeSchema() instanceof JsonTypeSchema))
            throw new TemplatingException("TypeSchema not supported with Pagination (Only Json Schemas are supported). This is a bug.");
    }

    @Override
    protected Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException {
        TypeSchema typeSchema = typeDefinition.getTypeSchema();
        // Primitive definitions are checked before the schema, so a primitive never reaches the
        // XML or JSON branches.
        if (typeDefinition instanceof PrimitiveTypeDefinition) {
            return getPrimitiveMetadataResolverClass((PrimitiveTypeDefinition) typeDefinition);
        }
        // XML is tested before JSON. With dynamic type resolvers enabled the dynamic variant is
        // chosen, otherwise the static one.
        if (typeSchema instanceof XmlTypeSchema) {
            qName = ((XmlTypeSchema) typeDefinition.getTypeSchema()).getElementName();
            return runConfiguration.useDynamicTypeResolvers() ? XmlOutputDynamicMetadataResolver.class : XmlOutputMetadataResolver.class;
        }
        // A JSON schema with any other media type falls through to the FromJson branch below. For
        // example, a JSON schema behind a non-JSON media type with dynamic resolvers on yields
        // FromJsonOutputDynamicMetadataResolver.
        if (typeSchema instanceof JsonTypeSchema && MediaTypeUtil.isJsonCompatibleMediaType(typeDefinition)) {
            return runConfiguration.useDynamicTypeResolvers() ? JsonOutputDynamicMetadataResolver.class : JsonOutputMetadataResolver.class;
        }
        if (typeSchema instanceof JsonTypeSchema) {
            return runConfiguration.useDynamicTypeResolvers() ? FromJsonOutputDynamicMetadataResolver.class : FromJsonOutputMetadataResolver.class;
        }
        // Reached when the schema is neither XML nor JSON, including a null schema, because
        // instanceof is false for null.
        return StringOutputMetadataResolver.class;
    }

    @Override
    protected String buildGetResolverName(String internalName) {
        // An internal name of get-user becomes get-user-output-type-resolver.
        return internalName + "-output-type-resolver";
    }

    /**
     * Maps each supported primitive type to a commons output resolver through equality checks in
     * sequence. Several types share one resolver, and any type not listed reaches the exception.
     */
    protected Class<?> getPrimitiveMetadataResolverClass(PrimitiveTypeDefinition primitiveTypeDefinition)
            throws TemplatingException {
        PrimitiveType primitiveType = primitiveTypeDefinition.getPrimitiveType();
        if (primitiveType.equals(PrimitiveType.NUMBER))
            return NumberOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.INTEGER))
            return IntegerOutputMetadataResolver.class;
        // LONG shares the integer resolver rather than having its own.
        if (primitiveType.equals(PrimitiveType.LONG))
            return IntegerOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.STRING))
            return StringOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.BOOLEAN))
            return BooleanOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.DATE_TIME))
            return DateTimeOutputMetadataResolver.class;
        // DATE_TIME, DATE_TIME_ONLY, ZONED_DATE_TIME and LOCAL_DATE_TIME all map to the same
        // date-time resolver.
        if (primitiveType.equals(PrimitiveType.DATE_TIME_ONLY))
            return DateTimeOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.ZONED_DATE_TIME))
            return DateTimeOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.LOCAL_DATE_TIME))
            return DateTimeOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.TIME_ONLY))
            return TimeOnlyOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.DATE_ONLY))
            return DateOnlyOutputMetadataResolver.class;
        // DATE is treated like DATE_ONLY.
        if (primitiveType.equals(PrimitiveType.DATE))
            return DateOnlyOutputMetadataResolver.class;
        if (primitiveType.equals(PrimitiveType.FILE))
            return FileOutputMetadataResolver.class;
        // Any primitive type not matched above ends here, and the message names it through the
        // enum's name().
        throw new TemplatingException(String.format("Primitive type '%s' not supported. This is a bug.",
                primitiveType.name()));
    }

    @Override
    protected String getClassNameSuffix() {
        return "OutputMetadataResolver";
    }

    @Override
    protected boolean requiresQNameMethod() {
        // True only for the two XML resolvers, the same classes chosen in the branch that also
        // sets qName.
        return superclass.equals(XmlOutputMetadataResolver.class) ||
                superclass.equals(XmlOutputDynamicMetadataResolver.class);
    }

    @Override
    protected boolean requiresFormatMethod() {
        // The two FromJson resolvers and the file resolver need the generated format method; the
        // plain JSON and XML resolvers do not.
        return superclass.equals(FromJsonOutputMetadataResolver.class) ||
                superclass.equals(FileOutputMetadataResolver.class)
                || superclass.equals(FromJsonOutputDynamicMetadataResolver.class);
    }

    @Override
    protected String getQName() {
        return qName;
    }

    @Override
    protected boolean requiresToWriteSchema() {
        // Every schema-backed superclass needs the schema written: XML, JSON and FromJson, each
        // static or dynamic. The primitive resolvers, including the file resolver, and the string
        // fallback do not.
        return superclass.equals(FromJsonOutputMetadataResolver.class) ||
                superclass.equals(JsonOutputMetadataResolver.class) ||
                superclass.equals(XmlOutputMetadataResolver.class)
                || superclass.equals(FromJsonOutputDynamicMetadataResolver.class)
                || superclass.equals(JsonOutputDynamicMetadataResolver.class) ||
                superclass.equals(XmlOutputDynamicMetadataResolver.class);
    }

    @Override
    protected void generateMethods(TypeSpec.Builder typeResolverClassBuilder) {
        // Base methods are generated first. The hasPagination method returning true is then
        // appended only for paginated definitions.
        super.generateMethods(typeResolverClassBuilder);
        if (hasPagination) {
            SdkTemplatingUtils.generateReturnTrueMethod(typeResolverClassBuilder, "hasPagination");
        }
    }
}
