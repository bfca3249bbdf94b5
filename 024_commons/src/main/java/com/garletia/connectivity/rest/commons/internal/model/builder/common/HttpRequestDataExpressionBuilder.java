/*
 * Collects a resolver's HTTP request through configurer callbacks and turns it into an
 * HttpRequestDataExpression. build runs the configurer on a fresh builder, then passes on the
 * path, the method, the output media type and the binding holder. BindingBuilder is an inner
 * class, so its uriParameter, queryParameter and header calls append, in call order, to the lists
 * of this builder's single binding object.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.List;
import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpression;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpressionBinding;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpressionBinding.Argument;

import org.mule.runtime.api.metadata.MediaType;

/**
 * The request of a resolver: path, method, the media type its response is read as, and the arguments of its
 * URI parameters, query parameters and headers.
 */
public class HttpRequestDataExpressionBuilder {

  private String path;
  private String method;
  /**
   * Stays JSON unless outputMediaType replaces it with the parsed text.
   */
  private MediaType outputMediaType = MediaType.APPLICATION_JSON;
  /**
   * There is one binding object per request builder, and each BindingBuilder handed out writes
   * into it, so calling bindings twice adds to the same lists rather than replacing them.
   */
  private final HttpRequestDataExpressionBinding bindings = new HttpRequestDataExpressionBinding();

  public HttpRequestDataExpressionBuilder path(String path) {
    this.path = path;
    return this;
  }

  public HttpRequestDataExpressionBuilder method(String method) {
    this.method = method;
    return this;
  }

  public HttpRequestDataExpressionBuilder outputMediaType(String outputMediaType) {
    this.outputMediaType = MediaType.parse(outputMediaType);
    return this;
  }

  public HttpRequestDataExpressionBuilder bindings(Consumer<BindingBuilder> bindingsConfigurer) {
    bindingsConfigurer.accept(new BindingBuilder());
    return this;
  }

  public static HttpRequestDataExpression build(Consumer<HttpRequestDataExpressionBuilder> requestConfigurer) {
    HttpRequestDataExpressionBuilder builder = new HttpRequestDataExpressionBuilder();
    requestConfigurer.accept(builder);
    return new HttpRequestDataExpression(builder.path, builder.method, builder.outputMediaType, builder.bindings);
  }

  /**
   * The arguments of the request's parameters, each given by an expression.
   */
  public class BindingBuilder {

    public BindingBuilder uriParameter(String name, Consumer<ArgumentBuilder> argumentConfigurer) {
      return add(bindings.getUriParameters(), name, argumentConfigurer);
    }

    public BindingBuilder queryParameter(String name, Consumer<ArgumentBuilder> argumentConfigurer) {
      return add(bindings.getQueryParameters(), name, argumentConfigurer);
    }

    public BindingBuilder header(String name, Consumer<ArgumentBuilder> argumentConfigurer) {
      return add(bindings.getHeaders(), name, argumentConfigurer);
    }

    private BindingBuilder add(List<Argument> arguments, String name, Consumer<ArgumentBuilder> argumentConfigurer) {
      // Duplicate names are not merged: a second argument with the same name is appended as
      // another entry.
      arguments.add(ArgumentBuilder.build(name, argumentConfigurer));
      return this;
    }
  }
}
