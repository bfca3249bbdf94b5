/*
 * Generates the middle class of a trigger's hierarchy: a public abstract Java class with no
 * members that extends a supplied base type and carries a fixed Javadoc. The trigger, class name
 * and package are handed to the parent layer. applyTemplates then builds the class with JavaPoet,
 * and the overrides below add the "Interceptor" suffix to the name and the ".interceptor"
 * subpackage to its location.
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

/**
 * Applies templates for the interceptor layer of the trigger.
 */
public class SdkTriggerInterceptorLayer extends AbstractSdkTriggerLayer {

  /**
   * Emitted word for word as the Javadoc of the generated class.
   */
  public static final String INTERCEPTOR_LAYER_JAVADOC =
      "This interceptor is the middle layer of the "
          + "trigger generation gap pattern. It can be overridden to add custom logic in the trigger.";

  /**
   * Kept unchanged from the constructor and used only as the superclass of the generated class.
   */
  private final TypeName baseClass;

  public SdkTriggerInterceptorLayer(Path outputFolder,
                                    ConnectorModel connectorModel,
                                    SdkConnector sdkConnector,
                                    Trigger trigger,
                                    String javaClassName, String packageName,
                                    TypeName baseClass,
                                    RestSdkRunConfiguration runConfiguration) {
    super(outputFolder, connectorModel, sdkConnector, trigger, javaClassName, packageName, runConfiguration);

    this.baseClass = baseClass;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateClass();
  }

  /**
   * Generates an abstract class extending the base class.
   */
  private void generateClass() throws TemplatingException {
    // The class declares no members, so it inherits everything from baseClass; the overridden
    // getJavaClassName supplies the suffixed name.
    TypeSpec.Builder classBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC).addModifiers(Modifier.ABSTRACT)
        .superclass(baseClass)
        .addJavadoc(INTERCEPTOR_LAYER_JAVADOC);

    writeClassToFile(classBuilder.build(), getPackage(), true);
  }

  @Override
  public String getJavaClassName() {
    // Appends a suffix to the name the parent layer computes, so "OnNewItemTrigger" becomes
    // "OnNewItemTriggerInterceptor".
    return super.getJavaClassName() + "Interceptor";
  }

  @Override
  public String getPackage() {
    // Nests the output under the parent's package, so "org.acme" becomes "org.acme.interceptor".
    return super.getPackage() + ".interceptor";
  }


}
