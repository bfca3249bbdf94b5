/*
 * Stand-in for the DataWeave engine's metadata converter: turns a DataWeave type into the extension host's
 * metadata type, type to type, with the type's metadata turned into annotations by the configured callback.
 */
package org.mule.weave.v2.metadata.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.CompositeTypeBuilder;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BinaryType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.DateTimeType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LocalDateTimeType;
import org.mule.weave.v2.ts.LocalDateType;
import org.mule.weave.v2.ts.LocalTimeType;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NothingType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.PeriodType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.TimeType;
import org.mule.weave.v2.ts.TypeParameter;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.immutable.Map;

/**
 * Each DataWeave type kind becomes its metadata counterpart: objects keep their fields in order (a field with
 * no name opens the object to values of its type), arrays, unions, intersections and functions keep their
 * member types, a named reference becomes the type it names with the name as its type id. The metadata of every
 * type, field and key goes through the configured {@link WeaveTypeMetadataConvert}; what it turns into null is
 * dropped.
 */
public class MetadataModelConverter {

  private final MetadataModelConverterConfig config;

  public MetadataModelConverter(MetadataModelConverterConfig config) {
    this.config = config;
  }

  /**
   * The mime type and its properties name where the values come from; the type model is the same for all.
   */
  public MetadataType toMuleType(WeaveType weaveType, MetadataFormat format, Option<String> mimeType,
                                 Map<String, String> mimeTypeProperties) {
    return new Conversion(BaseTypeBuilder.create(format)).convert(weaveType);
  }

  private class Conversion {

    private final BaseTypeBuilder builder;
    /** Names of the references being converted, to cut recursion. */
    private final Deque<String> references = new ArrayDeque<>();

    Conversion(BaseTypeBuilder builder) {
      this.builder = builder;
    }

    MetadataType convert(WeaveType type) {
      return convert(type, List.of(), null);
    }

    /**
     * A reference becomes the type it resolves to, with the reference's annotations after that type's own and
     * the name of the innermost named reference as type id. A reference met again while it is being converted
     * becomes an empty object with the same type id, so that recursive types end.
     */
    private MetadataType convert(WeaveType type, List<TypeAnnotation> outer, String typeId) {
      if (type instanceof ReferenceType reference) {
        String name = reference.getReferenceFQName();
        if (references.contains(name)) {
          return builder.objectType().id(name).build();
        }
        references.push(name);
        try {
          List<TypeAnnotation> annotations = new ArrayList<>(annotations(reference));
          annotations.addAll(outer);
          return convert(reference.resolveType(), annotations, reference instanceof SimpleReferenceType ? name : typeId);
        } finally {
          references.pop();
        }
      }
      AbstractBuilder<?, ?> typeBuilder = builderFor(type);
      annotations(type).forEach(typeBuilder::with);
      outer.forEach(typeBuilder::with);
      if (typeId != null) {
        typeBuilder.id(typeId);
      }
      return typeBuilder.build();
    }

    private AbstractBuilder<?, ?> builderFor(WeaveType type) {
      return switch (type) {
        case ObjectType object -> objectType(object);
        case ArrayType array -> builder.arrayType().of(convert(array.of()));
        case UnionType union -> members(builder.unionType(), union.members());
        case IntersectionType intersection -> members(builder.intersectionType(), intersection.members());
        case FunctionType function -> functionType(function);
        case TypeParameter parameter -> builder.typeParameter(parameter.name());
        case StringType ignored -> builder.stringType();
        case NumberType ignored -> builder.numberType();
        case BooleanType ignored -> builder.booleanType();
        case NullType ignored -> builder.nullType();
        case NothingType ignored -> builder.nothingType();
        case BinaryType ignored -> builder.binaryType();
        case DateTimeType ignored -> builder.dateTimeType();
        case LocalDateType ignored -> builder.dateType();
        case LocalDateTimeType ignored -> builder.localDateTimeType();
        case LocalTimeType ignored -> builder.localTimeType();
        case TimeType ignored -> builder.timeType();
        case PeriodType ignored -> builder.periodType();
        case KeyType ignored -> builder.stringType();
        case NameType ignored -> builder.stringType();
        default -> builder.anyType();
      };
    }

    private ObjectTypeBuilder objectType(ObjectType object) {
      ObjectTypeBuilder objectBuilder = builder.objectType();
      if (!object.close()) {
        objectBuilder.open();
      }
      for (KeyValuePairType property : object.propertyList()) {
        if (!(property.key() instanceof KeyType key) || !(key.name() instanceof NameType name)
            || name.value().isEmpty()) {
          objectBuilder.openWith(convert(property.value()));
          continue;
        }
        ObjectFieldTypeBuilder field = objectBuilder.addField()
            .key(new QName(name.value().get().ns().getOrElse(() -> ""), name.value().get().name()))
            .value(convert(property.value()))
            .required(!property.optional())
            .repeated(property.repeated());
        annotations(key).forEach(field::withKeyAnnotation);
        annotations(property).forEach(field::with);
      }
      return objectBuilder;
    }

    private FunctionTypeBuilder functionType(FunctionType function) {
      FunctionTypeBuilder functionBuilder = builder.functionType().returnType(convert(function.returnType()));
      for (FunctionTypeParameter parameter : function.getParameters()) {
        functionBuilder.addParameter(convert(parameter.wtype()));
      }
      return functionBuilder;
    }

    private <B extends CompositeTypeBuilder<?, B>> B members(B compositeBuilder, List<WeaveType> members) {
      members.forEach(member -> compositeBuilder.of(convert(member)));
      return compositeBuilder;
    }

    private List<TypeAnnotation> annotations(WeaveType type) {
      return config.metadataConvert().isEmpty() ? List.of()
          : type.metadataList().stream().map(config.metadataConvert().get()::convert)
              .filter(Objects::nonNull).map(TypeAnnotation.class::cast).toList();
    }
  }
}
