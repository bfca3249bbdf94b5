package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkNativeValueProvider;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Names and binding checks shared by the resolver templates.
 */
public class SdkResolverUtil {

  private SdkResolverUtil() {}

  /**
   * The Java name of the resolver parameter that an argument sets, as the resolver's fields are named.
   */
  public static String getActingParameterJavaName(Argument argument) {
    return JavaUtils.getParameterJavaName(XmlUtils.getXmlName(argument.getName()), false);
  }

  /**
   * The name of the binding builder method for a parameter type. Any type other than URI, QUERY
   * and HEADER throws IllegalArgumentException.
   */
  public static String getBindingMethod(ParameterType parameterType) {
    switch (parameterType) {
      case URI:
        return "uriParameter";
      case QUERY:
        return "queryParameter";
      case HEADER:
        return "header";
      default:
        throw new IllegalArgumentException(String.format("Parameter type not supported: '%s'. This is a bug.", parameterType));
    }
  }

  /**
   * A parameter is bound by a script that reads it as "<binding>.<externalName>", e.g.
   * "queryParameters.limit".
   */
  public static boolean isBoundScript(SdkParameter sdkParameter, String script) {
    return script != null
        && script.contains(sdkParameter.getParameterType().getBinding() + "." + sdkParameter.getExternalName());
  }

  /**
   * A parameter is bound by a request binding when a binding expression of any kind reads it.
   */
  public static boolean isBoundParameterForHttpBinding(SdkParameter sdkParameter, HttpRequestBinding httpRequestBinding) {
    if (httpRequestBinding == null) {
      return false;
    }
    return isBoundByAny(sdkParameter, httpRequestBinding.getUriParameter())
        || isBoundByAny(sdkParameter, httpRequestBinding.getQueryParameter())
        || isBoundByAny(sdkParameter, httpRequestBinding.getHeader());
  }

  private static boolean isBoundByAny(SdkParameter sdkParameter, List<Argument> arguments) {
    return arguments != null && arguments.stream().anyMatch(argument -> isBoundScript(sdkParameter, argument.getExpression()));
  }

  /**
   * The value provider template of a parameter or a field: none without a value provider, the
   * native class for a definition that names one. The tree holds no template of the other value
   * provider classes, so any other value provider stops the generation.
   */
  public static SdkResolverTemplate getValueProviderTemplate(Path outputDir, ConnectorModel connectorModel,
                                                             ResolverExpression<ValueProviderDefinition> valueProvider,
                                                             String ownerName, RestSdkRunConfiguration runConfiguration) {
    if (valueProvider == null) {
      return null;
    }
    if (valueProvider instanceof ValueProviderDefinition
        && StringUtils.isNotBlank(((ValueProviderDefinition) valueProvider).getFqn())) {
      return new SdkNativeValueProvider(outputDir, connectorModel, (ValueProviderDefinition) valueProvider, runConfiguration);
    }
    throw new IllegalArgumentException(String.format("No value provider template for '%s'.", ownerName));
  }
}
