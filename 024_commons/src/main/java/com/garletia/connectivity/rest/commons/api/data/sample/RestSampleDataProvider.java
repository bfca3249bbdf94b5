package com.garletia.connectivity.rest.commons.api.data.sample;

import java.io.ByteArrayInputStream;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RequestTemplate;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

/**
 * Base class of generated sample data providers: the sample is the response to the request that the subclass
 * describes by its path template, request builder and parameter bindings.
 */
public abstract class RestSampleDataProvider<T, A> extends RequestTemplate implements SampleDataProvider<T, A> {

  @Override
  public String getId() {
    return getClass().getSimpleName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Result<T, A> getSample() throws SampleDataException {
    try {
      org.mule.runtime.extension.api.runtime.operation.Result<TypedValue<String>, HttpResponseAttributes> response = sendRequest();
      TypedValue<String> body = response.getOutput();
      return Result.<T, A>builder().output((T) new ByteArrayInputStream(body.getValue().getBytes(
                                                                                           body.getDataType().getMediaType()
                                                                                               .getCharset()
                                                                                               .orElse(config.getCharset()))))
          .attributes((A) response.getAttributes().orElse(null)).mediaType(body.getDataType().getMediaType()).build();
    } catch (RuntimeException e) {
      throw new SampleDataException("Failed to get sample data: " + e.getMessage(), "CONNECTION_FAILURE", e);
    }
  }
}
