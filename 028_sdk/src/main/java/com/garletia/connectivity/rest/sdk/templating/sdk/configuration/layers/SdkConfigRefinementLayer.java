package com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

/**
 * The refinement layer of the configuration generation gap. It writes an abstract class that extends the
 * interceptor layer; a configuration marked refined in the descriptor gets it in the refinement folder, where the
 * author keeps it.
 */
public class SdkConfigRefinementLayer extends AbstractSdkConfigLayer {

  public static final String REFINEMENT_LAYER_JAVADOC =
      "This refinement is a layer of the configuration generation gap pattern. It can be overridden to add custom logic in the configuration.";

  private final TypeName baseClass;

  public SdkConfigRefinementLayer(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                  String javaClassName, String packageName, TypeName baseClass,
                                  RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, sdkConnector, javaClassName, packageName, runConfiguration);
    this.baseClass = baseClass;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .addModifiers(Modifier.ABSTRACT)
        .superclass(baseClass)
        .addJavadoc(REFINEMENT_LAYER_JAVADOC);

    // A descriptor without a configuration section leaves the model's configuration unset: not refined.
    ConnectorConfiguration configuration = connectorModel.getConnectorConfiguration();
    writeClassToFile(classBuilder.build(), getPackage(), true, configuration != null && configuration.isRefined());
  }

  /**
   * Suffixes the parent name, so the configuration class Foo gives FooRefinement.
   */
  @Override
  public String getJavaClassName() {
    return super.getJavaClassName() + REFINEMENT_CLASSNAME_SUFFIX;
  }

  /**
   * Nests under the parent package, so com.x gives com.x.refinement.
   */
  @Override
  public String getPackage() {
    return super.getPackage() + REFINEMENT_PACKAGE_SUFFIX;
  }
}
