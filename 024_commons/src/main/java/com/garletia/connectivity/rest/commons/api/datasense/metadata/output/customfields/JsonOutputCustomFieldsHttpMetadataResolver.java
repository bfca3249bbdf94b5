package com.garletia.connectivity.rest.commons.api.datasense.metadata.output.customfields;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.common.JsonCustomFieldsHttpMetadataResolver;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

/**
 * Based on a given record {@link String}, it builds the associated output
 * {@link MetadataType} from a given JSON schema.
 *
 * @see JsonCustomFieldsHttpMetadataResolver
 */
public abstract class JsonOutputCustomFieldsHttpMetadataResolver extends JsonCustomFieldsHttpMetadataResolver
		implements OutputTypeResolver<Object> {

	/**
	 * @param metadataContext the {@link MetadataContext}
	 * @param key             the value of the operation's parameter annotated as the
	 *                        {@link MetadataKey}
	 *
	 * @return the {@link MetadataType} of the given record schema
	 */
	@Override
	public MetadataType getOutputType(MetadataContext metadataContext, Object key)
			throws MetadataResolvingException, ConnectionException {
		return resolveMetadataType(metadataContext, key);
	}

}
