/*
 * Gives read access to an operation's optional include flag, which is mapped from the include
 * extension property of its graph.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.include;

import com.garletia.amf.loader.AMFProperty;

import java.util.Optional;

interface IncludeExtendedOperation {

  @AMFProperty(value = "http://a.ml/vocabularies/rest-sdk-open-api-extensions#include")
  Optional<Boolean> getInclude();
}
