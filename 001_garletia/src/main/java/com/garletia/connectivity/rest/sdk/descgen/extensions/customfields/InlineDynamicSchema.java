/*
 * A dynamic schema declared inline. The loader builds it from the extension graph with the request
 * to call and a transformation expression, and the declaration's location is kept in
 * DynamicSchema. The processor turns the request into an HTTP request descriptor and uses the
 * expression's text as the resolver's transformation script.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;
import com.garletia.amf.loader.Location;
import com.garletia.connectivity.rest.sdk.descgen.extensions.common.Expression;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#InlineDynamicSchemaDeclaration")
public class InlineDynamicSchema extends DynamicSchema {

    private final Request request;
    private final Expression transformation;

    public InlineDynamicSchema(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#request") Request request,
            @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#expression") Expression transformation, Location location) {
        super(location);
        this.request = request;
        this.transformation = transformation;
    }

    public Request getRequest() {
        return request;
    }

    public Expression getTransformation() {
        return transformation;
    }

    @Override
    public String toString() {
        return "InlineDynamicSchema{" +
                "request=" + request +
                ", transformation=" + transformation +
                '}';
    }
}
