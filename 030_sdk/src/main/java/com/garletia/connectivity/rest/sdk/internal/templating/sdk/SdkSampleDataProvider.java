/*
 * Generates, with JavaPoet, the Java source of a sample-data provider class for one REST operation
 * and writes it to the output directory. applyTemplates builds a public class that extends
 * RestSampleDataProvider and overrides four methods. Those methods return the path template, build
 * a request with the operation's HTTP method, bind query, URI and header parameters, and return
 * parameter values. The operation's query, path and header parameters are merged once into a
 * cached map. That map decides whether the generated binding method binds anything, and it
 * supplies the annotated fields the generated class declares.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProvider;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.param.Parameter;

public class SdkSampleDataProvider extends JavaTemplateEntity {

    /**
     * Name of the RestSdkUtils method that is statically imported into every generated file, so
     * generated code can call it unqualified.
     */
    private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

    private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
    private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
    private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
    /**
     * Local variable that holds the RequestParameterBinding inside the generated
     * getParameterBinding body.
     */
    private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "binding";
    /**
     * These names are emitted as calls on the generated RequestParameterBinding instance, so each
     * must name a method of that type.
     */
    private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
    private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
    private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
    private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";

    /**
     * Name of the generated constant that holds the operation path; the generated getPathTemplate
     * returns it.
     */
    private static final String PATH_TEMPLATE_FIELD = "PATH";

    private final AbstractSdkOperation sdkOperation;
    private final ConnectorOperation operation;
    private final String javaClassName;
    private final String packageName;
    /**
     * First type argument of the generated superclass: String for paginated operations, otherwise
     * Void.
     */
    private final Class outputType;

    /**
     * Null until getOperationValueResolverParameters first runs; afterwards it holds the merged
     * parameter map for reuse by later calls.
     */
    private Map<String, SdkParameter> operationParameters = null;

    public SdkSampleDataProvider(Path outputDir,
                                 ConnectorModel connectorModel,
                                 AbstractSdkOperation sdkOperation,
                                 ConnectorOperation operation,
                                 RestSdkRunConfiguration runConfiguration) {
        super(outputDir, connectorModel, runConfiguration);
        this.sdkOperation = sdkOperation;
        this.operation = operation;
        this.javaClassName = sdkOperation.getJavaClassName();
        this.packageName = sdkOperation.getPackage();
        // Example: an operation with pagination yields a superclass of
        // RestSampleDataProvider<String, Void>; one without pagination yields
        // RestSampleDataProvider<Void, Void>.
        this.outputType = this.operation.hasPagination() ? String.class : Void.class;
    }

    @Override
    public void applyTemplates() throws TemplatingException {
        generateSampleDataClass();
    }

    /**
     * Example: an operation package "com.acme.operation" gives "com.acme.operation.sample.data".
     */
    public String getPackage() {
        return packageName + ".sample.data";
    }

    /**
     * Example: an operation class "GetUsers" gives "GetUsersSampleDataProvider".
     */
    public String getJavaClassName() {
        return javaClassName + "SampleDataProvider";
    }

    private void generateSampleDataClass() throws TemplatingException {
        TypeSpec.Builder sampleDataClassBuilder = TypeSpec
                .classBuilder(getJavaClassName())
                .addModifiers(Modifier.PUBLIC)
                .superclass(getSuperclass())
                .addMethod(generateConstructor())
                .addMethod(generateGetPathTemplateMethod())
                .addMethod(generateGetRequestBuilderMethod())
                .addMethod(generateGetParameterBindingMethod())
                .addMethod(generateGetParameterValuesMethod());

        addClassConstants(sampleDataClassBuilder);
        addParameters(sampleDataClassBuilder);

        // The constants and parameter fields are added before build(), so they are part of the
        // TypeSpec that is written.
        JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(sampleDataClassBuilder.build(), getPackage());
        javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
        writeJavaFile(javaFileBuilder.build());
    }

    private ParameterizedTypeName getSuperclass() {
        return ParameterizedTypeName.get(RestSampleDataProvider.class, this.outputType, Void.class);
    }

    /**
     * Emits a public no-argument constructor with an empty body.
     */
    private MethodSpec generateConstructor() {
        MethodSpec.Builder constructorBuilder = MethodSpec
                .constructorBuilder()
                .addModifiers(Modifier.PUBLIC);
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

        // The method string is upper-cased with Locale.ROOT so the enum constant does not depend
        // on the default locale; "post" becomes HttpConstants.Method.POST. The generated class
        // does not declare connection, so it must be reachable from the superclass.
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

        // The map is used only as an emptiness check here. With no parameters the generated body
        // is just "return new RequestParameterBinding();".
        Map<String, SdkParameter> operationValueResolverParameters = getOperationValueResolverParameters();
        if (!operationValueResolverParameters.isEmpty()) {
            methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);
            // Emits the bindings in the order query, URI, header. It walks the original lists, so
            // two parameters that share a Java name each still get a binding even though the map
            // keeps only one of them.
            addParameter(methodBuilder, sdkOperation.allQueryParameters, ADD_QUERY_BINDING_METHOD);
            addParameter(methodBuilder, sdkOperation.allPathParameters, ADD_URI_BINDING_METHOD);
            addParameter(methodBuilder, sdkOperation.allHeaders, ADD_HEADER_BINDING_METHOD);
            methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
        } else {
            methodBuilder.addStatement("return new $1T()", RequestParameterBinding.class);
        }
        return methodBuilder.build();
    }

    /**
     * Emits one statement per parameter, such as binding.addQueryParamBinding("page-size", <getter
     * code>). The external name is quoted through $S, and the getter code is inserted verbatim
     * through $L. An empty list emits nothing.
     */
    private void addParameter(MethodSpec.Builder methodBuilder, List<SdkParameter> parameters, String bindingMethod) {
        for (SdkParameter sdkParameter : parameters) {
            methodBuilder.addStatement("$L.$L($S, $L)",
                    PARAMETER_BINDING_LOCAL_VARIABLE,
                    bindingMethod,
                    sdkParameter.getExternalName(),
                    sdkParameter.getStringValueGetter());
        }
    }

    private MethodSpec generateGetParameterValuesMethod() {
        MethodSpec.Builder methodBuilder = MethodSpec
                .methodBuilder(GET_PARAMETER_VALUES_METHOD)
                .addModifiers(Modifier.PROTECTED)
                .returns(getParameterValuesMultiMapType())
                .addAnnotation(Override.class);

        // The generated method returns a new, empty MultiMap on every call.
        methodBuilder.addStatement("return new $T()", getParameterValuesMultiMapType());
        return methodBuilder.build();
    }

    /**
     * Merges the query, path and header parameters, in that order, keyed by Java name. A later put
     * replaces an earlier one with the same key, so a header named "id" overrides a query
     * parameter named "id".
     */
    private Map<String, SdkParameter> getOperationValueResolverParameters() {
        if (operationParameters != null) {
            return operationParameters;
        }

        // This local shadows the field and is stored into it only after all three lists have been
        // merged.
        Map<String, SdkParameter> operationParameters = new HashMap<>();
        for(SdkParameter sdkParameter : this.sdkOperation.allQueryParameters) {
            operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
        }
        for(SdkParameter sdkParameter : this.sdkOperation.allPathParameters) {
            operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
        }
        for(SdkParameter sdkParameter : this.sdkOperation.allHeaders) {
            operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
        }
        this.operationParameters = operationParameters;
        return this.operationParameters;
    }

    private ParameterizedTypeName getParameterValuesMultiMapType() {
        // Builds MultiMap<String, TypedValue<?>>, which serves as both the return type and the
        // constructed type of the generated getParameterValues.
        ParameterizedTypeName wildcardTypedValueType = ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
        return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
    }

    private void addClassConstants(TypeSpec.Builder sampleDataClassBuilder) {
        // The PATH constant takes its value from the operation's path.
        sampleDataClassBuilder
                .addField(getConstantStringField(PATH_TEMPLATE_FIELD, operation.getPath()));
    }

    /**
     * Adds one private field for each distinct Java name. HashMap iteration order is unspecified,
     * so the order of fields in the generated source is not fixed.
     */
    private void addParameters(TypeSpec.Builder valueResolverClassBuilder) {
        Map<String, SdkParameter> operationSdkParameters = getOperationValueResolverParameters();
        for (String parameterName : operationSdkParameters.keySet()) {
            valueResolverClassBuilder.addField(getParameterFieldSpec(operationSdkParameters.get(parameterName)));
        }
    }

    /**
     * The field's type and name come from the SdkParameter, and the SDK Parameter annotation is
     * attached to it.
     */
    private FieldSpec getParameterFieldSpec(SdkParameter sdkParameter) {
        FieldSpec.Builder fieldBuilder = FieldSpec.builder(
                sdkParameter.getTypeName(),
                sdkParameter.getJavaName(),
                Modifier.PRIVATE)
                .addAnnotation(Parameter.class);
        return fieldBuilder.build();
    }
}
