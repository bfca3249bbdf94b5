/*
 * Lets the extension loader read the optional dynamic schema declared on a type's graph.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.AMFProperty;

import java.util.Optional;

public interface DynamicSchemaExtendedRoot {
    @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#dynamicSchema")
    Optional<DynamicSchema> getDynamicSchema();
}
