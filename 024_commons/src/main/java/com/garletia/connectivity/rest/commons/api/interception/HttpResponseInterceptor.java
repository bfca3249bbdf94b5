package com.garletia.connectivity.rest.commons.api.interception;

import org.mule.api.annotation.NoImplement;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * An interceptor for HTTP Responses.
 */
@NoImplement
public interface HttpResponseInterceptor {

	/**
	 * Intercept the {@link HttpResponse} from a HTTP request.
	 * 
	 * @param httpRequest  the {@link HttpRequest} that originated the response
	 * @param httpResponse the {@link HttpResponse} from the request to server
	 * @return the intercepted {@link HttpResponse}
	 */
	default public HttpResponse intercept(HttpRequest httpRequest, HttpResponse httpResponse) {
		// The default returns the response unchanged, so an implementation that overrides nothing
		// has no effect.
		return httpResponse;
	}

}
