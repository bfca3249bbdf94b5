/*
 * Wraps one connector-model parameter and turns it into JavaPoet parameter and field specs with
 * annotations. Enum parameters get a generated enum class, and a parameter that has a value
 * resolver reference gets a value provider. The constructor names the enum through a map shared
 * via the connector, so parameters with equal value lists reuse one enum class. applyTemplates
 * then writes the enum file and delegates to the value provider. The string-getter methods return
 * Java source text that turns the parameter's value into a String, or null, for request building.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthParameter;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.values.OfValues;

public class SdkParameter extends JavaTemplateEntity {

  private final Parameter parameter;
  private final TypeDefinition typeDefinition;
  private final String enumClassName;
  private final String enumClassPackage;
  private final SdkValueProvider valueProvider;

  public SdkParameter(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, String parentJavaName,
                      Parameter parameter, JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.parameter = parameter;
    this.typeDefinition = parameter.getTypeDefinition();
    // buildEnumName calls getJavaName and reads typeDefinition through this object, so parameter
    // and typeDefinition must be assigned before this line.
    this.enumClassName = typeDefinition.isEnum() ? buildEnumName(sdkConnector.getEnumValuesName(), parentJavaName, this) : null;
    // Every enum class goes into the same package, so enum names must be unique across the
    // connector; buildEnumName enforces this.
    this.enumClassPackage = connectorModel.getBasePackage() + ".api.metadata";
    this.valueProvider = buildSdkValueProvider(parentElement);
  }

  /**
   * A value provider is only supported when the parameter belongs to an SdkOperation; any other
   * parent with a value resolver reference makes construction fail.
   */
  private SdkValueProvider buildSdkValueProvider(JavaTemplateEntity parentElement) throws TemplatingException {
    if (parameter.getValueResolverReference() != null) {
      if (parentElement instanceof SdkOperation) {
        return new SdkValueProvider(outputDir, connectorModel, parameter, (SdkOperation)parentElement, runConfiguration);
      } else {
        throw new TemplatingException("Value Provider generation not supported for " + parameter.getValueResolverReference().getClass());
      }
    } else {
      return null;
    }
  }

  public String getExternalName() {
    return parameter.getExternalName();
  }

  public String getJavaName() {
    // The Java name depends on whether the type is an array, so the same internal name can give
    // different names for array and non-array parameters.
    return JavaUtils.getParameterJavaName(parameter.getInternalName(), isArrayType());
  }

  public String getDisplayName() {
    return parameter.getDisplayName();
  }

  public String getDescription() {
    return parameter.getDescription();
  }

  public boolean isArrayType() {
    return typeDefinition instanceof ArrayTypeDefinition;
  }

  public TypeName getTypeName() {
    // Enum parameters use the generated enum class in the metadata package; all others use the
    // mapped Java type.
    return parameter.getTypeDefinition().isEnum() ? ClassName.get(enumClassPackage, enumClassName) : getParameterTypeName(typeDefinition, false);
  }

  /**
   * Arrays become List of the inner type, recursively, so an array of arrays gives
   * List<List<...>>. Inside a List a primitive boolean is boxed because generics cannot hold
   * primitives: an array of booleans becomes List<Boolean>, while a top-level boolean stays
   * primitive.
   */
  private static TypeName getParameterTypeName(TypeDefinition typeDefinition, boolean isInnerType) {
    if (typeDefinition instanceof ArrayTypeDefinition) {
      final TypeDefinition innerType = ((ArrayTypeDefinition) typeDefinition).getInnerType();
      return ParameterizedTypeName.get(ClassName.get(List.class), getParameterTypeName(innerType, true));
    } else {
      final Type parameterPrimitiveJavaType = getParameterPrimitiveJavaType(typeDefinition);
      if (isInnerType && parameterPrimitiveJavaType.equals(boolean.class)) {
        return TypeName.get(Boolean.class);
      } else {
        return TypeName.get(parameterPrimitiveJavaType);
      }
    }
  }

  private static Type getParameterPrimitiveJavaType(TypeDefinition typeDefinition) {
    if (typeDefinition instanceof ArrayTypeDefinition) {
      throw new IllegalArgumentException("Type is not primitive. Should handle arrays in templating.");
    } else {
      // Stream and date types are exposed to the user as String parameters rather than InputStream
      // or Date.
      Type javaType = SdkTypeDefinitionUtils.getJavaType(typeDefinition);
      if (javaType.equals(InputStream.class)) {
        return String.class;
      } else if (javaType.equals(Date.class)) {
        return String.class;
      } else {
        return javaType;
      }
    }
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The enum file is written before the value provider's templates are applied.
    if (typeDefinition.isEnum()) {
      generateEnumClass();
    }
    if (valueProvider != null) {
      valueProvider.applyTemplates();
    }
  }

  private void generateEnumClass() throws TemplatingException {
    final MethodSpec enumConstructor = MethodSpec.constructorBuilder()
        .addParameter(String.class, "value")
        .addCode(CodeBlock.builder()
            .addStatement("this.value = value")
            .build())
        .build();
    final MethodSpec valueGetterMethod = MethodSpec.methodBuilder("getValue")
        .addModifiers(Modifier.PUBLIC)
        .returns(String.class)
        .addCode(CodeBlock.builder()
            .addStatement("return value")
            .build())
        .build();
    // Each generated enum stores its original text in value, and getValue returns it, so the enum
    // constant's name and the value sent can differ.
    final TypeSpec.Builder enumClassBuilder = TypeSpec.enumBuilder(enumClassName)
        .addModifiers(Modifier.PUBLIC)
        .addField(String.class, "value", Modifier.PRIVATE)
        .addMethod(enumConstructor)
        .addMethod(valueGetterMethod);
    // The constant name is derived from the XML name of the value, while the raw value is passed
    // as the constructor argument, so getValue returns exactly what the model listed.
    for (String enumConstant: parameter.getTypeDefinition().getEnumValues()) {
      enumClassBuilder.addEnumConstant(JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(enumConstant)),
          TypeSpec.anonymousClassBuilder("$S", enumConstant).build());
    }
    JavaFile.Builder javaFileBuilder = JavaFile.builder(enumClassPackage, enumClassBuilder.build()).skipJavaLangImports(true);
    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * The shared map goes from an enum value list to a class name and is changed here. Lists match
   * by equals, so order counts: [a, b] and [b, a] get different classes. If the list is new, the
   * name is the capitalized Java name plus "Enum", for example status gives StatusEnum. If another
   * list already uses that name, the parent's Java name is added in front, for example getOrders
   * gives getOrdersStatusEnum.
   */
  private static String buildEnumName(Map<List<String>, String> enumValuesName, String parentJavaName, SdkParameter sdkParameter) {
    final List<String> enumValuesKey = enumValuesName.keySet().stream().filter(x -> x.equals(sdkParameter.typeDefinition.getEnumValues())).findFirst().orElse(null);
    if (enumValuesKey != null) {
      return enumValuesName.get(enumValuesKey);
    }
    // Use parameter Name
    String parameterNameBasedEnumName = StringUtils.capitalize(sdkParameter.getJavaName()) + "Enum";
    if (!enumValuesName.containsValue(parameterNameBasedEnumName)) {
      enumValuesName.put(sdkParameter.typeDefinition.getEnumValues(), parameterNameBasedEnumName);
      return parameterNameBasedEnumName;
    } else {
      // Double conflict. Use operation + parameter name
      final String operationNameBasedEnumName = parentJavaName + parameterNameBasedEnumName;
      enumValuesName.put(sdkParameter.typeDefinition.getEnumValues(), operationNameBasedEnumName);
      return operationNameBasedEnumName;
    }
  }

  public ParameterSpec.Builder generateParameterParameter() {
    // Annotations are added in this order: Optional, NullSafe, DisplayName, Summary, then
    // OfValues. DisplayName is always present.
    final ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(getTypeName(), getJavaName());
    final AnnotationSpec optionalAnnotation = getOptionalAnnotation();
    if (optionalAnnotation != null) {
      paramSpecBuilder.addAnnotation(optionalAnnotation);
    }
    final AnnotationSpec nullSafeAnnotation = getNullSafeAnnotation();
    if (nullSafeAnnotation != null) {
      paramSpecBuilder.addAnnotation(nullSafeAnnotation);
    }
    paramSpecBuilder.addAnnotation(getDisplayNameAnnotation());
    AnnotationSpec summaryAnnotation = getSummaryAnnotation();
    if (summaryAnnotation != null) {
      paramSpecBuilder.addAnnotation(summaryAnnotation);
    }
    if (valueProvider != null) {
      paramSpecBuilder.addAnnotation(getValueProviderAnnotation());
    }
    return paramSpecBuilder;
  }

  private AnnotationSpec getValueProviderAnnotation() {
    // Points the parameter at the generated value provider class by its package and class name.
    return AnnotationSpec.builder(OfValues.class)
        .addMember("value", "$T.class", ClassName.get(valueProvider.getPackage(), valueProvider.getJavaClassName()))
        .build();
  }

  public FieldSpec.Builder generateParameterField() {
    final AnnotationSpec parameterAnnotation = AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.Parameter.class)
        .build();
    return generateParameterField(parameterAnnotation);
  }

  /**
   * OAuth parameter fields send the value under the parameter's external name through
   * requestAlias.
   */
  public FieldSpec.Builder generateOAuthParameterField() {
    final AnnotationSpec parameterAnnotation = AnnotationSpec.builder(OAuthParameter.class)
        .addMember("requestAlias", "$S", parameter.getExternalName())
        .build();
    return generateParameterField(parameterAnnotation);
  }

  /**
   * Fields get neither NullSafe nor OfValues, unlike method parameters built by
   * generateParameterParameter.
   */
  private FieldSpec.Builder generateParameterField(AnnotationSpec parameterAnnotation) {
    final FieldSpec.Builder fieldSpecBuilder = FieldSpec.builder(getTypeName(), getJavaName())
        .addAnnotation(parameterAnnotation)
        .addAnnotation(getDisplayNameAnnotation());
    AnnotationSpec optionalAnnotation = getOptionalAnnotation();
    if (optionalAnnotation != null) {
      fieldSpecBuilder.addAnnotation(optionalAnnotation);
    }
    AnnotationSpec summaryAnnotation = getSummaryAnnotation();
    if (summaryAnnotation != null) {
      fieldSpecBuilder.addAnnotation(summaryAnnotation);
    }
    return fieldSpecBuilder;
  }

  private AnnotationSpec getNullSafeAnnotation() {
    // Only optional arrays are marked NullSafe, so an absent list arrives as an empty value
    // instead of null.
    if (!parameter.isRequired() && isArrayType()) {
      return AnnotationSpec.builder(NullSafe.class).build();
    }
    return null;
  }

  private AnnotationSpec getOptionalAnnotation() {
    // A required parameter that has a non-blank default still becomes Optional, because it can
    // then be omitted.
    if (!parameter.isRequired() || StringUtils.isNotBlank(parameter.getDefaultValue())) {
      final AnnotationSpec.Builder optionalBuilder = AnnotationSpec.builder(Optional.class);
      if (StringUtils.isNotBlank(parameter.getDefaultValue())) {
        // Enum defaults are converted in the same way as the enum constants in generateEnumClass,
        // so the default names an existing constant rather than the raw value.
        if (parameter.getTypeDefinition().isEnum()) {
          optionalBuilder.addMember("defaultValue", "$S", JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(parameter.getDefaultValue())));
        } else {
          optionalBuilder.addMember("defaultValue", "$S", parameter.getDefaultValue());
        }
      }
      return optionalBuilder.build();
    }
    return null;
  }

  private AnnotationSpec getDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class).addMember("value", "$S", parameter.getDisplayName()).build();
  }

  private AnnotationSpec getSummaryAnnotation() {
    if (StringUtils.isNotBlank(parameter.getDescription())) {
      // The description is shortened for the summary; a blank description adds no Summary
      // annotation.
      return AnnotationSpec.builder(Summary.class).addMember("value", "$S", JavaUtils.abbreviateText(parameter.getDescription())).build();
    }
    return null;
  }

  public String getStringValueGetter() {
    return getStringValueGetter(typeDefinition, getJavaName(), parameter.isRequired());
  }

  public String getStringValueGetter(String varName) {
    return getStringValueGetter(typeDefinition, varName, parameter.isRequired());
  }

  /**
   * This assumes the parameter is an array, and the cast fails otherwise. Enum elements are
   * returned as the bare variable name, and other elements are treated as required, so no null
   * check is emitted for them.
   */
  public String getInnerTypeStringValueGetter(String varName) {
    TypeDefinition innerType = ((ArrayTypeDefinition)typeDefinition).getInnerType();
    return innerType.isEnum() ? varName : getStringValueGetter(innerType, varName, true);
  }

  /**
   * Builds source text for the conversion, for example an optional Integer named limit gives
   * "limit != null ? String.valueOf(limit) : null". If limit is required the result is
   * "String.valueOf(limit)", and an optional enum named status gives "status != null ?
   * status.getValue() : null".
   */
  private static String getStringValueGetter(TypeDefinition typeDefinition, String varName, boolean required) {
    final StringBuilder stringBuilder = new StringBuilder();
    final Type javaType = SdkTypeDefinitionUtils.getJavaType(typeDefinition);
    if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
      stringBuilder.append(varName).append(" != null ? ");
    }
    if (typeDefinition.isEnum()) {
      stringBuilder.append(varName).append(".getValue()");
    } else if (javaType.equals(String.class)) {
      stringBuilder.append(varName);
    } else {
      stringBuilder.append("String.valueOf(").append(varName).append(")");
    }
    if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
      stringBuilder.append(" : null");
    }
    return stringBuilder.toString();
  }

  private static boolean requiresNullCheck(boolean required, boolean isEnum, Type javaType) {
    // Required values are never checked. Primitive booleans cannot be null, and a null String
    // simply passes through unchanged, so both skip the check. Optional enums are always checked
    // because calling getValue on null would throw.
    return !required && (isEnum || !(javaType.equals(boolean.class) || javaType.equals(String.class)));
  }

}
