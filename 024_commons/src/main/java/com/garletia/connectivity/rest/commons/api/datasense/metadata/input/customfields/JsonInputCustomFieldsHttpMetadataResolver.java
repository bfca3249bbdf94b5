package com.garletia.connectivity.rest.commons.api.datasense.metadata.input.customfields;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.common.JsonCustomFieldsHttpMetadataResolver;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * Based on a given record {@link String}, it builds the associated input
 * {@link MetadataType} from a given JSON schema.
 *
 * @see JsonCustomFieldsHttpMetadataResolver
 */
public abstract class JsonInputCustomFieldsHttpMetadataResolver extends JsonCustomFieldsHttpMetadataResolver
		implements InputTypeResolver<Object> {

	/**
	 * @param metadataContext the {@link MetadataContext}
	 * @param key             the name of the input parameter annotated as the
	 *                        {@link MetadataKey}
	 *
	 * @return the {@link MetadataType} of the given record schema
	 */
	@Override
	public MetadataType getInputMetadata(MetadataContext metadataContext, Object key)
			throws MetadataResolvingException, ConnectionException {
		// Resolution is fully inherited; this class only adds the InputTypeResolver contract. The
		// key is passed on unchecked, null included, and resolving or connection failures reach
		// the caller.
		return resolveMetadataType(metadataContext, key);
	}

}
