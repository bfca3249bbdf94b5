package com.garletia.connectivity.rest.commons.api.datasense.metadata.input;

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
 * @see SchemaInputMetadataResolver
 * @see RestJsonTypeLoader
 */
public abstract class FromJsonInputMetadataResolver
		extends SchemaInputMetadataResolver {

	/**
	 * Specifies the {@link MetadataFormat} of the JSON schema.
	 * 
	 * @return the {@link MetadataFormat} of the JSON schema
	 */
	protected abstract MetadataFormat getFormat();

	/**
	 * The schema is read with the concrete subclass's class loader, so the path is looked up on
	 * the classpath that defines that subclass.
	 */
	@Override
	protected MetadataType loadSchema(String schemaPath) {
		return RestSdkUtils.loadJsonSchema(createTypeLoader(), this.getClass().getClassLoader(), schemaPath,
				getFormat());
	}

	/**
	 * 
	 * @return {@link RestJsonTypeLoader} always, override to provide a custom
	 *         implementation.
	 */
	protected Function<String, TypeLoader> createTypeLoader() {
		// Each call builds a new RestJsonTypeLoader from the String that loadJsonSchema supplies.
		return RestJsonTypeLoader::new;
	}

}
