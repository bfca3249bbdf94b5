/*
 * Generates a static metadata resolver class for one type definition of an operation, and may
 * write that type's schema into the connector's resources. All names, the category and the schema
 * file are settled in the constructor. Nothing is resolved for an EmptyTypeDefinition by default,
 * and schema and naming work runs only when FileGenerationUtils supports the type's schema.
 * applyTemplates then emits a public class extending the subclass-chosen superclass. It overrides
 * getSchemaPath, getCategoryName, getQName and getFormat as the constructor flags and the subclass
 * hooks select.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils;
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
   * Both flags are fixed in the constructor and gate schema writing there as well as method
   * generation in applyTemplates.
   */
  private final boolean requiresMetadataResolver;
  private final boolean requiresToWriteSchema;
  private static final String SCHEMAS_FOLDER = "schemas";
  /**
   * These stay null unless schema generation is supported; className, javaPackage and categoryName
   * also need a required resolver, and schemaPath also needs a schema write.
   */
  private String schemaName;
  private String schemaPath;
  private String className;
  private String javaPackage;
  private String categoryName;
  /**
   * Chosen once by the subclass from the type definition and used as the generated class's
   * superclass.
   */
  protected Class<?> superclass;

  public SdkAbstractStaticMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                           ConnectorOperation operation, TypeDefinition typeDefinition,
                                           FileGenerationUtils.SchemaNameType schemaNameType, String partName,
                                           String classNameOverride, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The hooks below are overridable calls made from the base constructor, so a subclass's own
    // fields are still unset when they run and must not be relied on.
    super(outputDir, connectorModel, runConfiguration);
    this.typeDefinition = typeDefinition;
    superclass = buildSuperclass(typeDefinition);
    requiresMetadataResolver = buildRequiresMetadataResolver();
    requiresToWriteSchema = requiresToWriteSchema();
    // Schemas go into a "schemas" folder under the connector's resources path.
    Path schemaOutputDir = sdkConnector.getResourcesPath().resolve(SCHEMAS_FOLDER);

    if (FileGenerationUtils.supportsSchemaGeneration(typeDefinition.getTypeSchema())) {
      this.schemaName = FileGenerationUtils.generateSchemaName(typeDefinition.getTypeSchema(), operation, schemaNameType,
                                                               partName, schemaOutputDir,
                                                               sdkConnector.getTypeSchemaNames());
      if (requiresMetadataResolver) {
        this.className = buildClassName(operation, partName, classNameOverride);
        this.javaPackage = buildPackage(connectorModel);
        this.categoryName = buildCategoryName(operation);

        if (requiresToWriteSchema) {
          // write the schema file
          FileGenerationUtils.writeSchema(typeDefinition.getTypeSchema(), schemaOutputDir, schemaName);
          // For a schema named "foo.json" the path is "/schemas/foo.json", a resource path rooted
          // at the resources folder the file was written into.
          this.schemaPath = "/" + SCHEMAS_FOLDER + "/" + schemaName;
        }
      }
    }
  }

  protected abstract Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException;

  protected abstract String getClassNameSuffix();

  /**
   * With no override the name is the operation's camel name, plus the part's camel name when
   * partName is not blank, plus the subclass suffix. A non-blank override replaces both the
   * operation and part names.
   */
  private String buildClassName(ConnectorOperation operation, String partName, String classNameOverride) {
    if (StringUtils.isBlank(classNameOverride)) {
      return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName()) +
          (StringUtils.isNotBlank(partName) ? JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(partName)) : "")
          + getClassNameSuffix();
    } else {
      return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(classNameOverride)) + getClassNameSuffix();
    }
  }

  /**
   * For operation internal name "get-users" the category is "get-users-type-resolver".
   */
  private static String buildCategoryName(ConnectorOperation operation) {
    return operation.getInternalName() + "-type-resolver";
  }

  private String buildPackage(ConnectorModel connectorModel) {
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  public String getClassName() {
    return className;
  }

  public String getPackage() {
    return javaPackage;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    if (requiresMetadataResolver) {
      generateMetadataResolverClass();
    }
  }

  private void generateMetadataResolverClass() throws TemplatingException {
    TypeSpec.Builder typeResolverClassBuilder = TypeSpec.classBuilder(className)
        .addModifiers(Modifier.PUBLIC)
        .superclass(superclass);

    // getSchemaPath is emitted only when the schema was written, since schemaPath is otherwise
    // null.
    if (requiresToWriteSchema) {
      addGetSchemaPathMethod(typeResolverClassBuilder);
    }

    if (requiresCategoryNameMethod()) {
      addGetCategoryNameMethod(typeResolverClassBuilder);
    }

    if (requiresQNameMethod()) {
      addGetQNameMethod(typeResolverClassBuilder);
    }

    // Category, QName and format methods are each opt-in through subclass hooks; the category hook
    // defaults to true.
    if (requiresFormatMethod()) {
      addFormatMethod(typeResolverClassBuilder);
    }

    writeClassToFile(typeResolverClassBuilder.build(), javaPackage);
  }

  /**
   * Emits new MetadataFormat with the same "type/subtype" string three times. For application/json
   * that is new MetadataFormat("application/json", "application/json", "application/json"). This
   * reads the type definition's media type, so it must be present whenever requiresFormatMethod is
   * true.
   */
  private void addFormatMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return new $1T($2S, $2S, $2S)",
                      MetadataFormat.class,
                      typeDefinition.getMediaType().getType() + "/" + typeDefinition.getMediaType().getSubtype())
        .build();

    MethodSpec formatMethod = MethodSpec.methodBuilder(GET_FORMAT_METHOD_NAME)
        .returns(TypeName.get(MetadataFormat.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody).build();

    typeResolverClassBuilder.addMethod(formatMethod);
  }

  private void addGetSchemaPathMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", schemaPath)
        .build();

    MethodSpec createConnectionMethod = MethodSpec.methodBuilder(GET_SCHEMA_PATH_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody).build();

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
        .addCode(methodBody).build();

    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  /**
   * The QName literal comes from the subclass's getQName at generation time and is baked into the
   * generated class as a constant string.
   */
  private void addGetQNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", getQName())
        .build();
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_QNAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody).build();

    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  protected boolean requiresCategoryNameMethod() {
    return true;
  }

  protected abstract boolean requiresQNameMethod();

  protected abstract boolean requiresFormatMethod();

  protected abstract String getQName();

  /**
   * Called from the constructor; by default an EmptyTypeDefinition needs no resolver, so
   * applyTemplates writes nothing for it.
   */
  protected boolean buildRequiresMetadataResolver() {
    return !(typeDefinition instanceof EmptyTypeDefinition);
  }

  public boolean getRequiresMetadataResolver() {
    return requiresMetadataResolver;
  }

  /**
   * Also called from the constructor, before schema generation. Its answer decides whether the
   * schema file is written and whether getSchemaPath is generated.
   */
  protected abstract boolean requiresToWriteSchema();

  public String getSchemaName() {
    return schemaName;
  }

  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

}
