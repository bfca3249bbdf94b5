package com.garletia.connectivity.rest.commons.api.data.sample;

import java.io.ByteArrayInputStream;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RequestTemplateUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

/**
 * Base class of generated sample data providers: the sample is the response to the request that the subclass
 * describes by its path template, request builder and parameter bindings.
 */
public abstract class RestSampleDataProvider<T, A> implements SampleDataProvider<T, A> {

  @Config
  protected RestConfiguration config;

  @Connection
  protected RestConnection connection;

  @Inject
  protected ExpressionLanguage expressionLanguage;

  protected abstract String getPathTemplate();

  protected abstract RestRequestBuilder getRequestBuilder(String path);

  protected abstract RequestParameterBinding getParameterBinding();

  protected abstract MultiMap<String, TypedValue<?>> getParameterValues();

  @Override
  public String getId() {
    return getClass().getSimpleName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Result<T, A> getSample() throws SampleDataException {
    RestRequestBuilder request = RequestTemplateUtils.buildRequest(getPathTemplate(), this::getRequestBuilder,
                                                                   getParameterBinding(), getParameterValues(),
                                                                   expressionLanguage);
    try {
      org.mule.runtime.extension.api.runtime.operation.Result<TypedValue<String>, HttpResponseAttributes> response =
          RequestStreamingUtils.doRequestAndConsumeString(connection, config, request, MediaType.APPLICATION_JSON);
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
