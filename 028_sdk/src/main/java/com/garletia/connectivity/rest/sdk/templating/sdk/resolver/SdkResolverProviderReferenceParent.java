/*
 * Generates the shared parent class for all references to one resolver declaration, using the
 * package, class name and superclass that SdkResolverProviderReference passes in. It reports no
 * parameters, binds none and has no binding fields, so the parent holds nothing tied to a
 * particular owner. Only the evaluation context kind is read from the definition here; the
 * definition also goes to the superclass.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.BindingField;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/**
 * The abstract class that every reference to one resolver declaration extends: it declares the resolver. It binds
 * no parameter of its own; each reference binds those of its owner.
 */
public class SdkResolverProviderReferenceParent extends AbstractSdkResolverProviderReferenceParent {

  private final SdkResolverDefinition<?> definition;
  private final String packageName;
  private final String javaClassName;
  /**
   * The superclass of the generated parent class, e.g. RestValueProvider for a value provider
   * declaration.
   */
  private final TypeName superclass;

  public SdkResolverProviderReferenceParent(Path outputDir, ConnectorModel connectorModel,
                                            ResolverReference<?> resolverReference, SdkResolverDefinition<?> definition,
                                            String packageName, String javaClassName, TypeName superclass,
                                            RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, resolverReference, definition, runConfiguration);
    this.definition = definition;
    this.packageName = packageName;
    this.javaClassName = javaClassName;
    this.superclass = superclass;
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
  protected boolean isBoundParameter(SdkParameter sdkParameter) {
    // Always false: no parameter is bound at the parent level, whatever it is.
    return false;
  }

  @Override
  protected List<SdkParameter> getAllParameters() {
    // Empty because references from different owners with different parameters share this one
    // parent; each reference supplies its owner's parameters itself.
    return Collections.emptyList();
  }

  @Override
  protected List<BindingField> getBindingFields() {
    // Empty as well: body bindings depend on each reference's arguments, which the parent does not
    // know.
    return Collections.emptyList();
  }

  @Override
  protected String getEvaluationContextKind() {
    return definition.getEvaluationContextKind();
  }
}
