/*
 * Builds the output metadata type for a JSON schema whose custom-field part is filled in from a
 * live HTTP response. It sends a request over the metadata context's connection, using the method,
 * path and parameter bindings that the subclass supplies. A subclass script turns the response
 * into a custom-field JSON schema. That schema, the selector and the static schema path then go to
 * TypeParameterResolverUtil, which merges them into the final type. Subclasses supply the five
 * abstract values and may override the request bindings, the evaluation context and the
 * configuration lookup.
 */
package com.garletia.connectivity.rest.commons.api.datasense.metadata.common;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.dw.HttpResponseDWBinding;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.model.builder.common.EvaluationContextBuilderFactory;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.ResolverUtil;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;

public abstract class JsonCustomFieldsHttpMetadataResolver {

  /**
   * Location of the static JSON schema, read through the class loader, whose custom-field object
   * gets extended.
   */
  protected abstract String getSchemaPath();

  protected abstract String getMethod();

  protected abstract String getPath();

  /**
   * Expression run with the response body and response binding; its JSON string result is loaded
   * as the JSON schema of the custom fields.
   */
  protected abstract String getTransformationScript();

  /**
   * Expression run against the loaded static schema type to pick out the object that holds the
   * custom fields.
   */
  protected abstract String getSelector();

  public MetadataType resolveMetadataType(MetadataContext metadataContext, Object key)
      throws MetadataResolvingException {
    try {
      RestConnection connection = getConnection(metadataContext);
      RestConfiguration configuration = getConfiguration(metadataContext);
      RestRequestBuilder requestBuilder = getRestRequestBuilder(key, connection, configuration);

      String customFieldSchema = doRequestAndTransformSchema(connection, configuration, requestBuilder);
      MetadataType metadataType =
          TypeParameterResolverUtil.resolveType(configuration.getExpressionLanguageMetadataService(), customFieldSchema,
                                                getSelector(), getSchemaPath(), MetadataFormat.JSON);

      return metadataType;
    } catch (Exception e) {
      // Every failure is wrapped here with FailureCode.UNKNOWN, including a missing connection, a
      // missing configuration or a failed request, so the INVALID_CONFIGURATION code set in
      // getConfiguration does not reach callers.
      throw new MetadataResolvingException("Error generating metadata output type", FailureCode.UNKNOWN, e);
    }
  }

  private String doRequestAndTransformSchema(RestConnection connection, RestConfiguration configuration,
                                             RestRequestBuilder requestBuilder) {
    Result<TypedValue<String>, HttpResponseAttributes> response =
        RequestStreamingUtils.doRequestAndConsumeString(connection, configuration, requestBuilder,
                                                        MediaType.APPLICATION_JSON,
                                                        configuration.getExpressionLanguage());
    // Missing response attributes are passed to the binding as null rather than failing.
    HttpResponseDWBinding httpResponseDWBinding =
        new HttpResponseDWBinding(response.getOutput(), response.getAttributes().orElse(null));

    // The script sees the body as payload, and the body together with the attributes under the
    // response binding; its result is taken as a JSON string.
    return configuration.getExpressionLanguage()
        .evaluate(getTransformationScript(), DataType.JSON_STRING, BindingContext.builder()
            .addBinding("payload", response.getOutput())
            .addBinding(DWBindings.RESPONSE.getBinding(), TypedValue.of(httpResponseDWBinding)).build())
        .getValue().toString();
  }

  private RestRequestBuilder getRestRequestBuilder(Object key, RestConnection connection,
                                                   RestConfiguration configuration) {
    RestRequestBuilder restRequestBuilder =
        new RestRequestBuilder(connection.getBaseUri(), getPath(), HttpConstants.Method.valueOf(getMethod()));
    // The interceptor is attached only when the configuration defines one.
    if (configuration.getResponseInterceptorDescriptor() != null) {
      restRequestBuilder
          .responseInterceptorDescriptor(configuration.getResponseInterceptorDescriptor());
    }
    // A parent context built from configuration and connection is the root; the key-specific
    // context below is derived from it.
    EvaluationContext parentEvaluationContext = ResolverUtil.createParentEvaluationContext(null,
                                                                                           configuration, connection,
                                                                                           configuration
                                                                                               .getExpressionLanguage());
    EvaluationContextBuilderFactory evaluationContextBuilderFactory =
        new EvaluationContextBuilderFactory(parentEvaluationContext);
    EvaluationContext evaluationContext = buildEvaluationContext(evaluationContextBuilderFactory, key);

    HttpRequestBinding requestBindings = getRequestBindings();
    // Each binding value is an expression resolved as a string in the context built above and
    // added under its key.
    for (ParameterBinding binding : requestBindings.getUriParams()) {
      restRequestBuilder.addUriParam(binding.getKey(),
                                     (String) evaluationContext.resolve(binding.getValue(), DataType.STRING).getValue());
    }
    for (ParameterBinding binding : requestBindings.getQueryParams()) {
      restRequestBuilder.addQueryParam(binding.getKey(),
                                       (String) evaluationContext.resolve(binding.getValue(), DataType.STRING).getValue());
    }
    for (ParameterBinding binding : requestBindings.getHeaders()) {
      restRequestBuilder.addHeader(binding.getKey(),
                                   (String) evaluationContext.resolve(binding.getValue(), DataType.STRING).getValue());
    }
    return restRequestBuilder;
  }

  /**
   * Override to supply URI params, query params and headers whose expressions may use values
   * placed in the context by buildEvaluationContext.
   */
  protected HttpRequestBinding getRequestBindings() {
    return new HttpRequestBinding();
  }

  /**
   * By default the metadata key is ignored and an empty context is returned; override to expose
   * the key to the binding expressions.
   */
  protected EvaluationContext buildEvaluationContext(EvaluationContextBuilderFactory evaluationContextBuilderFactory,
                                                     Object key) {
    return evaluationContextBuilderFactory
        .emptyContextBuilder()
        .build();
  }

  /**
   * A missing connection fails with ConnectionException, which resolveMetadataType then wraps.
   */
  private RestConnection getConnection(MetadataContext context) throws ConnectionException {
    return (RestConnection) context.getConnection()
        .orElseThrow(() -> new ConnectionException("No connection supplied for metadata generation"));
  }


  protected RestConfiguration getConfiguration(MetadataContext context) throws MetadataResolvingException {
    return (RestConfiguration) context.getConfig().orElseThrow(() -> new MetadataResolvingException(
                                                                                                    "No configuration supplied for metadata generation",
                                                                                                    FailureCode.INVALID_CONFIGURATION));
  }

}
