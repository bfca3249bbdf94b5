/*
 * Generates the Java class of a resolver defined inline; its constants, build method and
 * evaluation context kind all come from the SdkResolverDefinition it holds, so one class serves
 * both value providers and sample data. The package, class name and superclass are fixed by the
 * factory that creates it. An owner parameter counts as bound when the inline script or an
 * argument expression reads it, and arguments that read the body become binding fields.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.BindingField;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;

/**
 * The class of a value provider or sample data provider given inline: the definition's constants and build method,
 * a field for each parameter of its owner that the definition's arguments or script read, and the evaluation
 * context that binds them.
 */
public class SdkResolverProvider extends AbstractSdkResolverProvider {

  private final SdkResolverDefinition<?> definition;
  private final String packageName;
  private final String javaClassName;
  private final TypeName superclass;
  private final List<SdkParameter> parameters;
  private final List<Argument> arguments;
  /**
   * The inline script; it is null-tolerant, as isBoundScript treats a null script as binding
   * nothing.
   */
  private final String script;

  public SdkResolverProvider(Path outputDir, ConnectorModel connectorModel, SdkResolverDefinition<?> definition,
                             String packageName, String javaClassName, TypeName superclass,
                             List<SdkParameter> parameters, List<Argument> arguments, String script,
                             RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.definition = definition;
    this.packageName = packageName;
    this.javaClassName = javaClassName;
    this.superclass = superclass;
    this.parameters = parameters;
    this.arguments = arguments;
    this.script = script;
  }

  @Override
  public String getPackage() {
    return packageName;
  }

  @Override
  public String getJavaClassName() {
    return javaClassName;
  }

  @Override
  protected TypeName getSuperClass() {
    return superclass;
  }

  @Override
  protected void buildClass(TypeSpec.Builder classBuilder) {
    // Members are added in this order, constants first and the evaluation context method last; the
    // build method's body is the code of the definition's resolver expression.
    definition.addClassConstants(classBuilder);
    addParameterFieldsIfNeeded(classBuilder);
    definition.addBuildMethod(classBuilder, definition.getResolverExpressionBuilder().build());
    addConfigureEvaluationContextMethod(classBuilder);
  }

  @Override
  protected boolean isBoundParameter(SdkParameter sdkParameter) {
    // Bound when the script or any argument expression reads the parameter, e.g.
    // "queryParameters.limit" or "request.query.limit" for a query parameter named limit, but not
    // "queryParameters.limitX".
    return SdkResolverUtil.isBoundScript(sdkParameter, script)
        || arguments.stream().anyMatch(argument -> SdkResolverUtil.isBoundScript(sdkParameter, argument.getExpression()));
  }

  @Override
  protected List<SdkParameter> getAllParameters() {
    // The whole parameter list of the owning operation or trigger, as the factory passed it,
    // unfiltered.
    return parameters;
  }

  @Override
  protected List<BindingField> getBindingFields() {
    // Only arguments whose expression uses the body binding yield a field, each named by its
    // argument and carrying the argument's value.
    return SdkResolverUtil.getBindingFields(arguments);
  }

  @Override
  protected String getEvaluationContextKind() {
    return definition.getEvaluationContextKind();
  }
}
