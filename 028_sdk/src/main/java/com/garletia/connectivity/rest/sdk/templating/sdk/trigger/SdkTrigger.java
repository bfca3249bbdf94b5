/*
 * Generates the sources for one polling trigger as three chained classes: base, refinement and
 * implementation. Each layer is built with the type name of the layer before it. The constructor
 * first fixes the class name and package, then builds the parameters, which are given that class
 * name. It then picks a paginated or plain polling superclass from the trigger's operation and
 * creates the layers in order. applyTemplates writes the three layers and then each parameter.
 * getTypeNameForConfig exposes the implementation layer's type.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.trigger;

import com.garletia.connectivity.rest.commons.api.source.PaginatedBasedRestPollingSource;
import com.garletia.connectivity.rest.commons.api.source.RestPollingSource;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkAuxiliarParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers.SdkTriggerBaseLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers.SdkTriggerImplementationLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers.SdkTriggerRefinementLayer;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkValueProvidable;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class SdkTrigger extends JavaTemplateEntity implements SdkTriggerTemplate, SdkValueProvidable {

  public static final String TRIGGER_CLASSNAME_SUFFIX = "Trigger";
  private static final String PACKAGE_SUFFIX = ".internal.source";

  private final SdkTriggerBaseLayer baseLayer;
  private final SdkTriggerRefinementLayer refinementLayer;
  private final SdkTriggerImplementationLayer implementationLayer;
  private final SdkConnector sdkConnector;
  private final Trigger trigger;
  /**
   * Built once in trigger declaration order and shared by the base layer, the implementation layer
   * and applyTemplates.
   */
  private final List<SdkParameter> sdkParameters;
  private final String javaClassName;
  private final String packageName;

  public SdkTrigger(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                    Trigger trigger, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.sdkConnector = sdkConnector;
    this.trigger = trigger;
    this.javaClassName = getJavaClassName();
    this.packageName = getPackage();
    // The parameters are built after the class name, which each of them is given as its parent's.
    this.sdkParameters = buildSdkParameters();
    // The base layer extends PaginatedBasedRestPollingSource when the operation has pagination,
    // and RestPollingSource otherwise.
    TypeName superclass = ClassName.get(RestPollingSource.class);
    if (trigger.getOperation().hasPagination()) {
      superclass = ClassName.get(PaginatedBasedRestPollingSource.class);
    }
    baseLayer = new SdkTriggerBaseLayer(outputDir, connectorModel, sdkConnector, trigger,
                                        sdkParameters, javaClassName, packageName, superclass, runConfiguration);
    // The refinement layer gets the base layer's type name, and the implementation layer gets the
    // refinement layer's. Each layer therefore must be constructed after the one it builds on.
    refinementLayer = new SdkTriggerRefinementLayer(outputDir, connectorModel, sdkConnector, trigger, javaClassName, packageName,
                                                    baseLayer.getTypeName(), runConfiguration);
    implementationLayer = new SdkTriggerImplementationLayer(outputDir, connectorModel, sdkConnector, trigger,
                                                            javaClassName, packageName,
                                                            refinementLayer.getTypeName(), sdkParameters, runConfiguration);
  }

  @Override
  public String getJavaClassName() {
    // Appends "Trigger" to the converted internal name; for example, a converted name OnNewItem
    // gives OnNewItemTrigger.
    return JavaUtils.getJavaUpperCamelNameFromXml(trigger.getInternalName()) + TRIGGER_CLASSNAME_SUFFIX;
  }

  @Override
  public List<SdkParameter> getAllParameters() {
    return sdkParameters;
  }

  public String getPackage() {
    // For a base package com.example this gives com.example.internal.source.
    return connectorModel.getBasePackage() + PACKAGE_SUFFIX;
  }

  /**
   * An exception from any parameter aborts the whole list; with no trigger parameters the list is
   * empty.
   */
  private List<SdkParameter> buildSdkParameters() throws TemplatingException {
    List<SdkParameter> list = new ArrayList<>();
    for (TriggerParameter parameter : trigger.getParameters()) {
      list.add(buildSdkParameter(parameter));
    }
    return list;
  }

  private SdkAuxiliarParameter buildSdkParameter(TriggerParameter triggerParameter) throws TemplatingException {
    TypeDefinition typeDefinition = triggerParameter.getTypeDefinition();
    // A primitive type is derived from the declared data type only when there is neither an
    // explicit type definition nor a type resolver. With a resolver and no definition,
    // typeDefinition stays null.
    if (typeDefinition == null && triggerParameter.getMuleTypeResolver() == null) {
      typeDefinition = getTypeDefinition(triggerParameter.getType());
    }
    // The external name fills both name slots. A null isRequired is treated as required, and the
    // parameter type is always TRIGGER.
    Parameter parameter = new Parameter(triggerParameter.getDisplayName(), triggerParameter.getExternalName(),
                                        triggerParameter.getExternalName(), ParameterType.TRIGGER, typeDefinition,
                                        triggerParameter.getMuleAlias(), triggerParameter.getDescription(),
                                        triggerParameter.isRequired() == null || triggerParameter.isRequired(), null, false,
                                        triggerParameter.getValueProvider(), triggerParameter.getMuleMetadataKeyId(),
                                        triggerParameter.getMuleTypeResolver(), triggerParameter.getMuleContent(),
                                        Collections.emptyList(), triggerParameter.getSummary(), null);

    // A null content flag is passed on as false.
    return new SdkAuxiliarParameter(outputDir, connectorModel, sdkConnector, trigger.getInternalName(), javaClassName, parameter,
                                    this, runConfiguration,
                                    (Boolean) ObjectUtils.defaultIfNull(triggerParameter.getMuleContent(), false));
  }

  private TypeDefinition getTypeDefinition(ParameterDataType parameterDataType) {
    PrimitiveTypeDefinition.PrimitiveType primitiveType;
    // Each supported data type maps to the primitive of the same name, and unsupported values
    // throw. A null data type makes the enum switch throw NullPointerException.
    switch (parameterDataType) {
      case NUMBER:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.NUMBER;
        break;
      case INTEGER:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.INTEGER;
        break;
      case LONG:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.LONG;
        break;
      case STRING:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.STRING;
        break;
      case BOOLEAN:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.BOOLEAN;
        break;
      case LOCAL_DATE_TIME:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.LOCAL_DATE_TIME;
        break;
      case ZONED_DATE_TIME:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.ZONED_DATE_TIME;
        break;
      default:
        throw new IllegalArgumentException("Parameter type not supported. This is a bug.");
    }
    return TypeDefinition.simplePrimitiveType(primitiveType);
  }

  @Override
  public void applyTemplates()
      throws TemplatingException {
    // Layers are written before parameters; an exception from any step stops the steps after it.
    baseLayer.applyTemplates();
    refinementLayer.applyTemplates();
    implementationLayer.applyTemplates();

    for (SdkParameter sdkParameter : sdkParameters) {
      sdkParameter.applyTemplates();
    }
  }

  @Override
  public TypeName getTypeNameForConfig() {
    // The implementation layer is the most derived of the three classes, so this is the type a
    // configuration refers to.
    return implementationLayer.getTypeName();
  }
}
