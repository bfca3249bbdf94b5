/*
 * Generates, with JavaPoet, the source of one polling trigger class that extends RestPollingSource
 * for a single Trigger of the connector model. It also drives the generation of the trigger's
 * output metadata resolver and, when the trigger asks for sample data, a sample data provider. The
 * resolver is built in the constructor, but the provider is only created while
 * generateTriggerClass runs. applyTemplates therefore writes the resolver first, then the trigger
 * class, then the provider. In the emitted class, each trigger parameter becomes an annotated
 * field, and the generated getParameterValues reads those same fields back under their external
 * names.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import static com.garletia.connectivity.rest.sdk.internal.util.JavaUtils.getJavaLowerCamelNameFromXml;
import static com.garletia.connectivity.rest.sdk.internal.util.JavaUtils.getJavaUpperCamelNameFromXml;
import static com.squareup.javapoet.MethodSpec.constructorBuilder;
import static com.squareup.javapoet.MethodSpec.methodBuilder;
import static javax.lang.model.element.Modifier.PROTECTED;
import static javax.lang.model.element.Modifier.PUBLIC;

import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.api.source.RestPollingSource;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.TypeSpec.Builder;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.util.Locale;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * Generates the SDK trigger class.
 */
public class SdkTrigger extends JavaTemplateEntity {

  /**
   * Names of the string constants emitted into the generated class by getConstantStringField; the
   * generated constructor and getPathTemplate refer to them by these exact names through $L, so a
   * rename must stay consistent in both places.
   */
  private static final String PATH_TEMPLATE_FIELD = "PATH_TEMPLATE";
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String WATERMARK_EXPRESSION_FIELD = "WATERMARK_EXPRESSION";
  private static final String IDENTITY_EXPRESSION_FIELD = "IDENTITY_EXPRESSION";
  private static final String REQUEST_BODY_EXPRESSION_FIELD = "REQUEST_BODY_EXPRESSION";

  private static final String WATERMARK_DATA_TYPE_METHOD = "getWatermarkDataType";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";
  private static final String GET_REQUEST_BODY_DATA_TYPE_METHOD = "getRequestBodyDataType";

  /**
   * Local variable and RequestParameterBinding method names used in the generated
   * getParameterBinding; the binding's parameter type picks which add method is emitted.
   */
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";

  /**
   * Names used in the generated getParameterValues; getTypedValueOrNull is statically imported
   * into the emitted file, so the generated calls to it are unqualified.
   */
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

  /**
   * Emitted as DataType.<name> in the generated getRequestBodyDataType, so each must be the name
   * of a static field on DataType.
   */
  private static final String XML_STRING_DATA_TYPE = "XML_STRING";
  private static final String JSON_STRING_DATA_TYPE = "JSON_STRING";
  private static final String TEXT_STRING_DATA_TYPE = "TEXT_STRING";

  private final Trigger trigger;

  private final SdkTriggerOutputMetadataResolver outputMetadataResolver;

  /**
   * Stays null until generateTriggerClass runs, and stays null when the trigger has no sample
   * data; applyTemplates uses this null to decide whether a provider must be written.
   */
  private SdkSampleDataProviderTrigger sdkSampleDataProviderTrigger;

  /**
   * Creates the entity that generates a trigger class and its output metadata resolver.
   */
  public SdkTrigger(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, Trigger trigger,
      RestSdkRunConfiguration runConfiguration) throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.trigger = trigger;
    this.outputMetadataResolver = buildOutputMetadataResolver(outputDir, connectorModel, sdkConnector, trigger,
                                                              runConfiguration);
  }

  private SdkTriggerOutputMetadataResolver buildOutputMetadataResolver(Path outputDir,
                                                                       ConnectorModel connectorModel,
                                                                       SdkConnector sdkConnector, Trigger trigger,
                                                                       RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The resolver is given the trigger's operation, its output type and its name; a
    // TemplatingException from it aborts construction of this entity.
    return new SdkTriggerOutputMetadataResolver(outputDir, connectorModel, sdkConnector, trigger.getOperation(),
                                                trigger.getTriggerOutputType(), trigger.getName(), runConfiguration);
  }

  @Override
  public String getPackage() {
    // For a base package com.example the trigger class goes into com.example.internal.source.
    return connectorModel.getBasePackage() + ".internal.source";
  }

  @Override
  public String getJavaClassName() {
    // The same name is used for the emitted class and by the sample data provider, which receives
    // this entity.
    return getJavaUpperCamelNameFromXml(trigger.getInternalName()) + "Trigger";
  }

  private void generateTriggerClass() throws TemplatingException {

    // The order of addMethod calls only sets the order of methods in the emitted source.
    final TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestPollingSource.class)
        .addMethod(generateConstructor())
        .addMethod(generateWatermarkDataTypeMethod())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetRequestBuilderMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod())
        .addMethod(generateGetRequestBodyDataTypeMethod());
    // These constants must be present because the generated constructor and getPathTemplate
    // reference them by name.
    addClassConstants(triggerClassBuilder);

    addParameters(triggerClassBuilder);

    // Must be assigned here, before applyTemplates checks the field to write the provider.
    this.sdkSampleDataProviderTrigger = addSampleData(triggerClassBuilder);

    // Add metadata scope annotation
    if (this.outputMetadataResolver != null && this.outputMetadataResolver.getRequiresMetadataResolver()) {
      // The annotation names the resolver's class by its package and class name, so these must
      // match what the resolver itself writes.
      triggerClassBuilder.addAnnotation(getMetadataScopeAnnotation());
    }

    final JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(triggerClassBuilder.build(), getPackage());
    // Without this static import, the unqualified getTypedValueOrNull calls emitted by
    // generateGetParameterValuesMethod would not compile.
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder.build());
  }

  private AnnotationSpec getMetadataScopeAnnotation() {
    return AnnotationSpec.builder(MetadataScope.class)
        .addMember("outputResolver", "$T.class",
                   ClassName.get(outputMetadataResolver.getPackage(), outputMetadataResolver.getClassName()))
        .build();
  }

  private SdkSampleDataProviderTrigger addSampleData(Builder triggerClassBuilder) {
    SdkSampleDataProviderTrigger sampleDataProvider = null;
    if (trigger.getSampleData()) {
      sampleDataProvider = new SdkSampleDataProviderTrigger(outputDir, connectorModel, this, trigger, runConfiguration);
      AnnotationSpec sampleDataAnnotation = generateSampleDataAnnotation(sampleDataProvider);
      triggerClassBuilder.addAnnotation(sampleDataAnnotation);
    }
    return sampleDataProvider;
  }

  private AnnotationSpec generateSampleDataAnnotation(SdkSampleDataProviderTrigger sdkSampleDataProviderTrigger) {
    return AnnotationSpec.builder(SampleData.class)
        .addMember("value", "$T.class",
                   ClassName.get(sdkSampleDataProviderTrigger.getPackage(), sdkSampleDataProviderTrigger.getJavaClassName()))
        .build();
  }

  private MethodSpec generateGetRequestBodyDataTypeMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_REQUEST_BODY_DATA_TYPE_METHOD)
        .addModifiers(PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);

    // Emits, for example, return DataType.JSON_STRING; the constant name comes from
    // getRequestBodyDataType.
    methodBuilder.addStatement("return $T.$L", DataType.class, getRequestBodyDataType());

    return methodBuilder.build();
  }

  private String getRequestBodyDataType() {
    final TypeDefinition inputMetadata = trigger.getOperation().getInputMetadata();
    if (inputMetadata != null && inputMetadata.getMediaType() != null) {
      if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
        return JSON_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_XML_TYPE)) {
        return XML_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(MediaType.TEXT_PLAIN_TYPE)) {
        return TEXT_STRING_DATA_TYPE;
      } else {
        return JSON_STRING_DATA_TYPE;
      }
    } else {
      return JSON_STRING_DATA_TYPE;
    }
  }

  private void addParameters(Builder triggerClassBuilder) {
    // One field per trigger parameter, in the order the trigger lists them.
    for (TriggerParameter parameter : trigger.getParameters()) {
      triggerClassBuilder.addField(getParameter(parameter));
    }
  }

  /**
   * The field name is the lower camel form of the internal name; generateGetParameterValuesMethod
   * emits the same expression to read the field, so both places must derive the name identically.
   */
  private FieldSpec getParameter(TriggerParameter parameter) {
    FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(getJavaType(parameter.getParameterType()), getJavaLowerCamelNameFromXml(parameter.getInternalName()),
                 Modifier.PRIVATE)
        .addAnnotation(Parameter.class)
        .addAnnotation(getAnnotationWithValue(DisplayName.class, parameter.getDisplayName()));
    // @Summary is only added for a non-blank description, and @Optional only for parameters that
    // are not required.
    if (StringUtils.isNotBlank(parameter.getDescription())) {
      fieldBuilder = fieldBuilder.addAnnotation(getAnnotationWithValue(Summary.class, parameter.getDescription()));
    }
    if (!parameter.isRequired()) {
      fieldBuilder = fieldBuilder.addAnnotation(Optional.class);
    }
    return fieldBuilder.build();
  }

  private AnnotationSpec getAnnotationWithValue(Class<?> annotationClass, String value) {
    // $S emits the value as a quoted, escaped string literal.
    return AnnotationSpec.builder(annotationClass).addMember("value", "$S", value).build();
  }

  private void addClassConstants(Builder triggerClassBuilder) {
    triggerClassBuilder.addField(getConstantStringField(PATH_TEMPLATE_FIELD, trigger.getOperation().getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()))
        .addField(getConstantStringField(WATERMARK_EXPRESSION_FIELD, trigger.getWatermarkExpression()))
        .addField(getConstantStringField(IDENTITY_EXPRESSION_FIELD, trigger.getIdentityExpression()))
        .addField(getConstantStringField(REQUEST_BODY_EXPRESSION_FIELD, trigger.getRequestBodyExpression()));
  }

  private MethodSpec generateConstructor() {
    final MethodSpec.Builder constructorBuilder = constructorBuilder()
        .addModifiers(PUBLIC);
    // Emits super(ITEMS_EXPRESSION, WATERMARK_EXPRESSION, IDENTITY_EXPRESSION,
    // REQUEST_BODY_EXPRESSION); $L inserts the names unquoted, so they resolve to the constants
    // added by addClassConstants.
    constructorBuilder.addStatement("super($L, $L, $L, $L)", ITEMS_EXPRESSION_FIELD, WATERMARK_EXPRESSION_FIELD,
                                    IDENTITY_EXPRESSION_FIELD, REQUEST_BODY_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

  private MethodSpec generateWatermarkDataTypeMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(WATERMARK_DATA_TYPE_METHOD)
        .addModifiers(PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);

    // Emits return DataType.fromType(X.class), where X is the Java type mapped from the trigger's
    // watermark type.
    methodBuilder.addStatement("return $T.fromType($T.class)", DataType.class, getJavaType(trigger.getWatermarkType()));

    return methodBuilder.build();
  }

  private MethodSpec generateGetPathTemplateMethod() {

    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);

    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);

    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {

    final MethodSpec.Builder methodBuilder = methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");

    // Emits, for example, return new RestRequestBuilder(connection.getBaseUri(), path,
    // HttpConstants.Method.GET). The HTTP method is upper-cased with Locale.ROOT so that "get"
    // becomes GET whatever the default locale is. The emitted code relies on a connection member
    // visible in the generated class.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)", RestRequestBuilder.class,
                               HttpConstants.Method.class, trigger.getOperation().getHttpMethod().toUpperCase(Locale.ROOT));

    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {

    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(PROTECTED)
        .returns(RequestParameterBinding.class)
        .addAnnotation(Override.class);

    // $1T is reused, so the emitted line declares and instantiates the same type.
    methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);

    // A null bindings list still yields a generated method that returns an empty
    // RequestParameterBinding.
    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        // Emits, for example, parameterBinding.addQueryParamBinding("name", "expression"); both
        // the name and the expression are emitted as string literals.
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE, getParameterBindingAddMethodName(binding),
                                   binding.getName(), binding.getExpression());
      }
    }

    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);

    return methodBuilder.build();
  }

  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    // A parameter type other than QUERY, HEADER or URI stops generation with an
    // IllegalArgumentException.
    switch (binding.getParameterType()) {
      case QUERY:
        return ADD_QUERY_BINDING_METHOD;
      case HEADER:
        return ADD_HEADER_BINDING_METHOD;
      case URI:
        return ADD_URI_BINDING_METHOD;
      default:
        throw new IllegalArgumentException("Parameter type not supported: " + binding.getParameterType());
    }
  }

  private MethodSpec generateGetParameterValuesMethod() {

    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);

    // Emits final MultiMap<String, TypedValue<?>> parameterValues = new MultiMap<>(); the declared
    // type comes from getParameterValuesMultiMapType, which is also the method's return type.
    methodBuilder.addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(), PARAMETER_VALUES_LOCAL_VARIABLE,
                               MultiMap.class);

    for (TriggerParameter parameter : trigger.getParameters()) {
      // Each entry is keyed by the parameter's external name, and its value is read from the field
      // created by getParameter, wrapped through getTypedValueOrNull.
      methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, parameter.getExternalName(),
                                 GET_TYPED_VALUE_OR_NULL_METHOD, getJavaLowerCamelNameFromXml(parameter.getInternalName()));
    }

    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);

    return methodBuilder.build();
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    // Builds the type MultiMap<String, TypedValue<?>>, which is both the return type and the local
    // variable type of the generated getParameterValues.
    final ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The resolver is written before the trigger class; the sample data provider can only be
    // written afterwards, because generateTriggerClass is what creates it.
    if (this.outputMetadataResolver != null) {
      this.outputMetadataResolver.applyTemplates();
    }
    generateTriggerClass();
    if (sdkSampleDataProviderTrigger != null) {
      sdkSampleDataProviderTrigger.applyTemplates();
    }
  }


}
