package com.garletia.connectivity.rest.commons.api.datasense.metadata.output.dynamic;

import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.SchemaOutputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.function.Function;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * An {@link OutputDynamicTypeResolver} that creates its output {@link MetadataType}
 * from a JSON schema file with the given extension.
 * 
 * @see SchemaOutputDynamicMetadataResolver
 * @see RestJsonTypeLoader
 */
public abstract class FromJsonOutputDynamicMetadataResolver
		extends SchemaOutputDynamicMetadataResolver {

	/**
	 * Specifies the {@link MetadataFormat} of the JSON schema.
	 * 
	 * @return the {@link MetadataFormat} of the JSON schema
	 */
	protected abstract MetadataFormat getFormat();

	@Override
	protected MetadataType loadSchema(String schemaPath) {
		// Uses the class loader of the concrete subclass, so the schema path must be on the
		// classpath that defines that subclass.
		return RestSdkUtils.loadJsonSchema(createTypeLoader(), this.getClass().getClassLoader(), schemaPath,
				getFormat());
	}

	protected Function<String, TypeLoader> createTypeLoader() {
		// Override to supply another TypeLoader; by default each call builds a new
		// RestJsonTypeLoader.
		return RestJsonTypeLoader::new;
	}

}
