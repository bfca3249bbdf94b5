package com.garletia.connectivity.rest.commons.api.datasense.metadata.input;

import java.util.HashMap;
import java.util.Map;

import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * An {@link InputTypeResolver} that creates its input {@link MetadataType} with a
 * custom format property annotation.
 * 
 * @see FromJsonInputMetadataResolver
 * @see RestJsonTypeLoader
 */
public abstract class StringDateFormatInputMetadataResolver extends PrimitiveInputMetadataResolver {

	private static final String FORMAT = "format";
	private static final String DATE = "date";

	/**
	 * Specifies the {@link MetadataFormat} of the String field.
	 * 
	 * @return the {@link MetadataFormat} of the String field
	 */
	protected abstract MetadataFormat getFormat();

	@Override
	public MetadataType getStaticMetadata() {
		Map<String, String> properties = new HashMap<>();
		// Only the format property is set, to date. The type stays a string and carries the date
		// format as an annotation.
		properties.put(FORMAT, DATE);

		// A new map and type are built on each call.
		return BaseTypeBuilder.create(getFormat()).stringType().with(new MetadataFormatPropertiesAnnotation(properties))
				.build();
	}

}
