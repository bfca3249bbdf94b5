/*
 * Generates, through JavaPoet, a Java metadata resolver class returning a fixed resolver name and
 * category, plus a schema path, QName and media format when a subclass asks for them. The
 * constructor decides what exists: if the type schema does not support schema generation no names
 * are computed, if the resolver is not required (by default, for an EmptyTypeDefinition) no class
 * data is prepared, and the schema file is written only when the subclass requires it.
 * applyTemplates then emits and writes the class only when a resolver is required. Subclasses
 * supply the superclass, class name suffix, resolver name, QName and the flags that switch
 * optional methods on.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.metadata.api.model.MetadataFormat;

/**
 * Abstract SDK Static Metadata Resolver
 */
public abstract class SdkAbstractStaticMetadataResolver extends JavaTemplateEntity
    implements SdkMetadataResolver {

  /**
   * Assigned first in the constructor because buildRequiresMetadataResolver and buildSuperclass
   * may read it.
   */
  private final TypeDefinition typeDefinition;

  private static final String GET_SCHEMA_PATH_METHOD_NAME = "getSchemaPath";
  private static final String GET_RESOLVER_NAME_METHOD_NAME = "getResolverName";
  private static final String GET_CATEGORY_NAME_METHOD_NAME = "getCategoryName";
  private static final String GET_QNAME_METHOD_NAME = "getQName";
  private static final String GET_FORMAT_METHOD_NAME = "getFormat";

  /**
   * Both flags are fixed in the constructor and later steer applyTemplates and generateMethods.
   */
  private final boolean requiresMetadataResolver;
  private final boolean requiresToWriteSchema;

  /**
   * These stay null when schema generation is unsupported or no resolver is required; schemaPath
   * also stays null when the schema is not written.
   */
  private String schemaName;
  private String schemaPath;
  private String className;
  private String javaPackage;

  /**
   * Prepared in the constructor and only used by the generate methods.
   */
  private CodeBlock getResolverNameCodeBlock;
  private CodeBlock getCategoryCodeBlock;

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
   * @param partName            name suffix for schema tied with operation
   * @param classNameOverride   optional override for class name
   * @param runConfiguration    run configuration
   */
  public SdkAbstractStaticMetadataResolver(Path outputDir,
                                           ConnectorModel connectorModel,
                                           SdkConnector sdkConnector,
                                           String internalName,
                                           TypeDefinition typeDefinition,
                                           FileGenerationUtils.SchemaNameType schemaNameType,
                                           String partName,
                                           String classNameOverride,                                           
                                           RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {

    super(outputDir, connectorModel, runConfiguration);

    this.typeDefinition = typeDefinition;
    // The three calls below reach subclass overrides before the subclass constructor body runs, so
    // those overrides cannot rely on subclass fields.
    this.superclass = buildSuperclass(typeDefinition);
    this.requiresMetadataResolver = buildRequiresMetadataResolver();
    this.requiresToWriteSchema = requiresToWriteSchema();

    final TypeSchema typeSchema = typeDefinition.getTypeSchema();

    if (FileGenerationUtils.supportsSchemaGeneration(typeSchema)) {
      // The schema name is resolved even when no resolver class is needed, so it still reaches the
      // connector's shared name map and getSchemaName.
      this.schemaName = processSchemaName(sdkConnector, internalName, typeDefinition, schemaNameType, partName);

      if (requiresMetadataResolver) {
        this.className = buildClassName(internalName, partName, classNameOverride);
        this.javaPackage = buildPackage(connectorModel);
        this.getCategoryCodeBlock = CodeBlock.builder().addStatement("return $T.API_METADATA_CATEGORY", sdkConnector.getTypeName()).build();
        this.getResolverNameCodeBlock = CodeBlock.builder().addStatement("return $S", buildGetResolverName(internalName)).build();
        // The same flag later controls whether getSchemaPath is emitted, so schemaPath is set
        // exactly when that method needs it.
        if (requiresToWriteSchema) {
          Path schemaOutputDir = sdkConnector.getResourcesPath().resolve(runConfiguration.getGeneratedSchemasDir());
          FileGenerationUtils.writeSchema(typeDefinition.getTypeSchema(), schemaOutputDir, schemaName);
          this.schemaPath = "/" + runConfiguration.getGeneratedSchemasDir() + "/" + schemaName;
        }
      }
    }
  }

  protected abstract String buildGetResolverName(String internalName);

  /**
   * Equal schemas share the name made by the first caller; the name comes from getSchemaName so
   * subclasses can change it.
   */
  private String processSchemaName(SdkConnector sdkConnector, String internalName, TypeDefinition typeDefinition, FileGenerationUtils.SchemaNameType schemaNameType, String partName) {
    Map<TypeSchema, String> typeSchemaNames = sdkConnector.getTypeSchemaNames();
    final TypeSchema source = typeDefinition.getTypeSchema();
    return typeSchemaNames.computeIfAbsent(source, (typeSchema) -> getSchemaName(internalName, schemaNameType, source, partName));
  }

  /**
   * Overridable hook; the default passes everything, including partName, to FileGenerationUtils.
   */
  protected String getSchemaName(String internalName, FileGenerationUtils.SchemaNameType schemaNameType, TypeSchema source, String partName) {
    return FileGenerationUtils.generateSchemaName(source, internalName, schemaNameType, partName);
  }

  /**
   * Builds the superclass of the generated template
   *
   * @param typeDefinition  TypeDefinition of the operation
   * @return superclass for metadata resolver
   * @throws TemplatingException if an error occurs
   */
  protected abstract Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException;

  protected abstract String getClassNameSuffix();

  /**
   * Without an override the name is camel(internalName) plus camel(getXmlName(partName)) when
   * partName is not blank, plus the suffix; an override replaces both the internal and part names.
   */
  private String buildClassName(String internalName, String partName, String classNameOverride) {
    if (StringUtils.isBlank(classNameOverride)) {
        return JavaUtils.getJavaUpperCamelNameFromXml(internalName) + (StringUtils.isNotBlank(partName) ? JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(partName)) : "") + getClassNameSuffix();
    } else {
      return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(classNameOverride)) + getClassNameSuffix();
    }
  }

  private String buildPackage(ConnectorModel connectorModel) {
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  @Override
  public String getClassName() {
    return className;
  }

  @Override
  public String getPackage() {
    return javaPackage;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Nothing is written when the type needs no resolver.
    if (requiresMetadataResolver) {
      generateMetadataResolverClass();
    }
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
   * getSchemaPath, getQName and getFormat are emitted only when their flags hold; resolver and
   * category names are always emitted.
   */
  protected void generateMethods(TypeSpec.Builder typeResolverClassBuilder) {
    if (requiresToWriteSchema) {
      addGetSchemaPathMethod(typeResolverClassBuilder);
    }
    addGetResolverNameMethod(typeResolverClassBuilder);
    addGetCategoryNameMethod(typeResolverClassBuilder);
    if (requiresQNameMethod()) {
      addGetQNameMethod(typeResolverClassBuilder);
    }
    if (requiresFormatMethod()) {
      addFormatMethod(typeResolverClassBuilder);
    }
  }

  /**
   * The "type/subtype" string fills all three MetadataFormat arguments, so application/json yields
   * new MetadataFormat("application/json", "application/json", "application/json"); the type
   * definition must have a media type.
   */
  private void addFormatMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return new $1T($2S, $2S, $2S)", MetadataFormat.class,
        typeDefinition.getMediaType().getType() + "/" + typeDefinition.getMediaType().getSubtype())
        .build();
    MethodSpec formatMethod = MethodSpec.methodBuilder(GET_FORMAT_METHOD_NAME)
        .returns(TypeName.get(MetadataFormat.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(formatMethod);
  }

  /**
   * Only called when the schema was written, so schemaPath is set here.
   */
  private void addGetSchemaPathMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder().addStatement("return $S", schemaPath).build();
    MethodSpec getSchemaPathMethod = MethodSpec.methodBuilder(GET_SCHEMA_PATH_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getSchemaPathMethod);
  }

  /**
   * Uses the code block built in the constructor, which is set only when schema generation was
   * supported and a resolver is required.
   */
  private void addGetResolverNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    MethodSpec getResolverNameMethod = MethodSpec.methodBuilder(GET_RESOLVER_NAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(this.getResolverNameCodeBlock)
        .build();
    typeResolverClassBuilder.addMethod(getResolverNameMethod);
  }

  private void addGetCategoryNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_CATEGORY_NAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(this.getCategoryCodeBlock)
        .build();
    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }


  /**
   * The subclass's QName is emitted as a string literal.
   */
  private void addGetQNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder().addStatement("return $S", getQName()).build();
    MethodSpec getQNameMethod = MethodSpec.methodBuilder(GET_QNAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getQNameMethod);
  }

  protected abstract boolean requiresQNameMethod();

  protected abstract boolean requiresFormatMethod();

  protected abstract String getQName();

  /**
   * Default rule: any type except EmptyTypeDefinition needs a resolver; it is called from the
   * constructor and reads the typeDefinition field.
   */
  protected boolean buildRequiresMetadataResolver() {
    return !(typeDefinition instanceof EmptyTypeDefinition);
  }

  @Override
  public boolean getRequiresMetadataResolver() {
    return this.requiresMetadataResolver;
  }

  protected abstract boolean requiresToWriteSchema();

  @Override
  public String getSchemaName() {
    return this.schemaName;
  }

  @Override
  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }
}
