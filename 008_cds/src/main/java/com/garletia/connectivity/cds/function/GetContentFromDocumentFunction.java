/*
 * Exposes a DataWeave function that looks up the content repository service through the given
 * provider, confirms the document with the given ID exists, and returns a result that opens that
 * document's content stream.
 */
package com.garletia.connectivity.cds.function;

import com.garletia.connectivity.cds.model.ContentDocumentModel;
import com.garletia.connectivity.cds.repository.ContentDocumentRepositoryInterface;
import com.garletia.connectivity.cds.utils.ServiceUtils;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionResult;
import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * DataWeave function that reads the raw binary content of a document by its ID.
 */
public class GetContentFromDocumentFunction extends AbstractContentDocumentFunction {

	private static final String FUNCTION_NAME = "getContentFromDocument";

	public static GetContentFromDocumentFunction getInstance() {
		return new GetContentFromDocumentFunction();
	}

	@Override
	public JavaPlainBasedFunctionResult call(@Nullable Object @Nullable [] args, ServiceProvider serviceProvider) {
		if (args == null || args.length == 0 || args[0] == null) {
			throw new IllegalArgumentException("Parameter 'id' (String) is required");
		}

		// Any non-null argument type is accepted, since its string form is used as the ID.
		String id = args[0].toString();
		ContentDocumentRepositoryInterface service = ServiceUtils.lookupService(serviceProvider,
				ContentDocumentRepositoryInterface.class);

		// Checking existence first makes an unknown ID fail during the call rather than later,
		// when the content is read.
		ContentDocumentModel document = service.findById(id);
		if (document == null) {
			throw new IllegalArgumentException("Document not found: " + id);
		}

		// The stream is opened only when the returned result is invoked, not here.
		return () -> service.openContentStream(id);
	}

	@Override
	public String functionName() {
		return FUNCTION_NAME;
	}
}
