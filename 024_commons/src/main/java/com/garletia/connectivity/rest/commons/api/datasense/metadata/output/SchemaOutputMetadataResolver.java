package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

/**
 * An {@link OutputTypeResolver} that creates its output {@link MetadataType}
 * from a schema file with the given extension. In case the operation uses
 * pagination, the output type is wrapped into an array type.
 */
public abstract class SchemaOutputMetadataResolver
		extends OutputStaticTypeResolver {

	/**
	 * 
	 * @return The path to the output schema in the classpath
	 */
	protected abstract String getSchemaPath();

	/**
	 * Should implements ways to transform the schema (depending on its extension)
	 * into an output {@link MetadataType}.
	 * 
	 * @return {@link MetadataType} generated from the schema in the given path
	 */
	protected abstract MetadataType loadSchema(String schemaPath);

	@Override
	public MetadataType getStaticMetadata() {
		MetadataType outputType = loadSchema(getSchemaPath());
		return hasPagination() ? pageOf(outputType) : outputType;
	}

	/**
	 * @return the output type of a paged operation whose page holds the given type
	 */
	public static MetadataType pageOf(MetadataType outputType) {
		// An array schema is unwrapped first so that pagination never yields an array of
		// arrays. For example, both Item and array of Item become array of Item.
		if (outputType instanceof ArrayType) {
			outputType = ((ArrayType) outputType).getType();
		}
		// The wrapper array is always built in JAVA format, whatever the format of the loaded
		// schema.
		return BaseTypeBuilder.create(MetadataFormat.JAVA).arrayType().of(outputType).build();
	}

	/**
	 * 
	 * @return {@code true} in case the operation is using the pagination feature,
	 *         {@code false} otherwise.
	 */
	protected boolean hasPagination() {
		// With the default false, the loaded schema type is returned unchanged.
		return false;
	}

}
