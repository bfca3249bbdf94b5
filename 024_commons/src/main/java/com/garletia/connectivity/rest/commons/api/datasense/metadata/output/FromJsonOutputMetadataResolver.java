package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.function.Function;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * An {@link OutputTypeResolver} that creates its output {@link MetadataType}
 * from a JSON schema file with the given extension. In case the operation 
 * uses pagination, the output type is wrapped into an array type.
 * 
 * @see SchemaOutputMetadataResolver
 * @see RestJsonTypeLoader
 */
public abstract class FromJsonOutputMetadataResolver
		extends SchemaOutputMetadataResolver {

	/**
	 * Specifies the {@link MetadataFormat} of the JSON schema.
	 * 
	 * @return the {@link MetadataFormat} of the JSON schema
	 */
	protected abstract MetadataFormat getFormat();

	@Override
	protected MetadataType loadSchema(String schemaPath) {
		// Returns the schema type as loaded; getStaticMetadata in the parent adds the pagination
		// array wrapper afterwards.
		return RestSdkUtils.loadJsonSchema(createTypeLoader(), this.getClass().getClassLoader(), schemaPath,
				getFormat());
	}

	/**
	 * Override to supply another TypeLoader; by default each call builds a new RestJsonTypeLoader.
	 */
	protected Function<String, TypeLoader> createTypeLoader() {
		return RestJsonTypeLoader::new;
	}

}
