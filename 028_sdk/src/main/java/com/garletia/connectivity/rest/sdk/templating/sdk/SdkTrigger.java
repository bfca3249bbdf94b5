/*
 * Generates the Java source of one polling trigger class from a Trigger model, using JavaPoet. The
 * constructor builds an output metadata resolver and turns each trigger parameter into an
 * SdkParameter. applyTemplates then writes the trigger class, followed by the resolver's templates
 * and the sample data provider's templates. The generated class extends RestPollingSource and
 * holds string constants for the path and the expressions, which it passes to the superclass
 * constructor. It also overrides hooks for the watermark type, path, request builder, parameter
 * bindings, parameter values and request body type. sdkSampleDataProvider is assigned only inside
 * generateTriggerClass, so the trigger class must be generated before the provider's templates can
 * be applied.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.SdkHttpResponseAttributesMetadataResolver;
import com.garletia.connectivity.rest.commons.api.source.RestPollingSource;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkTriggerOutputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.AbstractSdkResolverProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.sampledata.SdkSampleDataFactory;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.Ignore;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * outputDir, connectorModel and runConfiguration are used here without being declared, so they
 * come from JavaTemplateEntity, whose constructor receives them.
 */
public class SdkTrigger extends JavaTemplateEntity {

  public static final String PARAM_DOC_NAME_DESCRIPTION = "@param $L $L\n";
  /**
   * Names of the static String constants emitted into the generated class. The generated
   * constructor and getPathTemplate refer to these constants by the same strings, so a rename here
   * changes both the declaration and every use together.
   */
  private static final String PATH_TEMPLATE_FIELD = "PATH_TEMPLATE";
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String WATERMARK_EXPRESSION_FIELD = "WATERMARK_EXPRESSION";
  private static final String IDENTITY_EXPRESSION_FIELD = "IDENTITY_EXPRESSION";
  private static final String REQUEST_BODY_EXPRESSION_FIELD = "REQUEST_BODY_EXPRESSION";
  private static final String EVENT_EXPRESSION_FIELD = "EVENT_EXPRESSION";
  private static final String WATERMARK_DATA_TYPE_METHOD = "getWatermarkDataType";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";
  private static final String GET_REQUEST_BODY_DATA_TYPE_METHOD = "getRequestBodyDataType";
  /**
   * Local variable name used inside the generated getParameterBinding body, both where it is
   * declared and where it is returned.
   */
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  /**
   * Local variable name used inside the generated getParameterValues body.
   */
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  /**
   * Statically imported from RestSdkUtils into the generated file, so the generated
   * getParameterValues can call it unqualified.
   */
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";
  /**
   * Names of DataType constants, emitted verbatim as DataType.<name> in the generated
   * getRequestBodyDataType.
   */
  private static final String XML_STRING_DATA_TYPE = "XML_STRING";
  private static final String JSON_STRING_DATA_TYPE = "JSON_STRING";
  private static final String TEXT_STRING_DATA_TYPE = "TEXT_STRING";
  private final SdkConnector sdkConnector;
  private final Trigger trigger;
  private final SdkTriggerOutputMetadataResolver outputMetadataResolver;
  private final List<SdkParameter> sdkParameters;
  /**
   * Not final: it stays null until generateTriggerClass assigns it, and it remains null when the
   * factory returns no provider.
   */
  private AbstractSdkResolverProvider sdkSampleDataProvider;

  public SdkTrigger(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, Trigger trigger,
                    RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.sdkConnector = sdkConnector;
    this.trigger = trigger;
    // trigger must already be assigned at this point, because buildSdkParameters calls
    // getJavaClassName, which reads trigger.
    this.outputMetadataResolver = buildOutputMetadataResolver(outputDir, connectorModel, sdkConnector, trigger, runConfiguration);
    this.sdkParameters = buildSdkParameters();
  }

  private List<SdkParameter> buildSdkParameters() {
    return trigger.getParameters()
        .stream()
        .map(this::buildSdkParameter)
        .collect(Collectors.toList());
  }

  private SdkParameter buildSdkParameter(TriggerParameter triggerParameter) {
    // The external name serves as both name arguments of the builder, so the parameter's
    // identifier and its external name are always equal.
    final String parameterIdentifier = triggerParameter.getExternalName();
    final ParameterBuilder paramBuilder = new ParameterBuilder(ParameterType.TRIGGER, triggerParameter.getExternalName(),
                                                               parameterIdentifier)
                                                                   .displayName(triggerParameter.getDisplayName())
                                                                   .description(triggerParameter.getDescription())
                                                                   .required(triggerParameter.isRequired());
    // Every trigger parameter gets a primitive type, and each one is built against its own new
    // TypeSchemaPool.
    paramBuilder.getTypeDefinitionBuilder().primitive(getPrimitiveType(triggerParameter.getType()));
    return new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(),
                            paramBuilder.buildParameter(new TypeSchemaPool(), Optional.empty()), this, runConfiguration);
  }

  /**
   * Maps a trigger parameter data type onto the primitive type model. Any value not listed throws
   * IllegalArgumentException, which aborts construction of the SdkTrigger.
   */
  private PrimitiveType getPrimitiveType(ParameterDataType parameterDataType) {
    switch (parameterDataType) {
      case NUMBER:
        return PrimitiveType.NUMBER;
      case INTEGER:
        return PrimitiveType.INTEGER;
      case LONG:
        return PrimitiveType.LONG;
      case STRING:
        return PrimitiveType.STRING;
      case BOOLEAN:
        return PrimitiveType.BOOLEAN;
      case LOCAL_DATE_TIME:
        return PrimitiveType.LOCAL_DATE_TIME;
      case ZONED_DATE_TIME:
        return PrimitiveType.ZONED_DATE_TIME;
      default:
        throw new IllegalArgumentException("Parameter type not supported. This is a bug.");
    }
  }

  private SdkTriggerOutputMetadataResolver buildOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel,
                                                                       SdkConnector sdkConnector, Trigger trigger,
                                                                       RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    return new SdkTriggerOutputMetadataResolver(outputDir, connectorModel, sdkConnector,
                                                trigger.getInternalName(), trigger.getTriggerOutputType(), trigger.getName(),
                                                runConfiguration);
  }

  public String getPackage() {
    // For example, a base package of com.example yields com.example.internal.source.
    return connectorModel.getBasePackage() + ".internal.source";
  }

  public String getJavaClassName() {
    // The result is the trigger's internal name converted by JavaUtils, with the suffix "Trigger"
    // appended. It is also passed to each SdkParameter and to the sample data factory as the
    // owning class name.
    return JavaUtils.getJavaUpperCamelNameFromXml(trigger.getInternalName()) + "Trigger";
  }

  private void generateTriggerClass() throws TemplatingException {
    // defaultIfEmpty falls back to the display name when the description is null or empty. The
    // same fallback is applied to each parameter's @param text below.
    final CodeBlock.Builder javaDoc = CodeBlock.builder()
        .add("\n$L\n", StringUtils.defaultIfEmpty(trigger.getDescription(), trigger.getDisplayName()))
        .add("\n");

    for (SdkParameter parameter : sdkParameters) {
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameter.getExternalName(),
                  StringUtils.defaultIfEmpty(parameter.getDescription(), parameter.getDisplayName()));
    }
    final TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestPollingSource.class)
        .addAnnotation(generateMediaTypeAnnotation())
        .addMethod(generateConstructor())
        .addMethod(generateWatermarkDataTypeMethod())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetRequestBuilderMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod())
        .addMethod(generateGetRequestBodyDataTypeMethod())
        .addJavadoc(javaDoc.build());
    // Adds the path and expression constants that the generated constructor and getPathTemplate
    // reference.
    addClassConstants(triggerClassBuilder);

    addParameters(triggerClassBuilder);

    // The factory may return null. In that case the class gets no @SampleData annotation, and
    // applyTemplates skips the provider.
    sdkSampleDataProvider = buildSampleData();
    if (sdkSampleDataProvider != null) {
      addSampleDataAnnotation(triggerClassBuilder);
    }
    // The @MetadataScope annotation is added to every trigger class, and its attributesResolver
    // member is always set.
    triggerClassBuilder.addAnnotation(getMetadataScopeAnnotation());
    // Sidecar triggers are marked @Ignore in the generated class.
    if (trigger.isSidecar()) {
      triggerClassBuilder.addAnnotation(generateSidecarAnnotation());
    }
    final JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(triggerClassBuilder.build(), getPackage());
    // Required because the generated getParameterValues calls getTypedValueOrNull without a class
    // qualifier.
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder.build());
  }

  private AnnotationSpec generateMediaTypeAnnotation() {
    // The value comes from the trigger output type's media type and is emitted as a string
    // literal.
    return AnnotationSpec
        .builder(MediaType.class)
        .addMember("value", "$S", trigger.getTriggerOutputType().getMediaType())
        .build();
  }

  private AnnotationSpec getMetadataScopeAnnotation() {
    final AnnotationSpec.Builder builder = AnnotationSpec
        .builder(MetadataScope.class);
    // outputResolver is set only when a resolver exists and reports that one is required.
    // Otherwise the member is left out and only attributesResolver is emitted.
    if (outputMetadataResolver != null && outputMetadataResolver.getRequiresMetadataResolver()) {
      builder.addMember("outputResolver", "$T.class", ClassName.get(outputMetadataResolver.getPackage(),
                                                                    outputMetadataResolver.getClassName()));

    }
    return builder.addMember("attributesResolver", "$T.class", SdkHttpResponseAttributesMetadataResolver.class)
        .build();
  }

  private AnnotationSpec generateSidecarAnnotation() {
    return AnnotationSpec
        .builder(Ignore.class)
        .build();
  }


  /**
   * The provider receives the already built sdkParameters, so buildSdkParameters must have run
   * first, which the constructor guarantees.
   */
  private AbstractSdkResolverProvider buildSampleData() {
    return SdkSampleDataFactory.getSdkSampleDataResolver(trigger, connectorModel, sdkConnector, getJavaClassName(),
                                                         sdkParameters, outputDir, runConfiguration);
  }

  private void addSampleDataAnnotation(TypeSpec.Builder triggerClassBuilder) {
    if (sdkSampleDataProvider != null) {
      // References the provider class that will be generated, using its package and class name, so
      // that class must be written by applyTemplates.
      final AnnotationSpec sampleDataAnnotation =
          AnnotationSpec
              .builder(SampleData.class)
              .addMember("value", "$T.class", ClassName.get(sdkSampleDataProvider.getPackage(),
                                                            sdkSampleDataProvider.getJavaClassName()))
              .build();

      triggerClassBuilder.addAnnotation(sampleDataAnnotation);
    }
  }

  private MethodSpec generateGetRequestBodyDataTypeMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_REQUEST_BODY_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);
    // For example, XML input metadata makes this emit "return DataType.XML_STRING".
    methodBuilder.addStatement("return $T.$L", DataType.class, getRequestBodyDataType());
    return methodBuilder.build();
  }

  private String getRequestBodyDataType() {
    final TypeDefinition inputMetadata = trigger.getOperation().getInputMetadata();
    if (inputMetadata != null && inputMetadata.getMediaType() != null) {
      if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE)) {
        return JSON_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.APPLICATION_XML_TYPE)) {
        return XML_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.TEXT_PLAIN_TYPE)) {
        return TEXT_STRING_DATA_TYPE;
      } else {
        return JSON_STRING_DATA_TYPE;
      }
    }
    return JSON_STRING_DATA_TYPE;
  }

  private void addParameters(TypeSpec.Builder triggerClassBuilder) {
    for (SdkParameter sdkParameter : sdkParameters) {
      // Each SdkParameter produces its own field declaration, which getParameterValues later reads
      // by Java name.
      triggerClassBuilder.addField(sdkParameter.generateParameterField().build());
    }
  }

  private void addClassConstants(TypeSpec.Builder triggerClassBuilder) {
    // The constant holds the operation path as the path template, and getPathTemplate returns it.
    triggerClassBuilder
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, trigger.getOperation().getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()))
        .addField(getConstantStringField(WATERMARK_EXPRESSION_FIELD, trigger.getWatermarkExpression()))
        .addField(getConstantStringField(IDENTITY_EXPRESSION_FIELD, trigger.getIdentityExpression()))
        .addField(getConstantStringField(REQUEST_BODY_EXPRESSION_FIELD, trigger.getRequestBodyExpression()))
        .addField(getConstantStringField(EVENT_EXPRESSION_FIELD, trigger.getEventExpression()));
  }

  private MethodSpec generateConstructor() {
    final MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder()
        .addModifiers(Modifier.PUBLIC);
    // The five constants are passed in a fixed positional order: items, watermark, identity,
    // request body, event. This order must match the RestPollingSource constructor.
    constructorBuilder.addStatement("super($L, $L, $L, $L, $L)", ITEMS_EXPRESSION_FIELD, WATERMARK_EXPRESSION_FIELD,
                                    IDENTITY_EXPRESSION_FIELD, REQUEST_BODY_EXPRESSION_FIELD, EVENT_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

  private MethodSpec generateWatermarkDataTypeMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(WATERMARK_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);
    // Emits DataType.fromType(X.class), where X is the Java class resolved from the trigger's
    // watermark type.
    methodBuilder.addStatement("return $T.fromType($T.class)", DataType.class,
                               getJavaType(trigger.getWatermarkType()));
    return methodBuilder.build();
  }

  private MethodSpec generateGetPathTemplateMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");
    // The generated code reads a connection field that must be accessible from the subclass. The
    // HTTP method name is upper-cased to match an HttpConstants.Method constant, so get becomes
    // Method.GET.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)", RestRequestBuilder.class,
                               HttpConstants.Method.class,
                               trigger.getOperation().getHttpMethod().name().toUpperCase());
    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(HttpRequestBinding.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("$1T $2L = new $1T()", HttpRequestBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);
    // When the bindings are null, the generated method returns an empty HttpRequestBinding.
    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        methodBuilder
            .addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE, getParameterBindingAddMethodName(binding),
                          binding.getName(), binding.getExpression());
      }
    }
    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    return methodBuilder.build();

  }

  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    // Each binding kind maps to its add method on HttpRequestBinding. Any other kind throws while
    // the class is being generated.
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
    final MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);
    // getParameterValuesMultiMapType is called twice, once for the return type and once for the
    // local variable type, and both calls produce the same type.
    methodBuilder.addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(),
                               PARAMETER_VALUES_LOCAL_VARIABLE, MultiMap.class);
    for (SdkParameter sdkParameter : sdkParameters) {
      // For a parameter with external name N and Java field name J, this emits
      // parameterValues.put("N", getTypedValueOrNull(J)). The generated map is therefore keyed by
      // external name.
      methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, sdkParameter.getExternalName(),
                                 GET_TYPED_VALUE_OR_NULL_METHOD, sdkParameter.getJavaName());
    }
    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    // The resulting type is MultiMap<String, TypedValue<? extends Object>>.
    final ParameterizedTypeName wildcardTypedValueType = ParameterizedTypeName.get(ClassName.get(TypedValue.class),
                                                                                   WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class),
                                     wildcardTypedValueType);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Must run first: it assigns sdkSampleDataProvider, which the check below reads.
    generateTriggerClass();
    if (outputMetadataResolver != null) {
      outputMetadataResolver.applyTemplates();
    }
    if (sdkSampleDataProvider != null) {
      sdkSampleDataProvider.applyTemplates();
    }
  }

}
