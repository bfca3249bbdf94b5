package com.garletia.connectivity.rest.commons.api.datasense.metadata.output.customfields;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.common.JsonCustomFieldsHttpMetadataResolver;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.SchemaOutputMetadataResolver;
import com.garletia.connectivity.rest.commons.internal.util.MetadataUtils;
import com.garletia.connectivity.rest.commons.internal.util.SchemaInferenceUtils;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

/**
 * Based on a given record {@link String}, it builds the associated output
 * {@link MetadataType} from a given JSON schema. In case the operation uses
 * pagination, the output type is an array of one page's items.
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
		MetadataType outputType = resolveMetadataType(metadataContext, key);
		if (hasPagination() && shouldInferMetadata()) {
			// The written schema is the whole response: a page is the array that the page
			// response expression selects. As when a static schema is narrowed, the whole type
			// stays when the expression selects none of its arrays.
			MetadataType page = SchemaInferenceUtils.inferSchema(
					getConfiguration(metadataContext).getExpressionLanguageMetadataService(), outputType,
					getPageResponseExpression(), MetadataUtils.LocationType.ARRAY);
			outputType = page != null ? page : outputType;
		}
		return hasPagination() ? SchemaOutputMetadataResolver.pageOf(outputType) : outputType;
	}

	/**
	 * @return {@code true} in case the operation is using the pagination feature,
	 *         {@code false} otherwise.
	 */
	protected boolean hasPagination() {
		return false;
	}

	/**
	 * @return {@code true} when a page's items are inferred from the resolved type
	 *         with the page response expression, {@code false} otherwise.
	 */
	protected boolean shouldInferMetadata() {
		return false;
	}

	/**
	 * @return the expression that selects a page's items from the response, if any
	 */
	protected String getPageResponseExpression() {
		return null;
	}

}
