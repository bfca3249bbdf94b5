/*
 * Generates the class for a resolver that refers to a declaration instead of defining it inline.
 * Two classes are involved: this one for the owner, and a parent named after the declaration,
 * whose template getNewParent builds from the parent class name and parent superclass given here.
 * The connector-wide map of parent names to types is handed over through getAllParents, and
 * binding fields come from the reference's own arguments.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.BindingField;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The class of a value provider or sample data provider given by reference to a declared resolver: it extends the
 * declaration's parent class (written by the first reference to it, named by the declaration) and passes its
 * arguments.
 */
public class SdkResolverProviderReference extends AbstractSdkResolverProviderReference {

  private final ResolverReference<?> reference;
  private final SdkResolverDefinition<?> definition;
  private final String packageName;
  private final String javaClassName;
  /**
   * Derived from the declaration's name plus a suffix, so every reference to the same declaration
   * names the same parent.
   */
  private final String parentJavaClassName;
  /**
   * The superclass of the parent class, not of this class: RestValueProvider for value providers,
   * or the parameterized sample data class for sample data.
   */
  private final TypeName parentSuperclass;
  private final List<SdkParameter> parameters;
  /**
   * The connector's shared map, its parent value providers or its parent sample data providers
   * depending on which factory built this reference.
   */
  private final Map<String, TypeName> parents;

  public SdkResolverProviderReference(Path outputDir, ConnectorModel connectorModel, ResolverReference<?> reference,
                                      SdkResolverDefinition<?> definition, String packageName, String javaClassName,
                                      String parentJavaClassName, TypeName parentSuperclass, List<SdkParameter> parameters,
                                      Map<String, TypeName> parents, RestSdkRunConfiguration runConfiguration) {
    // The last argument to the superclass is false; getNewParent below ignores its
    // useExtensionsApi flag and builds the same parent either way.
    super(outputDir, connectorModel, reference, definition, runConfiguration, false);
    this.reference = reference;
    this.definition = definition;
    this.packageName = packageName;
    this.javaClassName = javaClassName;
    this.parentJavaClassName = parentJavaClassName;
    this.parentSuperclass = parentSuperclass;
    this.parameters = parameters;
    this.parents = parents;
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
  protected Map<String, TypeName> getAllParents() {
    return parents;
  }

  @Override
  protected AbstractSdkResolverProviderReferenceParent getNewParent(boolean useExtensionsApi) {
    // The parent shares this reference's package, so a reference and its parent always end up in
    // the same generated package.
    return new SdkResolverProviderReferenceParent(outputDir, connectorModel, reference, definition, packageName,
                                                  parentJavaClassName, parentSuperclass, runConfiguration);
  }

  @Override
  protected List<SdkParameter> getAllParameters() {
    // The full parameter list of the owning operation or trigger, so each reference can bind its
    // own owner's parameters.
    return parameters;
  }

  @Override
  protected List<BindingField> getBindingFields() {
    // Taken from this reference's arguments rather than from the declaration, so two references to
    // one declaration can bind different body values.
    return SdkResolverUtil.getBindingFields(reference.getArguments());
  }

  @Override
  protected String getEvaluationContextKind() {
    return definition.getEvaluationContextKind();
  }
}
