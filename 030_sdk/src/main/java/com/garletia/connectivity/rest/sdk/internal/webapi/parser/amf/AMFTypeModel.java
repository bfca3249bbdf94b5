/*
 * Wraps an AMF shape, or a ready-made primitive type model, as the SDK's API type model. The shape
 * constructor derives the example, enum values, media type, schema model, type definition class,
 * display name and description in that order. Choosing the type definition class also sets the
 * primitive model for scalar and file shapes. The overrides build child models on demand from the
 * same shape: multipart properties become parts, array items the inner type, and union members the
 * union types. Each child is built with a null media type.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf;

import amf.client.model.domain.AnyShape;
import amf.client.model.domain.ArrayShape;
import amf.client.model.domain.DataNode;
import amf.client.model.domain.Example;
import amf.client.model.domain.FileShape;
import amf.client.model.domain.NilShape;
import amf.client.model.domain.NodeShape;
import amf.client.model.domain.PropertyShape;
import amf.client.model.domain.ScalarNode;
import amf.client.model.domain.ScalarShape;
import amf.client.model.domain.SchemaShape;
import amf.client.model.domain.Shape;
import amf.client.model.domain.UnionShape;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ObjectTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.UnionTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIPrimitiveTypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APITypeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

public class AMFTypeModel extends APITypeModel
{

    /**
     * Null when the primitive-model constructor is used; the instanceof checks in getInnerType and
     * getUnionTypes then give null and an empty list.
     */
    private AnyShape shape;

    public AMFTypeModel(APIPrimitiveTypeModel primitiveTypeModel)
    {
        super(primitiveTypeModel);
    }

    public AMFTypeModel(AnyShape anyShape, String mediaType)
    {
        this.shape = anyShape;
        this.example = buildExample();
        this.enumValues =  buildEnumValues();

        // The converted media type, not the raw string, feeds both the schema model and the type
        // class choice, so it must be set before them.
        this.mediaType = getMediaTypeForStringOrNull(mediaType);
        this.APITypeSchemaModel = new AMFTypeSchemaModel(anyShape, this.mediaType);
        this.typeDefinitionClass = buildTypeDefinitionClass(this.mediaType);
        this.displayName = buildDisplayName();
        this.description = buildDescription();
    }

    private String buildDescription()
    {
        return shape.description().isNullOrEmpty() ? null : shape.description().value();
    }

    private String buildDisplayName()
    {
        return shape.displayName().isNullOrEmpty() ? null  : shape.displayName().value();
    }

    private Class<? extends TypeDefinition> buildTypeDefinitionClass(MediaType mediaType)
    {

        // Order matters: a multipart node with properties is caught before the general NodeShape
        // test, while a multipart node with no properties falls through to ObjectTypeDefinition.
        if (shape instanceof ScalarShape || shape instanceof FileShape)
        {
            // Side effect: only scalar and file shapes get a primitive type model here.
            this.primitiveTypeModel = new AMFPrimitiveTypeModel(shape);
            return PrimitiveTypeDefinition.class;
        }
        if (MediaType.MULTIPART_FORM_DATA_TYPE.equals(mediaType) && shape instanceof NodeShape && !((NodeShape) shape).properties().isEmpty())
        {
            return MultipartTypeDefinition.class;
        }
        if (shape instanceof NodeShape || shape instanceof SchemaShape)
        {
            return ObjectTypeDefinition.class;
        }

        if (shape instanceof UnionShape)
        {
            return UnionTypeDefinition.class;
        }

        if (shape instanceof ArrayShape)
        {
            return ArrayTypeDefinition.class;
        }

        // Shapes built from and, or or xone combinations are treated as objects.
        if (!shape.and().isEmpty() || !shape.or().isEmpty() || !shape.xone().isEmpty())
        {
            return ObjectTypeDefinition.class;
        }

        if (shape instanceof NilShape)
        {
            return null;
        }
        // Any other shape, such as a plain AnyShape without combinators, maps to the empty
        // definition.
        return EmptyTypeDefinition.class;
    }


    private String buildExample()
    {
        // Only the first example is used, giving null when there are no examples or when the first
        // has no value.
        return shape.examples().isEmpty() || !shape.examples().get(0).value().nonEmpty() ? null : shape.examples().get(0).value().value();
    }

    private List<String> buildEnumValues()
    {
        // Gives null rather than an empty list when there are no enum values; each value must be a
        // scalar node, or getEnumValue throws.
        return shape.values().isEmpty() ? null : shape.values().stream().map(this::getEnumValue).collect(Collectors.toList());
    }



    @Override
    public List<APIParameterModel> getParts()
    {
        if (typeDefinitionClass.equals(MultipartTypeDefinition.class))
        {
            List<APIParameterModel> parts = new ArrayList<>();

            // Each property becomes a PART parameter, in declared order.
            for (PropertyShape s : ((NodeShape) shape).properties())
            {
                parts.add(new AMFParameterModel(s, ParameterType.PART));
            }
            return parts;
        }
        return Collections.emptyList();
    }

    @Override
    public APITypeModel getInnerType()
    {
        if (shape instanceof ArrayShape)
        {
            Shape innerShape = ((ArrayShape) shape).items();
            if (innerShape instanceof AnyShape)
            {
                // The item model is built with a null media type.
                return new AMFTypeModel((AnyShape) innerShape, null);
            }
            else
            {
                // Items that are not an AnyShape default to a STRING primitive.
                return new AMFTypeModel(new AMFPrimitiveTypeModel(PrimitiveTypeDefinition.PrimitiveType.STRING));
            }

        }
        return null;
    }

    @Override
    public List<APITypeModel> getUnionTypes()
    {
        if(shape instanceof UnionShape) {
            List<APITypeModel> list = new ArrayList<>();
            for (Shape x : ((UnionShape) shape).anyOf()) {
                // Each anyOf member is cast to AnyShape; any other shape type throws
                // ClassCastException.
                AMFTypeModel amfTypeParser = new AMFTypeModel((AnyShape) x, null);
                list.add(amfTypeParser);
            }
            return list;
        }
        return Collections.emptyList();
    }


    private String getEnumValue(DataNode x)
    {
        if (x instanceof ScalarNode)
        {
            return ((ScalarNode) x).value().value();
        }
        else
        {
            // Object or array enum values are rejected, so building a type with such an enum fails
            // in the constructor.
            throw new IllegalArgumentException("Enum type not supported");
        }
    }

}
