package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The attributes resolver of the sources that the REST SDK generates: every HTTP response attribute.
 */
public class SdkHttpResponseAttributesMetadataResolver extends HttpResponseAttributesMetadataResolver {

  @Override
  public String getCategoryName() {
    return "http-response-attributes";
  }
}
