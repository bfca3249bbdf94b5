/*
 * Generates the value provider class for a parameter whose value provider is a resolver reference.
 * Before its own generation it makes sure an abstract parent class exists for the referenced
 * declaration, and it extends that parent. The parent's type is cached by declaration name in the
 * connector's parent map, so the parent is generated only once per name. The generated build body
 * points to the parent's RESOLVER_NAME constant and passes each reference argument as an
 * expression.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.regex.Pattern;

public class SdkValueProviderReference extends AbstractSdkValueProvider {

  public static final String RESOLVER_NAME_FIELD = "RESOLVER_NAME";
  private final ResolverReference<ValueProviderDefinition> reference;
  private final ResolverDeclaration<ValueProviderDefinition> declaration;
  private final SdkConnector sdkConnector;
  private TypeName superclass;

  public SdkValueProviderReference(Path outputDir,
                                   ConnectorModel connectorModel,
                                   SdkConnector sdkConnector,
                                   Parameter parameter,
                                   SdkOperation operation,
                                   RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, parameter, operation, runConfiguration);
    this.sdkConnector = sdkConnector;
    // Precondition: the parameter's value provider must be a ResolverReference, or this cast fails
    // at construction.
    this.reference = (ResolverReference<ValueProviderDefinition>) parameter.getValueProvider();
    this.declaration = reference.getDeclaration();
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Only the first reference to a declaration name generates the parent class. Later references
    // reuse the cached type, so all of them share one superclass.
    if (!sdkConnector.getParentValueProviders().containsKey(declaration.getName())) {
      SdkValueProviderReferenceParent parent = new SdkValueProviderReferenceParent(outputDir, connectorModel, parameter, sdkOperation, runConfiguration);
      parent.applyTemplates();
      superclass = parent.getTypeName();
      sdkConnector.getParentValueProviders().put(declaration.getName(), superclass);
    } else {
      superclass = sdkConnector.getParentValueProviders().get(declaration.getName());
    }

    super.applyTemplates();
  }

  @Override
  protected TypeName getSuperClass() {
    // Stays null until applyTemplates has assigned it.
    return superclass;
  }

  @Override
  protected CodeBlock generateBuildMethodBody() {
    CodeBlock.Builder builder = CodeBlock.builder();

    // RESOLVER_NAME is written as a bare identifier that resolves to the protected constant on the
    // generated parent. For arguments a="x" and b="y", the output is the declaration call followed
    // by .argument("a", ... expression("x")) and .argument("b", ... expression("y")), then the
    // closing parenthesis.
    builder.add("builder.reference(referenceBuilder -> referenceBuilder.declaration($1L)", RESOLVER_NAME_FIELD);
    for (Argument arg : reference.getArguments()) {
      builder.add(".argument($1S, argumentBuilder -> argumentBuilder.value(valueBuilder -> valueBuilder.expression($2S)))", arg.getName(),
                  arg.getValue().getValue());
    }
    builder.add(")");

    return builder.build();
  }

  @Override
  protected boolean isBoundParameter(ParameterType parameterType, SdkParameter sdkParameter) {
    // A parameter counts as bound when any argument expression contains
    // "<bindingMethod>.<externalName>" not followed by another word character.
    String searchParam = getBindingMethod(parameterType) + "." + sdkParameter.getExternalName();
    // Pattern.quote makes the dot literal. With search text p.id, the expression "p.id + 1"
    // matches, while "p.ids" does not.
    Pattern searchPattern = Pattern.compile(Pattern.quote(searchParam) + "(?!\\w)");
    return reference.getArguments().stream().anyMatch(x -> searchPattern.matcher(x.getValue().getValue()).find());
  }

  @Override
  protected boolean needsClassConstants() {
    return false;
  }


}
