package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.datasense.valueprovider.RestValueProvider;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.BindingField;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.SdkTrigger;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkNativeValueProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkValueProvidable;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkValueProviderDefinition;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Names and binding checks shared by the resolver templates.
 */
public class SdkResolverUtil {

  private static final String VALUE_PROVIDER_SUFFIX = "ValueProvider";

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
   * "queryParameters.limit", or as "request.<query|path|header>.<externalName>", e.g. "request.query.limit", the name
   * not followed by another word character.
   */
  public static boolean isBoundScript(SdkParameter sdkParameter, String script) {
    ParameterType type = sdkParameter.getParameterType();
    String request = DWBindings.REQUEST.getBinding() + "."
        + (type == ParameterType.URI ? DWBindings.PATH.getBinding() : type.getName()) + ".";
    String name = Pattern.quote(sdkParameter.getExternalName()) + "(?!\\w)";
    return script != null && Pattern.compile(Pattern.quote(type.getBinding() + ".") + name + "|" + Pattern.quote(request) + name)
        .matcher(script).find();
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
   * The value provider template of a parameter or a field: none without a value provider, the native class for a
   * definition that names one, else the class written for an inline definition or for a reference to a declared
   * one. The class is named by the owner (the operation or trigger whose parameters it may read) and the name.
   */
  public static SdkResolverTemplate getValueProviderTemplate(Path outputDir, ConnectorModel connectorModel,
                                                             SdkConnector sdkConnector,
                                                             ResolverExpression<ValueProviderDefinition> valueProvider,
                                                             String name, JavaTemplateEntity owner,
                                                             RestSdkRunConfiguration runConfiguration) {
    if (valueProvider == null) {
      return null;
    }
    if (valueProvider instanceof ValueProviderDefinition
        && StringUtils.isNotBlank(((ValueProviderDefinition) valueProvider).getFqn())) {
      return new SdkNativeValueProvider(outputDir, connectorModel, (ValueProviderDefinition) valueProvider, runConfiguration);
    }
    SdkValueProvidable valueProvidable = owner instanceof SdkValueProvidable ? (SdkValueProvidable) owner : null;
    List<SdkParameter> parameters = valueProvidable == null ? Collections.emptyList() : valueProvidable.getAllParameters();
    String javaClassName = (valueProvidable == null ? "" : valueProvidable.getJavaClassName())
        + JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(name)) + VALUE_PROVIDER_SUFFIX;
    SdkValueProviderDefinition definition = new SdkValueProviderDefinition(valueProvider, owner instanceof SdkTrigger);
    String packageName = connectorModel.getBasePackage() + ".internal.metadata.values";
    TypeName superclass = TypeName.get(RestValueProvider.class);
    if (valueProvider instanceof ResolverReference) {
      ResolverReference<?> reference = (ResolverReference<?>) valueProvider;
      return new SdkResolverProviderReference(outputDir, connectorModel, reference, definition, packageName, javaClassName,
                                              getDeclarationJavaClassName(reference, VALUE_PROVIDER_SUFFIX), superclass,
                                              parameters, sdkConnector.getParentValueProviders(), runConfiguration);
    }
    ValueProviderDefinition inline = (ValueProviderDefinition) valueProvider;
    return new SdkResolverProvider(outputDir, connectorModel, definition, packageName, javaClassName, superclass, parameters,
                                   getArguments(inline.getRequest()), inline.getScript(), runConfiguration);
  }

  /**
   * The class that every reference to a declaration extends is named by the declaration.
   */
  public static String getDeclarationJavaClassName(ResolverReference<?> reference, String suffix) {
    return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(reference.getDeclaration().getName())) + suffix;
  }

  /**
   * The arguments of a request's headers, query parameters and URI parameters; none without a request.
   */
  public static List<Argument> getArguments(HttpRequestDataExpression request) {
    HttpRequestBinding binding = request == null ? null : request.getHttpRequestBinding();
    if (binding == null) {
      return Collections.emptyList();
    }
    return Stream.of(binding.getHeader(), binding.getQueryParameter(), binding.getUriParameter())
        .filter(Objects::nonNull).flatMap(List::stream).collect(Collectors.toList());
  }

  /**
   * The arguments that read the body: the resolver gets a field of each, which the body binding sets.
   */
  public static List<BindingField> getBindingFields(List<Argument> arguments) {
    return arguments.stream().filter(DataWeaveExpressionParser::isBodyBindingUsed)
        .map(argument -> new BindingField(argument.getName(), argument.getValue().getValue()))
        .collect(Collectors.toList());
  }
}
