package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.Map;

/**
 * Generates a concrete resolver class for each reference. Its superclass is an abstract parent
 * generated once per declaration key and reused by later references with the same key.
 */
public abstract class AbstractSdkResolverProviderReference
    extends AbstractSdkResolverProvider {


  /**
   * Field containing the resolver name declared.
   */
  public static final String RESOLVER_NAME_FIELD = "RESOLVER_NAME";

  /**
   * Resolver reference this class represents.
   */
  private final ResolverReference<?> reference;

  /**
   * Definition result for the resolver declaration.
   */
  private final SdkResolverDefinition<?> sdkResolverDefinition;

  /**
   * Declaration defining the resolver reference.
   */
  private final ResolverDeclaration<?> declaration;

  /**
   * Not final because it is assigned in applyTemplates. It stays null until then, so getSuperClass
   * is only meaningful after that call.
   */
  private TypeName superclass;

  /**
   * Whether Extensions API specific variants should be included.
   */
  private final boolean useExtensionsApi;

  /**
   * Initialize this class template to generate the resolver information.
   */
  public AbstractSdkResolverProviderReference(Path outputDir,
      ConnectorModel connectorModel, ResolverReference<?> reference,
      SdkResolverDefinition<?> sdkResolverDefinition, RestSdkRunConfiguration runConfiguration,
      boolean useExtensionsApi) {
    super(outputDir, connectorModel, runConfiguration);
    this.reference = reference;
    this.sdkResolverDefinition = sdkResolverDefinition;
    declaration = reference.getDeclaration();
    this.useExtensionsApi = useExtensionsApi;
  }

  /**
   * Adds the method which returns the resolver declaration for the reference used.
   */
  protected void addBuildMethod(TypeSpec.Builder classBuilder) {
    sdkResolverDefinition.addBuildMethod(classBuilder, generateBuildMethodBody());
  }

  /**
   * Generate the method body for build method generation.
   */
  private CodeBlock generateBuildMethodBody() {
    CodeBlock.Builder builder = CodeBlock.builder();
    // The referenceBuilder lambda opened here is closed by the ")" appended after the arguments.
    // RESOLVER_NAME resolves to the parent's protected static field.
    builder.add("builder.reference(referenceBuilder -> referenceBuilder.declaration($1L)",
        RESOLVER_NAME_FIELD);
    // Each argument value is emitted as a quoted expression string. With no arguments, only the
    // declaration call is produced.
    for (Argument arg : reference.getArguments()) {
      builder.add(
          ".argument($1S, argumentBuilder -> argumentBuilder.value(valueBuilder -> valueBuilder.expression($2S)))",
          arg.getName(), arg.getValue().getValue());
    }
    builder.add(")");
    return builder.build();
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The Extensions API variant gets its own key, so both variants of one declaration get
    // separate parents. For example, "foo" becomes "fooextensions-api" or stays "foo".
    String declarationKey =
        declaration.getName() + (useExtensionsApi ? "extensions-api" : "");
    // Reuse depends on getAllParents returning the same map across references. A fresh map per
    // call would regenerate the parent every time.
    if (getAllParents().containsKey(declarationKey)) {
      superclass = getAllParents().get(declarationKey);
    } else {
      AbstractSdkResolverProviderReferenceParent parent = getNewParent(useExtensionsApi);
      // The parent is written and registered before this class, so superclass is set when
      // super.applyTemplates builds it.
      parent.applyTemplates();
      superclass = parent.getTypeName();
      getAllParents().put(declarationKey, superclass);
    }
    super.applyTemplates();
  }

  /**
   * Get the storage for all parents that has been generated as a map for declaration name vs
   * typeName
   *
   * @return the generated parent type names by declaration key
   */
  protected abstract Map<String, TypeName> getAllParents();

  /**
   * Gets the new parent class to generate for this reference. The abstract parent class is used for
   * all resolver definitions that has the same reference name.
   *
   * @param useExtensionsApi whether the parent must use the extensions api
   *
   * @return a new parent for the reference
   */
  protected abstract AbstractSdkResolverProviderReferenceParent getNewParent(
      boolean useExtensionsApi);

  /**
   * Get this reference parent class.
   */
  @Override
  protected TypeName getSuperClass() {
    return superclass;
  }


  /**
   * Check if the given parameter is bound in the resolver reference arguments.
   */
  @Override
  protected boolean isBoundParameter(SdkParameter sdkParameter) {
    // A parameter counts as bound when any argument's expression references it according to
    // isBoundScript. With no arguments, nothing is bound.
    return reference.getArguments().stream().anyMatch(x -> SdkResolverUtil
        .isBoundScript(sdkParameter, x.getValue().getValue()));
  }

  /**
   * Build the class with the definition and children
   */
  @Override
  protected void buildClass(TypeSpec.Builder classBuilder) {
    // Fields come first because the generated buildEvaluationContext refers to them by name.
    addParameterFieldsIfNeeded(classBuilder);
    addBuildMethod(classBuilder);
    addConfigureEvaluationContextMethod(classBuilder);
  }
}
