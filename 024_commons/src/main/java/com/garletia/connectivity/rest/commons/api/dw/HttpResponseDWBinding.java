/*
 * Turns a string payload and its HTTP response attributes into a read-only object for DataWeave
 * bindings, copying the status, reason and headers once in the constructor.
 */
package com.garletia.connectivity.rest.commons.api.dw;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.CaseInsensitiveMultiMap;

/**
 * POJO wrapper over the {@link HttpResponseAttributes} that is used in DataWeave Bindings.
 */

public class HttpResponseDWBinding {
	private final Integer statusCode;
	private final MultiMap<String, String> header;
	private final String reasonPhrase;
	private final TypedValue<String> body;

	public HttpResponseDWBinding(TypedValue<String> payload, HttpResponseAttributes attributes) {
		if (attributes != null) {
			statusCode = attributes.getStatusCode();
			reasonPhrase = attributes.getReasonPhrase();
			// Copying into a CaseInsensitiveMultiMap makes lookups ignore case, so "content-type"
			// finds "Content-Type".
			header = new CaseInsensitiveMultiMap(attributes.getHeaders());
		} else {
			// Without attributes, the status and reason are null but the headers are an empty map,
			// so header lookups never hit null.
			statusCode = null;
			reasonPhrase = null;
			header = MultiMap.emptyMultiMap();
		}
		body = payload;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public MultiMap<String, String> getHeader() {
		return header;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public TypedValue<String> getBody() {
		return body;
	}
}
