package com.garletia.connectivity.rest.commons.api.datasense.metadata.input.dynamic;

import com.garletia.connectivity.rest.commons.api.datasense.resolver.input.dynamic.SchemaInputDynamicMetadataResolver;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.function.Function;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * An {@link InputTypeResolver} that creates its input {@link MetadataType} from
 * a JSON schema file with the given extension.
 * 
 * @see SchemaInputDynamicMetadataResolver
 * @see RestJsonTypeLoader
 */
public abstract class FromJsonInputDynamicMetadataResolver
		extends SchemaInputDynamicMetadataResolver {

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

	/**
	 * 
	 * @return {@link RestJsonTypeLoader} always, override to provide a 
	 * custom implementation.
	 */
	protected Function<String, TypeLoader> createTypeLoader() {
		// Each call builds a new RestJsonTypeLoader from the String that loadJsonSchema supplies.
		return RestJsonTypeLoader::new;
	}

}
