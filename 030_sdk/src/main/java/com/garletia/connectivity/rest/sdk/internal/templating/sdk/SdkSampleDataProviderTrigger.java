/*
 * Generates, with JavaPoet, the Java source of a sample-data provider class for a trigger and
 * writes it to the output directory. The trigger's operation supplies the path and the HTTP
 * method. Unlike SdkSampleDataProvider, the generated class extends RestSampleDataProviderTrigger
 * without type arguments, and its constructor passes an items-expression constant to super. Its
 * bindings come from the trigger's declared ParameterBindings as string literals, and
 * getParameterValues gathers the field values into a MultiMap. The fields and the
 * getParameterValues statements are both derived from trigger.getParameters(), and both convert
 * internal names through the same JavaUtils call, so the names they emit line up.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProviderTrigger;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.util.Locale;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.param.Parameter;

public class SdkSampleDataProviderTrigger extends JavaTemplateEntity {

    /**
     * Statically imported into the generated file and called in the generated getParameterValues
     * to wrap each field value.
     */
    private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

    private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
    private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
    private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
    private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "binding";
    private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
    private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
    private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
    private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";

    private static final String PATH_TEMPLATE_FIELD = "PATH";
    /**
     * Name of the generated constant holding the trigger's items expression, which the generated
     * constructor hands to super.
     */
    private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";

    /**
     * Local variable that holds the MultiMap built in the generated getParameterValues body.
     */
    private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";

    private final Trigger trigger;
    private final ConnectorOperation operation;
    private final String javaClassName;
    private final String packageName;

    public SdkSampleDataProviderTrigger(Path outputDir,
                                        ConnectorModel connectorModel,
                                        SdkTrigger sdkTrigger,
                                        Trigger trigger,
                                        RestSdkRunConfiguration runConfiguration) {
        super(outputDir, connectorModel, runConfiguration);
        this.trigger = trigger;
        // The HTTP method and path used in generation come from the operation the trigger wraps.
        this.operation = trigger.getOperation();
        this.javaClassName = sdkTrigger.getJavaClassName();
        this.packageName = sdkTrigger.getPackage();
    }

    @Override
    public void applyTemplates() throws TemplatingException {
        generateValueProviderClass();
    }

    public String getPackage() {
        return packageName + ".sample.data";
    }

    /**
     * Example: a trigger class "OnNewOrder" gives "OnNewOrderSampleDataProvider" in the package
     * "<trigger package>.sample.data".
     */
    public String getJavaClassName() {
        return javaClassName + "SampleDataProvider";
    }

    private void generateValueProviderClass() throws TemplatingException {
        TypeSpec.Builder valueProviderClassBuilder = TypeSpec
                .classBuilder(getJavaClassName())
                .addModifiers(Modifier.PUBLIC)
                .superclass(getSuperclass())
                .addMethod(generateConstructor())
                .addMethod(generateGetPathTemplateMethod())
                .addMethod(generateGetRequestBuilderMethod())
                .addMethod(generateGetParameterBindingMethod())
                .addMethod(generateGetParameterValuesMethod());

        // Adds the PATH and ITEMS_EXPRESSION constants that the generated methods and constructor
        // refer to.
        addClassConstants(valueProviderClassBuilder);
        addParameters(valueProviderClassBuilder);

        JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(valueProviderClassBuilder.build(), getPackage());
        javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
        writeJavaFile(javaFileBuilder.build());
    }

    private Class getSuperclass() {
        return RestSampleDataProviderTrigger.class;
    }

    private MethodSpec generateConstructor() {
        MethodSpec.Builder constructorBuilder = MethodSpec
                .constructorBuilder()
                .addModifiers(Modifier.PUBLIC);
        // The generated super(ITEMS_EXPRESSION) reads a field before the object is constructed.
        // Java allows that only for a static field, so getConstantStringField must produce a
        // static field for the output to compile.
        constructorBuilder.addStatement("super($L)", ITEMS_EXPRESSION_FIELD);
        return constructorBuilder.build();
    }

    private MethodSpec generateGetPathTemplateMethod() {
        MethodSpec.Builder methodBuilder = MethodSpec
                .methodBuilder(GET_PATH_TEMPLATE_METHOD)
                .addModifiers(Modifier.PROTECTED)
                .returns(String.class)
                .addAnnotation(Override.class);

        methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
        return methodBuilder.build();
    }

    private MethodSpec generateGetRequestBuilderMethod() {
        MethodSpec.Builder methodBuilder = MethodSpec
                .methodBuilder(GET_REQUEST_BUILDER_METHOD)
                .addModifiers(Modifier.PROTECTED)
                .returns(RestRequestBuilder.class)
                .addAnnotation(Override.class)
                .addParameter(String.class, "path");

        // Same request-builder emission as for operations; a trigger whose operation uses "get"
        // produces HttpConstants.Method.GET.
        methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)",
                RestRequestBuilder.class,
                HttpConstants.Method.class,
                operation.getHttpMethod().toUpperCase(Locale.ROOT));
        return methodBuilder.build();
    }


    private MethodSpec generateGetParameterBindingMethod() {
        MethodSpec.Builder methodBuilder = MethodSpec
                .methodBuilder(GET_PARAMETER_BINDING_METHOD)
                .addModifiers(Modifier.PROTECTED)
                .returns(RequestParameterBinding.class)
                .addAnnotation(Override.class);

        // The binding object is always created and returned, even when the trigger has no
        // bindings.
        methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);
        // A null bindings list is treated as no bindings, leaving only the create and return
        // statements.
        if (trigger.getParameterBindings() != null) {
            for (ParameterBinding binding : trigger.getParameterBindings()) {
                // Both the name and the expression are quoted with $S, so the expression reaches
                // the generated code as a string literal rather than as Java code. A query binding
                // named "since" with expression text X emits binding.addQueryParamBinding("since",
                // "X").
                methodBuilder.addStatement("$L.$L($S, $S)",
                        PARAMETER_BINDING_LOCAL_VARIABLE,
                        getParameterBindingAddMethodName(binding),
                        binding.getName(),
                        binding.getExpression());
            }
        }
        methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
        return methodBuilder.build();
    }

    private String getParameterBindingAddMethodName(ParameterBinding binding) {
        // Maps QUERY, HEADER and URI to the matching add method. Any other parameter type stops
        // generation with an IllegalArgumentException.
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
        MethodSpec.Builder methodBuilder = MethodSpec
                .methodBuilder(GET_PARAMETER_VALUES_METHOD)
                .addModifiers(Modifier.PROTECTED)
                .returns(getParameterValuesMultiMapType())
                .addAnnotation(Override.class);

        // Emits final MultiMap<String, TypedValue<?>> parameterValues = new MultiMap<>(); before
        // one put per parameter.
        methodBuilder.addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(), PARAMETER_VALUES_LOCAL_VARIABLE, MultiMap.class);
        // getParameters() is iterated without a null check here and in addParameters, so it must
        // be non-null, and empty when the trigger has no parameters.
        for (TriggerParameter parameter : trigger.getParameters()) {
            // Emits parameterValues.put("<external name>", getTypedValueOrNull(<field>)). The
            // field name comes from the same conversion of the internal name that getParameter
            // uses, which is what makes it refer to the declared field.
            methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, parameter.getExternalName(), GET_TYPED_VALUE_OR_NULL_METHOD, JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()));
        }
        methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
        return methodBuilder.build();
    }

    private ParameterizedTypeName getParameterValuesMultiMapType() {
        ParameterizedTypeName wildcardTypedValueType = ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
        return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
    }

    private void addClassConstants(TypeSpec.Builder valueProviderClassBuilder) {
        // The PATH value comes from the operation and the ITEMS_EXPRESSION value from the trigger.
        valueProviderClassBuilder
                .addField(getConstantStringField(PATH_TEMPLATE_FIELD, operation.getPath()))
                .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()));
    }

    /**
     * Adds one private field per trigger parameter, in list order.
     */
    private void addParameters(TypeSpec.Builder triggerClassBuilder) {
        for (TriggerParameter parameter : trigger.getParameters()) {
            triggerClassBuilder.addField(getParameter(parameter));
        }
    }

    /**
     * The field type comes from the inherited getJavaType mapping of the parameter type, and the
     * SDK Parameter annotation is attached to it.
     */
    private FieldSpec getParameter(TriggerParameter parameter) {
        FieldSpec.Builder fieldBuilder = FieldSpec.builder(
                getJavaType(parameter.getParameterType()),
                JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()),
                Modifier.PRIVATE)
                .addAnnotation(Parameter.class);
        return fieldBuilder.build();
    }
}
