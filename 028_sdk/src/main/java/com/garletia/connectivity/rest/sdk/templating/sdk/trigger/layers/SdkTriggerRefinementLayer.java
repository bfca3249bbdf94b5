/*
 * Generates the abstract middle class of a trigger's generation-gap hierarchy. That class extends
 * the given base class, adds no members and carries a fixed Javadoc. Its name and package are
 * derived by overriding getJavaClassName and getPackage, so the writer places it in a
 * ".refinement" subpackage under a "Refinement"-suffixed name.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

public class SdkTriggerRefinementLayer extends AbstractSdkTriggerLayer {

  public static final String REFINEMENT_LAYER_JAVADOC =
      "This refinement is the middle layer of the trigger generation gap pattern. It can be overridden to add custom logic in the trigger.";

  private final TypeName baseClass;

  public SdkTriggerRefinementLayer(Path outputDir,
                                   ConnectorModel connectorModel,
                                   SdkConnector sdkConnector,
                                   Trigger trigger,
                                   String javaClassName,
                                   String packageName,
                                   TypeName baseClass,
                                   RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, sdkConnector, trigger, javaClassName, packageName, runConfiguration);

    this.baseClass = baseClass;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateClass();
  }

  private void generateClass() throws TemplatingException {
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .addModifiers(Modifier.ABSTRACT)
        .superclass(baseClass)
        .addJavadoc(REFINEMENT_LAYER_JAVADOC);

    // The name and package come from the overrides below, and the trigger's isRefined flag is
    // passed to the writer along with true.
    writeClassToFile(classBuilder.build(), getPackage(), true, trigger.isRefined());
  }

  @Override
  public String getJavaClassName() {
    // For example, "OnNewItem" becomes "OnNewItemRefinement"; every call on this object sees the
    // suffixed name.
    return super.getJavaClassName() + "Refinement";
  }

  @Override
  public String getPackage() {
    // For example, package "a.b" becomes "a.b.refinement".
    return super.getPackage() + ".refinement";
  }
}
