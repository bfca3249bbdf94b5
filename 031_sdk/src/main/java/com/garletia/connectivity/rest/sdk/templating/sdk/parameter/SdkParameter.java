/*
 * Adapts one connector model parameter for code generation. It exposes the parameter's data,
 * computes its Java name and JavaPoet type, generates an enum class and value provider template
 * for it, and builds annotated method parameters or fields. It also emits Java source text that
 * turns the value into a string. Enum class names come from the connector's shared map of enum
 * value lists to names, which buildEnumName reads and fills. Because of this, the name an enum
 * gets depends on which parameters were named before it, and identical value lists share one
 * class. applyTemplates writes the generated files.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.TypeDefinitionUtil;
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
import java.time.ZonedDateTime;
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
  /**
   * Owns the shared enum name map that buildEnumName updates.
   */
  private final SdkConnector connector;
  /**
   * Passed through only to the value provider template lookup.
   */
  private final JavaTemplateEntity parentElement;
  /**
   * Prefix used for the enum class name when the plain parameter-based name is already taken.
   */
  private final String parentJavaName;

  public SdkParameter(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
      String parentJavaName, Parameter parameter, JavaTemplateEntity parentElement,
      RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.parameter = parameter;
    this.connector = sdkConnector;
    this.parentJavaName = parentJavaName;
    this.parentElement = parentElement;
  }

  public String getDescription() {
    return parameter.getDescription();
  }

  public String getDisplayName() {
    return parameter.getDisplayName();
  }

  public String getInternalName() {
    return parameter.getInternalName();
  }

  public String getExternalName() {
    return parameter.getExternalName();
  }

  public TypeDefinition getTypeDefinition() {
    return parameter.getTypeDefinition();
  }

  public String getDefaultValue() {
    return parameter.getDefaultValue();
  }

  public boolean getRequired() {
    return parameter.isRequired();
  }

  /**
   * Null for non-enum parameters. For enums, the first call may register a new name in the
   * connector's map, and later calls find the same name.
   */
  protected String getEnumClassName() {
    return getTypeDefinition().isEnum()
        ? buildEnumName(connector.getEnumValuesName(), parentJavaName, this) : null;
  }

  protected String getEnumClassPackage() {
    // Enum classes are both written to and referenced from this package, so generateEnumClass and
    // getTypeName stay in step.
    return connectorModel.getBasePackage() + ".api.metadata";
  }

  /**
   * Returns null when no value provider is referenced. Each call builds a new template.
   */
  protected SdkResolverTemplate getSdkValueProvider() {
    return SdkResolverUtil.getValueProviderTemplate(outputDir, connectorModel, connector, parameter.getValueProvider(),
        getInternalName(), parentElement, runConfiguration);
  }

  public ParameterType getParameterType() {
    return parameter.getParameterType();
  }

  public String getJavaName() {
    // The array flag is passed along so array parameters can be named differently from single
    // values.
    return JavaUtils.getParameterJavaName(getInternalName(), this.isArrayType());
  }

  public boolean isArrayType() {
    return getTypeDefinition() instanceof ArrayTypeDefinition;
  }

  /**
   * Enums resolve to their generated class; all other types go through getParameterTypeName as a
   * top-level type.
   */
  public TypeName getTypeName() {
    return getTypeDefinition().isEnum()
        ? ClassName.get(getEnumClassPackage(), getEnumClassName())
        : getParameterTypeName(getTypeDefinition(), false);
  }

  /**
   * Gives the matching JavaPoet TypeName of a parameter definition
   *
   * @param typeDefinition   The definition of the parameter type
   * @param isInnerArrayType If the type to resolve is the inner type of an array definition
   * @return The JavaPoet TypeName
   */
  private static TypeName getParameterTypeName(TypeDefinition typeDefinition,
      boolean isInnerArrayType) {
    // Arrays recurse on their inner type with the inner flag set. For example, an array of arrays
    // of strings becomes List<List<String>>.
    if (typeDefinition instanceof ArrayTypeDefinition) {
      ArrayTypeDefinition arrayTypeDefinition = (ArrayTypeDefinition) typeDefinition;
      TypeDefinition innerType = arrayTypeDefinition.getInnerType();
      return ParameterizedTypeName.get(ClassName.get(List.class),
          getParameterTypeName(innerType, true));
    }

    Type parameterPrimitiveJavaType = getParameterPrimitiveJavaType(typeDefinition);

    // A type argument cannot be primitive, so boolean is boxed inside a List. For example, an
    // array of booleans gives List<Boolean>, while a lone boolean stays boolean.
    if (isInnerArrayType && parameterPrimitiveJavaType.equals(boolean.class)) {
      return TypeName.get(Boolean.class);
    }
    return TypeName.get(parameterPrimitiveJavaType);
  }

  /**
   * Given a non-array parameter definition will give the matching java type, with input streams
   * and dates mapped to String. Array definitions are rejected. This is intended for parameter
   * types only.
   *
   * @param typeDefinition The type definition
   * @return The matching primitive java type
   */
  private static Type getParameterPrimitiveJavaType(TypeDefinition typeDefinition) {
    // getParameterTypeName unwraps arrays before calling here, so this guard only trips on a
    // direct call with an array.
    if (typeDefinition instanceof ArrayTypeDefinition) {
      throw new IllegalArgumentException(
          "Type is not primitive. Should handle arrays in templating.");
    }

    Type javaType = TypeDefinitionUtil.getJavaType(typeDefinition);
    if (javaType.equals(InputStream.class)) {
      // Input streams and dates are handled as String
      return String.class;
    } else if (javaType.equals(Date.class)) {
      // Date values, like streams, are typed as String in generated parameters.
      return String.class;
    }
    return javaType;
  }

  @Override
  public void applyTemplates() throws TemplatingException {

    // The enum class is generated before the value provider template.
    if (getTypeDefinition().isEnum()) {
      generateEnumClass();
    }

    if (getSdkValueProvider() != null) {
      getSdkValueProvider().applyTemplates();
    }

  }

  private void generateEnumClass() throws TemplatingException {

    // Enum constructors are implicitly private, so no modifier is added.
    MethodSpec enumConstructor = MethodSpec.constructorBuilder()
        .addParameter(String.class, "value")
        .addCode(CodeBlock.builder().addStatement("this.value = value").build())
        .build();

    MethodSpec valueGetterMethod = MethodSpec.methodBuilder("getValue")
        .addModifiers(Modifier.PUBLIC)
        .returns(String.class)
        .addCode(CodeBlock.builder().addStatement("return value").build())
        .build();

    TypeSpec.Builder enumClassBuilder = TypeSpec.enumBuilder(getEnumClassName())
        .addModifiers(Modifier.PUBLIC)
        .addField(String.class, "value", Modifier.PRIVATE)
        .addMethod(enumConstructor)
        .addMethod(valueGetterMethod);

    // Each constant's name is derived from the raw value, and that raw value is passed as the
    // constructor argument, so getValue returns the original text rather than the constant name.
    for (String enumConstant : getTypeDefinition().getEnumValues()) {
      enumClassBuilder.addEnumConstant(
          JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(enumConstant)),
          TypeSpec.anonymousClassBuilder("$S", enumConstant).build());
    }

    JavaFile.Builder javaFileBuilder =
        JavaFile.builder(getEnumClassPackage(), enumClassBuilder.build())
            .skipJavaLangImports(true);

    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * The list equality check is order-sensitive, so the same values in another order count as a
   * different enum.
   */
  private static String buildEnumName(Map<List<String>, String> enumValuesName,
      String parentJavaName, SdkParameter sdkParameter) {

    // Already existing
    List<String> enumValuesKey = enumValuesName.keySet()
        .stream()
        .filter(x -> x.equals(sdkParameter.getTypeDefinition().getEnumValues()))
        .findFirst()
        .orElse(null);
    if (enumValuesKey != null) {
      return enumValuesName.get(enumValuesKey);
    }

    // Start with parameter name
    String parameterNameBasedEnumName =
        StringUtils.capitalize(sdkParameter.getJavaName()) + "Enum";

    // Worked case: a parameter status with values [a, b] registers StatusEnum. Another status
    // parameter with values [c], under parentJavaName ListItems, finds StatusEnum taken and gets
    // ListItemsStatusEnum.
    if (!enumValuesName.containsValue(parameterNameBasedEnumName)) {
      enumValuesName.put(sdkParameter.getTypeDefinition().getEnumValues(),
          parameterNameBasedEnumName);
      return parameterNameBasedEnumName;
    }

    // When needed consider operation name
    String operationNameBasedEnumName = parentJavaName + parameterNameBasedEnumName;
    enumValuesName.put(sdkParameter.getTypeDefinition().getEnumValues(),
        operationNameBasedEnumName);
    return operationNameBasedEnumName;
  }

  public ParameterSpec.Builder generateParameterParameter() {
    // A null forced type means the parameter's own TypeName is used.
    return generateParameterParameter(null);
  }

  /**
   * Without annotations the parameter is only its type and name, as a method that the annotated
   * one calls declares it.
   */
  public ParameterSpec.Builder generateParameterParameter(boolean withAnnotations) {
    return withAnnotations ? generateParameterParameter() : ParameterSpec.builder(getTypeName(), getJavaName());
  }

  public ParameterSpec.Builder generateParameterParameter(TypeName forcedTypeName) {
    ParameterSpec.Builder paramSpecBuilder = null;
    // A forced type replaces only the type; the name and annotations are the same either way.
    if (forcedTypeName == null) {
      paramSpecBuilder = ParameterSpec.builder(getTypeName(), getJavaName());
    }
    else {
      paramSpecBuilder = ParameterSpec.builder(forcedTypeName, getJavaName());
    }

    AnnotationSpec optionalAnnotation = getOptionalAnnotation();
    if (optionalAnnotation != null) {
      paramSpecBuilder.addAnnotation(optionalAnnotation);
    }

    AnnotationSpec nullSafeAnnotation = getNullSafeAnnotation();
    if (nullSafeAnnotation != null) {
      paramSpecBuilder.addAnnotation(nullSafeAnnotation);
    }

    // DisplayName is always added, unlike the conditional annotations around it.
    paramSpecBuilder.addAnnotation(getDisplayNameAnnotation());

    AnnotationSpec summaryAnnotation = getSummaryAnnotation();
    if (summaryAnnotation != null) {
      paramSpecBuilder.addAnnotation(summaryAnnotation);
    }

    // OfValues is added only when a value provider template exists.
    if (getSdkValueProvider() != null) {
      paramSpecBuilder.addAnnotation(getValueProviderAnnotation());
    }

    return paramSpecBuilder;
  }

  private AnnotationSpec getValueProviderAnnotation() {
    // Points the generated parameter at the class of the value provider template.
    return AnnotationSpec.builder(OfValues.class)
        .addMember("value", "$T.class", getSdkValueProvider().getTypeName())
        .build();
  }

  public FieldSpec.Builder generateParameterField() {
    // This is the runtime's Parameter annotation, not the model Parameter class imported above.
    AnnotationSpec parameterAnnotation = AnnotationSpec
        .builder(org.mule.runtime.extension.api.annotation.param.Parameter.class).build();
    return generateParameterField(parameterAnnotation);
  }

  public FieldSpec.Builder generateOAuthParameterField() {
    // The field is named from the internal name, while requestAlias carries the external name.
    AnnotationSpec parameterAnnotation = AnnotationSpec.builder(OAuthParameter.class)
        .addMember("requestAlias", "$S", getExternalName())
        .build();
    return generateParameterField(parameterAnnotation);
  }

  /**
   * Fields get Optional and Summary but never NullSafe or OfValues, unlike method parameters.
   */
  private FieldSpec.Builder generateParameterField(AnnotationSpec parameterAnnotation) {
    FieldSpec.Builder fieldSpecBuilder = FieldSpec
        .builder(getTypeName(), getJavaName())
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
    // Only optional array parameters get NullSafe.
    if (!getRequired() && this.isArrayType()) {
      return AnnotationSpec.builder(NullSafe.class).build();
    }
    return null;
  }

  private AnnotationSpec getOptionalAnnotation() {
    // Required parameters without a non-blank default stay mandatory. A required parameter with
    // default 10 still becomes @Optional(defaultValue = "10"), and an optional parameter with a
    // blank default gets a bare @Optional.
    if (getRequired() && !StringUtils.isNotBlank(getDefaultValue())) {
      return null;
    }
    AnnotationSpec.Builder optionalBuilder = AnnotationSpec.builder(Optional.class);
    if (StringUtils.isNotBlank(getDefaultValue())) {
      if (getTypeDefinition().isEnum()) {
        // An enum default is converted just like the enum constants, so it names an existing
        // constant.
        optionalBuilder.addMember("defaultValue", "$S",
            JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(getDefaultValue())));
      } else {
        optionalBuilder.addMember("defaultValue", "$S", getDefaultValue());
      }
    }
    return optionalBuilder.build();
  }

  private AnnotationSpec getDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", getDisplayName())
        .build();
  }

  private AnnotationSpec getSummaryAnnotation() {
    // Blank descriptions get no Summary; others are abbreviated first.
    if (StringUtils.isNotBlank(getDescription())) {
      return AnnotationSpec.builder(Summary.class)
          .addMember("value", "$S", JavaUtils.abbreviateText(getDescription()))
          .build();
    }
    return null;
  }

  public CodeBlock getStringValueGetter() {
    // Returns Java source text, not a value, for the parameter's own variable.
    return CodeBlock.of("$L", getStringValueGetter(getTypeDefinition(), getJavaName(), getRequired()));
  }

  public CodeBlock getStringValueGetter(String varName) {
    return CodeBlock.of("$L", getStringValueGetter(getTypeDefinition(), varName, getRequired()));
  }

  public CodeBlock getInnerTypeStringValueGetter(String varName) {
    // Only valid for array parameters, because of the cast. Enum elements are passed through
    // unchanged, and other elements are converted as required, so no null check is emitted.
    TypeDefinition innerType = ((ArrayTypeDefinition) getTypeDefinition()).getInnerType();
    return CodeBlock.of("$L", innerType.isEnum() ? varName : getStringValueGetter(innerType, varName, true));
  }

  private static String getStringValueGetter(TypeDefinition typeDefinition, String varName,
      boolean required) {
    StringBuilder stringBuilder = new StringBuilder();
    // This uses the raw java type, not the String mapping used for parameter types, so stream and
    // date types fall to String.valueOf.
    Type javaType = TypeDefinitionUtil.getJavaType(typeDefinition);

    // The check and its closing " : null" are emitted in matching pairs. For example, an optional
    // enum status yields "status != null ? status.getValue() : null".
    if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
      stringBuilder.append(varName).append(" != null ? ");
    }

    if (typeDefinition.isEnum()) {
      stringBuilder.append(varName).append(".getValue()");
    } else if (javaType.equals(String.class)) {
      stringBuilder.append(varName);
    } else if (javaType.equals(ZonedDateTime.class)) {
      // ISO text that keeps zero seconds, which toString drops, so a date-time is sent as given.
      stringBuilder.append("java.time.format.DateTimeFormatter.ISO_DATE_TIME.format(").append(varName).append(")");
    } else {
      // Covers every remaining type, including boxed numbers.
      stringBuilder.append("String.valueOf(").append(varName).append(")");
    }

    if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
      stringBuilder.append(" : null");
    }

    return stringBuilder.toString();
  }

  private static boolean requiresNullCheck(boolean required, boolean isEnum, Type javaType) {
    // Required values are never checked. For optional values, a primitive boolean cannot be null
    // and a String passes through as is, so both skip the check; enums and every other type get
    // it.
    return !required && (isEnum
        || !(javaType.equals(boolean.class) || javaType.equals(String.class)));
  }
}
