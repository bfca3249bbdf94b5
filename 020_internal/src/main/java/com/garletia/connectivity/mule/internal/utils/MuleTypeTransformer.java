/*
 * Converts DataWeave types into Mule metadata types in JAVA format, turning DataWeave type
 * metadata into Mule type annotations through a fixed set of annotation factories looked up by
 * metadata name. The converter is configured once in the constructor and reused for every
 * conversion. The static toMapMuleType supplies the open string map used when a type's structure
 * is replaced.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.mule.internal.metadata.DefaultValueAnnotationFactory;
import com.garletia.connectivity.mule.internal.metadata.DescriptionTypeAnnotationFactory;
import com.garletia.connectivity.mule.internal.metadata.FormatAnnotationFactory;
import com.garletia.connectivity.mule.internal.metadata.LabelTypeAnnotationFactory;
import com.garletia.connectivity.mule.internal.metadata.SemanticTermsTypeAnnotationFactory;
import com.garletia.connectivity.mule.internal.metadata.TypeAnnotationFactory;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.metadata.api.MetadataModelConverter;
import org.mule.weave.v2.metadata.api.MetadataModelConverterConfig;
import org.mule.weave.v2.metadata.api.WeaveTypeMetadataConvert;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.Predef;
import scala.collection.JavaConverters;

public class MuleTypeTransformer {

    private final MetadataModelConverter metadataModelConverter;

    public MuleTypeTransformer() {
        // Dynamically create a map of annotation factories based on
        // the keys provided by the factories themselves
        Map<String, TypeAnnotationFactory> annotationFactories = getAnnotationFactories();

        // The callback returns null for any metadata name that has no registered factory.
        WeaveTypeMetadataConvert weaveTypeMetadataConvert = metadata -> {
            TypeAnnotationFactory factory = annotationFactories.get(metadata.name());
            return factory != null ? factory.create(metadata.value()) : null;
        };

        // The metadata callback is passed to the converter wrapped in a Scala Option as its last
        // setting.
        MetadataModelConverterConfig config = MetadataModelConverterConfig.apply(false, false, true,
                true, false, Option.apply(weaveTypeMetadataConvert));

        metadataModelConverter = new MetadataModelConverter(config);
    }

    private Map<String, TypeAnnotationFactory> getAnnotationFactories() {
        // Collectors.toMap throws IllegalStateException if two factories report the same key, so
        // each factory must use a distinct key.
        return Stream.of(
                        new DescriptionTypeAnnotationFactory(),
                        new LabelTypeAnnotationFactory(),
                        new FormatAnnotationFactory(),
                        new DefaultValueAnnotationFactory(),
                        new SemanticTermsTypeAnnotationFactory()
                )
                .collect(Collectors.toMap(
                        TypeAnnotationFactory::getKey,
                        Function.identity()
                ));
    }

    public MetadataType toMuleTypeWithAnnotations(DWType inputType) {
        // Convert an empty Java Map to a Scala map with the correct type that the converter API expects
        var scalaMimeTypeProperties =
            JavaConverters.mapAsScalaMap(Map.<String, String>of()).toMap(Predef.conforms());

        // The cast requires every DWType passed in to be a WeaveType; any other implementation
        // fails with ClassCastException.
        return metadataModelConverter.toMuleType((WeaveType) inputType, MetadataFormat.JAVA, Option.empty(), scalaMimeTypeProperties);
    }

    public static MetadataType toMapMuleType() {
        // Each call builds a new object type with no declared fields that is open with string
        // values, so it accepts any keys mapped to strings.
        BaseTypeBuilder typeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
        return typeBuilder.objectType()
                .openWith(typeBuilder.stringType())
                .build();
    }

}
