/*
 * Generates, through JavaPoet, a Java metadata resolver class whose methods return fixed values:
 * the category constant, the resolver name, the schema path, the override request's HTTP method
 * and path, the transformation script and the selector. The constructor resolves a schema name
 * shared through the connector, writes the type schema file under the connector's resources and
 * records its path. applyTemplates later builds the class and writes it into the metadata package.
 * When the override request carries HTTP bindings, two more methods are emitted: one that rebuilds
 * those bindings at runtime and one that builds an evaluation context from the owning operation's
 * bound parameters.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.EvaluationContextBuilderFactory;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.operation.AbstractSdkOperation;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract SDK CustomFields Metadata Resolver
 */
public abstract class SdkAbstractCustomFieldsMetadataResolver extends JavaTemplateEntity
    implements SdkMetadataResolver {

  private static final String GET_CATEGORY_NAME_METHOD_NAME = "getCategoryName";
  private static final String GET_RESOLVER_NAME_METHOD_NAME = "getResolverName";
  private static final String GET_SCHEMA_PATH_METHOD_NAME = "getSchemaPath";
  private static final String GET_METHOD_METHOD_NAME = "getMethod";
  private static final String GET_PATH_METHOD_NAME = "getPath";
  private static final String GET_TRANSFORMATION_SCRIPT_METHOD_NAME = "getTransformationScript";
  private static final String GET_SELECTOR_METHOD_NAME = "getSelector";
  private static final String GET_REQUEST_BINDINGS_METHOD_NAME = "getRequestBindings";
  /**
   * Methods called on the bindings object inside the generated getRequestBindings body, one per
   * binding kind.
   */
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  /**
   * Local variable name shared by the statement that declares the bindings object, each addBinding
   * statement and the return statement, so all must use this one constant.
   */
  private static final String BINDINGS_VAR = "bindings";

  private TypeDefinition typeDefinition;

  /**
   * Generated connector type; the emitted getCategoryName returns its API_METADATA_CATEGORY
   * constant.
   */
  private TypeName typeName;

  private String internalName;

  private final String schemaName;
  private final String schemaPath;
  private final OverrideResolver overrideResolver;
  private final String selector;

  private final String className;

  private final String javaPackage;

  /**
   * Must be an AbstractSdkOperation whenever the request has HTTP bindings, because
   * generateBuildEvaluationContextMethod casts it.
   */
  private final JavaTemplateEntity parentElement;
  /**
   * Set once in the constructor from buildSuperclass and used as the parent of the generated
   * class.
   */
  protected Class<?> superclass;

  /**
   * Extract common attributes for Java class so it can be reused by different implementations
   *
   * @param outputDir           generation directory
   * @param connectorModel      connector model
   * @param sdkConnector        SdkConnector
   * @param internalName              internal name
   * @param typeDefinition      type definition
   * @param schemaNameType      schema name type
   * @param classNameOverride   optional override for class name
   * @param overrideResolver    resolver override with the request and transformation script
   * @param selector            selector for the resolved fields
   * @param parentElement       operation that owns this resolver
   * @param runConfiguration    run configuration
   */
  public SdkAbstractCustomFieldsMetadataResolver(Path outputDir,
                                                 ConnectorModel connectorModel,
                                                 SdkConnector sdkConnector,
                                                 String internalName,
                                                 TypeDefinition typeDefinition,
                                                 FileGenerationUtils.SchemaNameType schemaNameType,
                                                 String classNameOverride,
                                                 OverrideResolver overrideResolver,
                                                 String selector,                                                 
                                                 JavaTemplateEntity parentElement,
                                                 RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {

    super(outputDir, connectorModel, runConfiguration);

    this.typeDefinition = typeDefinition;
    this.typeName = sdkConnector.getTypeName();
    this.internalName = internalName;
    this.overrideResolver = overrideResolver;
    this.selector = selector;
    this.parentElement = parentElement;
    // buildSuperclass is called from this constructor before any subclass constructor body runs,
    // so an override cannot rely on the subclass's own fields.
    this.superclass = buildSuperclass();

    // The schema name must be known before the schema file is written and before schemaPath is
    // built from it.
    this.schemaName = processSchemaName(sdkConnector, internalName, typeDefinition, schemaNameType);
    this.className = buildClassName(internalName, classNameOverride);
    this.javaPackage = buildPackage(connectorModel);
    // The schema file is written at construction, not in applyTemplates, so creating the object
    // writes it even if no class is generated later.
    Path schemaOutputDir = sdkConnector.getResourcesPath().resolve(runConfiguration.getGeneratedSchemasDir());
    FileGenerationUtils.writeSchema(typeDefinition.getTypeSchema(), schemaOutputDir, schemaName);
    // Path rooted at "/" as embedded in the generated getSchemaPath; with a schemas dir "schemas"
    // and name "order.json" it is "/schemas/order.json".
    this.schemaPath = "/" + runConfiguration.getGeneratedSchemasDir() + "/" + schemaName;
  }

  /**
   * Builds the superclass of the generated template
   *
   * @return superclass for metadata resolver
   * @throws TemplatingException if an error occurs
   */
  protected abstract Class<?> buildSuperclass() throws TemplatingException;

  protected abstract String getClassNameSuffix();

  protected abstract String buildGetResolverName(String internalName);

  /**
   * The connector's map holds one name per TypeSchema, so resolvers with equal schemas reuse the
   * name made by the first and write to the same file; the part name is always passed as an empty
   * string here.
   */
  private String processSchemaName(SdkConnector sdkConnector, String internalName, TypeDefinition typeDefinition, FileGenerationUtils.SchemaNameType schemaNameType) {
    Map<TypeSchema, String> typeSchemaNames = sdkConnector.getTypeSchemaNames();
    final TypeSchema source = typeDefinition.getTypeSchema();
    return typeSchemaNames.computeIfAbsent(source, (typeSchema) -> FileGenerationUtils.generateSchemaName(source, internalName, schemaNameType, ""));
  }

  /**
   * A blank override (null, empty or whitespace) falls back to the internal name; otherwise the
   * override goes through getXmlName before camel casing, and the subclass suffix is appended in
   * both cases.
   */
  private String buildClassName(String internalName, String classNameOverride) {
    if (StringUtils.isBlank(classNameOverride)) {
      return JavaUtils.getJavaUpperCamelNameFromXml(internalName) + getClassNameSuffix();
    } else {
      return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(classNameOverride)) + getClassNameSuffix();
    }
  }

  /**
   * The base package "a.b" gives "a.b.internal.metadata".
   */
  private String buildPackage(ConnectorModel connectorModel) {
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateMetadataResolverClass();
  }

  @Override
  public String getClassName() {
    return className;
  }

  @Override
  public String getPackage() {
    return javaPackage;
  }

  /**
   * Always true: this resolver kind has no case where class generation is skipped.
   */
  @Override
  public boolean getRequiresMetadataResolver() {
    return true;
  }

  @Override
  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

  @Override
  public String getSchemaName() {
    return schemaName;
  }

  private void generateMetadataResolverClass() throws TemplatingException {
    TypeSpec.Builder typeResolverClassBuilder = TypeSpec.classBuilder(className)
            .addModifiers(Modifier.PUBLIC)
            .superclass(superclass);

    //generate methods
    generateMethods(typeResolverClassBuilder);
    writeClassToFile(typeResolverClassBuilder.build(), javaPackage);
  }

  /**
   * Protected so subclasses can add or replace emitted methods; getRequest() must be non-null,
   * while the two binding methods are emitted only when the request has a binding object.
   */
  protected void generateMethods(TypeSpec.Builder typeResolverClassBuilder) {
    generateGetCategoryNameMethod(typeResolverClassBuilder);
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_RESOLVER_NAME_METHOD_NAME, buildGetResolverName(this.internalName));
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_SCHEMA_PATH_METHOD_NAME, schemaPath);
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_METHOD_METHOD_NAME, overrideResolver.getRequest().getMethod().toString());
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_PATH_METHOD_NAME, overrideResolver.getRequest().getPath());
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_TRANSFORMATION_SCRIPT_METHOD_NAME, overrideResolver.getTransformationScript());
    SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, GET_SELECTOR_METHOD_NAME, selector);
    if (overrideResolver.getRequest().getHttpRequestBinding() != null) {
      generateGetRequestBindingsMethod(typeResolverClassBuilder, overrideResolver.getRequest().getHttpRequestBinding());
      generateBuildEvaluationContextMethod(typeResolverClassBuilder, overrideResolver.getRequest().getHttpRequestBinding());
    }
  }

  private void generateGetCategoryNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    // Emits "return <ConnectorType>.API_METADATA_CATEGORY;", so the generated connector class must
    // declare that constant.
    CodeBlock getCategoryCodeBlock = CodeBlock.builder().addStatement("return $T.API_METADATA_CATEGORY", this.typeName).build();
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_CATEGORY_NAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(getCategoryCodeBlock).build();
    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  /**
   * The emitted return type is the commons API HttpRequestBinding, written fully qualified because
   * the model class of the same simple name is imported; the body adds query, then URI, then
   * header bindings in that order.
   */
  private void generateGetRequestBindingsMethod(TypeSpec.Builder typeResolverClassBuilder, HttpRequestBinding httpRequestBinding) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BINDINGS_METHOD_NAME)
            .addModifiers(Modifier.PROTECTED)
            .returns(TypeName.get(com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding.class))
            .addAnnotation(Override.class);
   // $1T is reused for the declared type and the constructor call, giving e.g. "HttpRequestBinding
   // bindings = new HttpRequestBinding()".
   methodBuilder.addStatement("$1T $2L = new $1T()", com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding.class, BINDINGS_VAR);
   for(Argument binding : httpRequestBinding.getQueryParameter()) {
     addBinding(methodBuilder, binding, ADD_QUERY_BINDING_METHOD);
   }
   for(Argument binding : httpRequestBinding.getUriParameter()) {
     addBinding(methodBuilder, binding, ADD_URI_BINDING_METHOD);
   }
   for(Argument binding : httpRequestBinding.getHeader()) {
     addBinding(methodBuilder, binding, ADD_HEADER_BINDING_METHOD);
   }
   methodBuilder.addStatement("return $1L", BINDINGS_VAR);
   typeResolverClassBuilder.addMethod(methodBuilder.build());
  }

  private void addBinding(MethodSpec.Builder methodBuilder, Argument binding, String bindingMethod) {
    // Name and value both go in as $S string literals, so a binding named "limit" yields
    // bindings.addQueryParamBinding("limit", "<value text>") with the value's text kept verbatim
    // and escaped.
    methodBuilder.addStatement("$L.$L($S, $S)", BINDINGS_VAR, bindingMethod, binding.getName(), binding.getValue().getValue());
  }

  private void generateBuildEvaluationContextMethod(TypeSpec.Builder typeResolverClassBuilder, HttpRequestBinding httpRequestBinding) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder("buildEvaluationContext")
      .addModifiers(Modifier.PROTECTED)
      .returns(EvaluationContext.class)
      .addParameter(TypeName.get(EvaluationContextBuilderFactory.class), "builderFactory")
      .addParameter(TypeName.get(Object.class), "key")
      .addAnnotation(Override.class);
    // Throws ClassCastException if the parent element is not an AbstractSdkOperation.
    List<SdkParameter> allParameters = ((AbstractSdkOperation)parentElement).getAllParameters();
    addParameterBindings(methodBuilder, allParameters, httpRequestBinding);
    typeResolverClassBuilder.addMethod(methodBuilder.build());
  }

  /**
   * Builds one chained return statement; each parameter that isBoundParameterForHttpBinding
   * accepts adds ".accessor("externalName", key)", so every bound parameter receives the same key
   * object, and with none bound the result is operationContextBuilder().build().
   */
  private void addParameterBindings(MethodSpec.Builder methodBuilder, List<SdkParameter> parameters, HttpRequestBinding httpRequestBinding) {
    CodeBlock.Builder contextBindingBuilder = CodeBlock.builder();
    contextBindingBuilder.add("return builderFactory.operationContextBuilder()");
    for(SdkParameter sdkParameter : parameters) {
      if (SdkResolverUtil.isBoundParameterForHttpBinding(sdkParameter, httpRequestBinding)) {
        contextBindingBuilder.add(".$1L($2S, $3L)", sdkParameter.getParameterType().getAccessorName(), sdkParameter.getExternalName(), "key");
      }
    }
    contextBindingBuilder.add(".build()");
    methodBuilder.addStatement(contextBindingBuilder.build());
  }

}
