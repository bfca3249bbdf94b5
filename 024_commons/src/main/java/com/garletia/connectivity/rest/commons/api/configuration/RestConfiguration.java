package com.garletia.connectivity.rest.commons.api.configuration;

import java.nio.charset.Charset;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Base configuration of a REST connector: the charset and the default response media type that operations fall
 * back to, plus the expression language the host injects.
 */
public class RestConfiguration {

  @Parameter
  @Optional(defaultValue = "UTF-8")
  @DisplayName("Default Charset")
  @Summary("Charset used when a request or response does not state one")
  private String encoding = "UTF-8";

  @Parameter
  @Optional(defaultValue = "application/json")
  @DisplayName("Default Response Media Type")
  @Summary("Media type of a response that states none")
  private String defaultResponseMediaType = "application/json";

  @Inject
  private ExpressionLanguage expressionLanguage;

  @Inject
  private ExpressionLanguageMetadataService expressionLanguageMetadataService;

  public Charset getCharset() {
    return Charset.forName(encoding);
  }

  public String getDefaultResponseMediaType() {
    return defaultResponseMediaType;
  }

  public ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    return expressionLanguageMetadataService;
  }

  /**
   * Values that expressions see as {@code configuration}; none by default.
   */
  public Object getBindings() {
    return null;
  }

  /**
   * How every response of this configuration is intercepted; none by default.
   */
  public HttpResponseInterceptorDescriptor getResponseInterceptorDescriptor() {
    return null;
  }
}
