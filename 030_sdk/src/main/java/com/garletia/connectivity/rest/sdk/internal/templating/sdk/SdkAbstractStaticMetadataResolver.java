/*
 * Generates a static metadata resolver class for one type used by a connector operation, and
 * writes that type's schema into the connector's resources. The constructor makes every decision
 * and performs the schema write. It computes the schema name when the schema supports generation.
 * When a resolver is required, it also computes the class name, package and category name, and it
 * writes the schema file if the subclass asks for one. applyTemplates later emits a public class
 * that extends the subclass-chosen superclass, adding overrides according to the subclass hooks.
 * Several hooks run inside this constructor, so subclass fields are still unassigned when the
 * hooks execute.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.FileGenerationUtils;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.metadata.api.model.MetadataFormat;

public abstract class SdkAbstractStaticMetadataResolver extends JavaTemplateEntity {

  private final TypeDefinition typeDefinition;
  private static final String GET_SCHEMA_PATH_METHOD_NAME = "getSchemaPath";
  private static final String GET_CATEGORY_NAME_METHOD_NAME = "getCategoryName";
  private static final String GET_QNAME_METHOD_NAME = "getQName";
  private static final String GET_FORMAT_METHOD_NAME = "getFormat";

  /**
   * This is true only when buildRequiresMetadataResolver agrees and the type schema supports
   * schema generation.
   */
  private final boolean requiresMetadataResolver;
  /**
   * Cached result of the subclass hook, evaluated once during construction. Both the schema write
   * and the emission of getSchemaPath depend on it.
   */
  private final boolean requiresToWriteSchema;
  private static final String SCHEMAS_FOLDER = "schemas";
  /**
   * The fields below stay null unless certain conditions hold. schemaName needs schema support.
   * className, javaPackage and categoryName also need a required resolver. schemaPath additionally
   * needs requiresToWriteSchema.
   */
  private String schemaName;
  private String schemaPath;
  private String className;
  private String javaPackage;
  private String categoryName;
  /**
   * The superclass of the generated resolver, chosen by the subclass from the type definition.
   */
  protected Class<?> superclass;



  public SdkAbstractStaticMetadataResolver(Path outputPath, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                           ConnectorOperation connectorOperation, TypeDefinition typeDefinition,
                                           FileGenerationUtils.SchemaNameType schemaNameType, String inputParamName,
                                           String inputParamClass, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputPath, connectorModel, runConfiguration);
    this.typeDefinition = typeDefinition;
    this.superclass = buildSuperclass(typeDefinition);
    // The default buildRequiresMetadataResolver reads the typeDefinition field, so that field must
    // be assigned above before this call.
    this.requiresMetadataResolver = buildRequiresMetadataResolver()
        && FileGenerationUtils.supportsSchemaGeneration(typeDefinition.getTypeSchema());
    this.requiresToWriteSchema = requiresToWriteSchema();
    // Schemas are placed in a "schemas" folder under the connector's resources path.
    final Path schemaOutputPath = sdkConnector.getResourcesPath().resolve(SCHEMAS_FOLDER);
    if (FileGenerationUtils.supportsSchemaGeneration(typeDefinition.getTypeSchema())) {
      // The schema name is computed even when no resolver will be generated, so getSchemaName can
      // still return it.
      this.schemaName = FileGenerationUtils.generateSchemaName(typeDefinition.getTypeSchema(), connectorOperation,
                                                               schemaNameType, inputParamName, schemaOutputPath,
                                                               sdkConnector.getTypeSchemaNames());
      if (requiresMetadataResolver) {
        this.className = buildClassName(connectorOperation, inputParamName, inputParamClass);
        this.javaPackage = buildPackage(connectorModel);
        this.categoryName = buildCategoryName(connectorOperation);
        if (requiresToWriteSchema) {
          FileGenerationUtils.writeSchema(typeDefinition.getTypeSchema(), schemaOutputPath, schemaName);
          // The path is rooted at the resources folder, giving "/schemas/" followed by the schema
          // name. It matches the location the schema was just written to.
          this.schemaPath = "/" + SCHEMAS_FOLDER + "/" + schemaName;
        }
      }
    }
  }

  protected abstract Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException;

  protected abstract String getClassNameSuffix();

  /**
   * When inputParamClass is blank, the name is the operation's internal name, plus the input
   * parameter's XML name if one is given, plus the subclass suffix, each converted to upper camel
   * case. Otherwise the name is inputParamClass's XML name in upper camel case plus the suffix.
   */
  private String buildClassName(ConnectorOperation connectorOperation, String inputParamName, String inputParamClass) {
    return StringUtils.isBlank(inputParamClass)
        ? JavaUtils.getJavaUpperCamelNameFromXml(connectorOperation.getInternalName()) +
            (StringUtils.isNotBlank(inputParamName) ? JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(inputParamName))
                : "")
            + getClassNameSuffix()
        : JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(inputParamClass)) + getClassNameSuffix();
  }

  private static String buildCategoryName(ConnectorOperation connectorOperation) {
    // For example, an operation with internal name "get-users" gets the category
    // "get-users-type-resolver".
    return connectorOperation.getInternalName() + "-type-resolver";
  }

  private String buildPackage(ConnectorModel connectorModel) {
    // For example, a base package "com.example" gives "com.example.internal.metadata".
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  public String getClassName() {
    return this.className;
  }

  public String getPackage() {
    return this.javaPackage;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Nothing is written when no resolver is required, but any schema file was already written
    // during construction.
    if (requiresMetadataResolver) {
      generateMetadataResolverClass();
    }

  }

  private void generateMetadataResolverClass() throws TemplatingException {
    TypeSpec.Builder typeResolverClassBuilder = TypeSpec.classBuilder(className)
        .addModifiers(Modifier.PUBLIC)
        .superclass(superclass);
    // getSchemaPath is emitted only when the schema was written, because schemaPath is null
    // otherwise.
    if (requiresToWriteSchema) {
      addGetSchemaPathMethod(typeResolverClassBuilder);
    }
    if (requiresCategoryNameMethod()) {
      addGetCategoryNameMethod(typeResolverClassBuilder);
    }
    if (requiresQNameMethod()) {
      addGetQNameMethod(typeResolverClassBuilder);
    }
    if (requiresFormatMethod()) {
      addFormatMethod(typeResolverClassBuilder);
    }
    writeClassToFile(typeResolverClassBuilder.build(), this.javaPackage);
  }

  private void addFormatMethod(TypeSpec.Builder typeResolverClassBuilder) {
    // $2S reuses the same argument, so a media type of application/json produces new
    // MetadataFormat("application/json", "application/json", "application/json").
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return new $1T($2S, $2S, $2S)", MetadataFormat.class,
                      typeDefinition.getMediaType().getType() + "/" + typeDefinition.getMediaType().getSubtype())
        .build();
    MethodSpec createConnectionMethod = MethodSpec.methodBuilder(GET_FORMAT_METHOD_NAME)
        .returns(TypeName.get(MetadataFormat.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(createConnectionMethod);
  }

  private void addGetSchemaPathMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", schemaPath)

        .build();
    MethodSpec createConnectionMethod = MethodSpec.methodBuilder(GET_SCHEMA_PATH_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)

        .build();
    typeResolverClassBuilder.addMethod(createConnectionMethod);
  }

  private void addGetCategoryNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", categoryName)
        .build();
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_CATEGORY_NAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  private void addGetQNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    // The qualified name comes from the subclass's getQName hook and is emitted as a string
    // literal.
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", getQName())
        .build();
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_QNAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  /**
   * By default every generated resolver overrides getCategoryName; subclasses may turn this off.
   */
  protected boolean requiresCategoryNameMethod() {
    return true;
  }

  protected abstract boolean requiresQNameMethod();

  protected abstract boolean requiresFormatMethod();

  protected abstract String getQName();

  /**
   * The default accepts any type definition except an EmptyTypeDefinition.
   */
  protected boolean buildRequiresMetadataResolver() {
    return !(typeDefinition instanceof EmptyTypeDefinition);
  }

  public boolean getRequiresMetadataResolver() {
    return requiresMetadataResolver;
  }

  protected abstract boolean requiresToWriteSchema();

  public String getSchemaName() {
    return schemaName;
  }

  public TypeDefinition getTypeDefinition()
  {
    return typeDefinition;
  }
}
