/*
 * Lists the four places an HTTP request parameter can appear. Each constant pairs the OpenAPI "in"
 * value with a function that reads the matching parameter list from an AMF Request.
 */
package com.garletia.connectivity.codegen.internal;

import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Request;

import java.util.List;
import java.util.function.Function;

public enum ParameterKind {
    QUERY("query", Request::queryParameters),
    COOKIE("cookie", Request::cookieParameters),
    HEADER("header", Request::headers),
    /**
     * The constant is named URI, but OpenAPI calls this location "path", and that is the value
     * stored in oasName.
     */
    URI("path", Request::uriParameters);

    public final String oasName;
    /**
     * Applying this function to a Request returns only the parameters of this kind. For example,
     * HEADER calls Request::headers.
     */
    public final Function<Request, List<Parameter>> fromRequest;

    ParameterKind(String oasName, Function<Request, List<Parameter>> fromRequest) {
      this.oasName = oasName;
      this.fromRequest = fromRequest;
    }
}
