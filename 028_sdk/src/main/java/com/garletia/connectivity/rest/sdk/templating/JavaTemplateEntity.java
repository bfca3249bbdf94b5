package com.garletia.connectivity.rest.sdk.templating;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkField;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkBodyLevelUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.sdk.api.annotation.binding.Binding;
import org.mule.sdk.api.annotation.values.FieldValues;

/**
 * Class for all templates entities.
 */
public abstract class JavaTemplateEntity extends TemplateEntity {

  protected static final String VALUE_MEMBER = "value";
  protected static final String NAME_MEMBER = "name";
  protected static final String BASE_PACKAGE_SUFFIX = ".base";
  protected static final String REFINEMENT_PACKAGE_SUFFIX = ".refinement";
  protected static final String BASE_CLASSNAME_SUFFIX = "Base";
  public static final String REFINEMENT_CLASSNAME_SUFFIX = "Refinement";
  protected static final String FIRST_GENERATION_TEMPLATE = "Generating: '%s' for the first time.";
  protected static final String IGNORED_OVERRIDE_TEMPLATE = "Ignoring: '%s.java' as it was overwritten.";
  protected static final String IGNORED_REFINEMENT_TEMPLATE = "Not writing '%s.java' as it is refined.";
  protected static final String PAYLOAD_BINDING = "payload";
  protected static final String PAYLOAD_DOT_BINDING = PAYLOAD_BINDING + ".";

  /**
   * Emitted with $L, so the generated field reads "= null" rather than holding the string "null".
   */
  private static final String NULL = "null";

  protected final Path outputDir;
  protected final ConnectorModel connectorModel;
  protected final RestSdkRunConfiguration runConfiguration;

  /**
   * Constructor.
   *
   * @param outputDir           the output directory.
   * @param connectorModel      the connector model.
   * @param runConfiguration    the run configuration.
   */
  public JavaTemplateEntity(Path outputDir, ConnectorModel connectorModel, RestSdkRunConfiguration runConfiguration) {
    this.outputDir = outputDir;
    this.connectorModel = connectorModel;
    this.runConfiguration = runConfiguration;
  }

  /**
   * Write a class object to a file.
   *
   * @param clazz         the clazz.
   * @param targetPackage the target package.
   * @throws TemplatingException if any error occurs.
   */
  @SuppressWarnings("SameParameterValue")
  protected void writeClassToFile(TypeSpec clazz, String targetPackage) throws TemplatingException {
    // Neither refinable nor refined, so the class goes to generated sources, or to the ignored dir
    // in regenerate mode when a user copy exists.
    writeClassToFile(clazz, targetPackage, false, false);
  }

  /**
   * Write a class object that is not refined to a file.
   */
  protected void writeClassToFile(TypeSpec clazz, String targetPackage, boolean classIsRefinable)
      throws TemplatingException {
    writeClassToFile(clazz, targetPackage, classIsRefinable, false);
  }

  /**
   * Write a class object to a file.
   *
   * @param clazz         the clazz.
   * @param targetPackage the target package.
   * @param classIsRefinable whether the class is refinable or not.
   * @param classIsRefined whether the class is refined or not.
   * @throws TemplatingException if any error occurs.
   */
  protected void writeClassToFile(TypeSpec clazz, String targetPackage,
                                  boolean classIsRefinable, boolean classIsRefined) throws TemplatingException {
    writeJavaFile(getJavaFileBuilderForClass(clazz, targetPackage).build(), classIsRefinable, classIsRefined);
  }

  /**
   * Gets the JavaFile builder for the specified clazz and targetPackage.
   *
   * @param clazz         the class.
   * @param targetPackage the target package.
   * @return the builder for the JavaFile
   */
  protected JavaFile.Builder getJavaFileBuilderForClass(TypeSpec clazz, String targetPackage) {
    return JavaFile
        .builder(targetPackage, clazz)
        .skipJavaLangImports(true);
  }

  /**
   * Write a JavaFile to a file.
   *
   * @param javaFile  the java file.
   * @throws TemplatingException if any error occurs.
   */
  protected void writeJavaFile(JavaFile javaFile) throws TemplatingException {
    writeJavaFile(javaFile, false, false);
  }

  /**
   * Write a JavaFile to a file.
   *
   * @param javaFile  the java file.
   * @param classIsRefinable whether the class is refinable or not.
   * @param classIsRefined   whether the class is refined or not.
   * @throws TemplatingException if any error occurs.
   */
  protected void writeJavaFile(JavaFile javaFile, boolean classIsRefinable,
                               boolean classIsRefined) throws TemplatingException {
    try {
      // The key is the package path plus type name, e.g. "com/acme/Foo.java" on a '/' separator
      // platform. A second write of the same class in one run fails instead of silently
      // overwriting.
      String packageDirectory = javaFile.packageName.replace('.', File.separatorChar);
      String fileName = packageDirectory + File.separatorChar + javaFile.typeSpec.name + ".java";
      if (this.runConfiguration.getProcessedFiles().contains(fileName)) {
        throw new TemplatingException(
            String.format("There are two elements being written in the same file [%s]", fileName));
      }
      // The name is recorded before the destination is decided, so a class routed to the ignored
      // dir still counts as processed.
      this.runConfiguration.getProcessedFiles().add(fileName);

      // False only in regenerate mode when a copy exists in the override, source or refinement
      // dir.
      if (this.shouldGenerateSource(javaFile)) {
        if (classIsRefined) {
          // A refined class is written once into the refinement dir, and its path is recorded as a
          // processed refinement.
          Path refinementFilePath = javaFile.writeToPath(this.outputDir.resolve(this.runConfiguration.getRefinementDir()));
          this.runConfiguration.getProcessedRefinements().add(refinementFilePath);
          this.runConfiguration.messageCollector()
              .addInfo(String.format(FIRST_GENERATION_TEMPLATE, fileName));
        } else {
          javaFile.writeTo(this.outputDir.resolve(this.runConfiguration.getGeneratedSourcesDir()));
        }
      } else {
        // A refinable class that already exists is never written. A refined one still has its
        // expected refinement path recorded, as on first generation.
        if (classIsRefinable) {
          this.runConfiguration.messageCollector()
              .addInfo(String.format(IGNORED_REFINEMENT_TEMPLATE, fileName));
          if (classIsRefined) {
            Path ignoredRefinement = this.outputDir.resolve(this.runConfiguration.getRefinementDir()).resolve(fileName);
            this.runConfiguration.getProcessedRefinements().add(ignoredRefinement);
          }
        } else {

          // A non-refinable class with a user-owned copy goes to the ignored dir, so the user copy
          // is never overwritten.
          this.runConfiguration.messageCollector()
              .addInfo(String.format(IGNORED_OVERRIDE_TEMPLATE, fileName));
          final Path ignoredDir = this.outputDir.resolve(this.runConfiguration.getIgnoredDir());
          javaFile.writeTo(ignoredDir);

          // Resolved with the same package layout that writeTo used, so this points at the file
          // just written.
          Path generatedIgnoredFile = resolveJavaFile(javaFile, this.runConfiguration.getIgnoredDir());
          if (generatedIgnoredFile.toFile().exists()) {
            /*
             * We get the files that are manually generated, check whether they are
             * identical to the generated one or not. If that's the case, we ask the user
             * for those files to be removed.
             */
            compareToOverrideOne(javaFile, generatedIgnoredFile, this.runConfiguration.getOverrideDir());
            // The override dir and the source dir are each checked, and every identical copy gets
            // its own warning.
            compareToOverrideOne(javaFile, generatedIgnoredFile, this.runConfiguration.getSourceDir());
          }
        }
      }
    } catch (Exception e) {
      // Every failure is wrapped here, including the duplicate-file exception above, whose message
      // survives only as the cause.
      throw new TemplatingException(
          String.format("There was an error when writing '%s' class. This is a bug.", this.getClass().getName()), e);
    }

  }

  /**
   * Warns when the user copy under overrideDir matches the freshly generated one. A missing user
   * copy is skipped, and nothing is ever deleted.
   */
  private void compareToOverrideOne(JavaFile javaFile,
                                    Path ignoredFile,
                                    String overrideDir) throws IOException {

    Path overwrittenFile = resolveJavaFile(javaFile, overrideDir);

    if (overwrittenFile.toFile().exists()) {
      String currentContent = new String(Files.readAllBytes(overwrittenFile), StandardCharsets.UTF_8);
      String newContent = new String(Files.readAllBytes(ignoredFile), StandardCharsets.UTF_8);

      // Whitespace-insensitive comparison, so reformatting alone does not hide a match.
      boolean isIdentical = toCanonicalWay(currentContent).equals(toCanonicalWay(newContent));

      if (isIdentical) {
        this.runConfiguration.messageCollector()
            .addWarning("Overwritten file `" + overwrittenFile + "` can be removed as is the same as the generated one.");
      }
    }
  }

  /**
   * Collapses each whitespace run to one space, e.g. "a\n\n  b" becomes "a b". Leading whitespace
   * becomes one space rather than being removed, so "  a" and "a" still differ.
   */
  private String toCanonicalWay(final String currentContent) {
    return currentContent
        .replaceAll("\\s+", " ");
  }

  private boolean shouldGenerateSource(JavaFile javaFile) {

    // Outside regenerate mode every file is generated unconditionally.
    boolean isOldWay = !this.runConfiguration.regenerateMode();
    if (isOldWay) {
      return true;
    }
    
    Path inOverride = resolveJavaFile(javaFile, this.runConfiguration.getOverrideDir());
    Path inSourceDir = resolveJavaFile(javaFile, this.runConfiguration.getSourceDir());
    Path inRefinementDir = resolveJavaFile(javaFile, this.runConfiguration.getRefinementDir());

    // A copy in any of the three dirs means the user owns the class.
    return !inOverride.toFile().exists() && !inSourceDir.toFile().exists() && !inRefinementDir.toFile().exists();
  }

  /**
   * Builds outputDir/folder/<package dirs>/<TypeName>.java, mirroring how JavaFile lays out
   * packages.
   */
  private Path resolveJavaFile(JavaFile javaFile, String targetRelativeFolderPath) {
    String javaFileName = javaFile.typeSpec.name + ".java";
    String packageDirectory = javaFile.packageName.replace('.', File.separatorChar);
    return this.outputDir.resolve(targetRelativeFolderPath).resolve(packageDirectory).resolve(javaFileName);
  }


  /**
   * Gets the output (i.e: destination) directory for all generated resources.
   *
   * @return a {@link Path} instance with path to the output directory.
   */
  public Path getResourcesPath() {
    return this.outputDir.resolve(this.runConfiguration.getGeneratedResourcesDir());
  }

  /**
   * Gets the {@code src} directory inside the output (i.e: destination) directory.
   *
   * @return a {@link Path} instance with path to the {@code src} directory.
   */
  public Path getSourcesPath() {
    // Fixed "src", not taken from the run configuration.
    return this.outputDir.resolve("src");
  }

  /**
   * Name comes from converting the field name to UPPER_CAMEL, e.g. LOWER_CAMEL "baseUri" becomes
   * "getBaseUri". A null field yields an empty Optional.
   */
  protected MethodSpec.Builder generateOptionalGetter(FieldSpec fieldSpec, Class<?> type, CaseFormat fieldNameCaseFormat) {
    ParameterizedTypeName optionalType = ParameterizedTypeName.get(Optional.class, type);
    String name = "get" + fieldNameCaseFormat.to(CaseFormat.UPPER_CAMEL, fieldSpec.name);
    return MethodSpec.methodBuilder(name)
        .addModifiers(Modifier.PUBLIC)
        .returns(optionalType)
        .addCode(CodeBlock.builder()
            .addStatement("return $T.ofNullable(this.$N)", Optional.class, fieldSpec)
            .build());
  }

  /**
   * Builds a {@link FieldSpec} with the specified name and the default value. Default modifiers are {@code PRIVATE},
   * {@code STATIC} and {@code FINAL}.
   * <p>
   * Example: calling {@code getConstantStringField("OPERATION_ID", "getAddress")} generates:
   *
   * <pre>
   *     {@code
   *          {@code private static final String OPERATION_ID = "getAddress";}
   *     }
   * </pre>
   * <p>
   * Passing an empty String value generates:
   *
   * <pre>
   *     {@code
   *          {@code private static final String OPERATION_ID = null;}
   *     }
   * </pre>
   *
   * @param fieldName The name of the {@link FieldSpec}.
   * @param value     The value to be assigned to the {@link FieldSpec}. A {@code null} value can be passed as well to
   *                  automatically null
   *                  assignment.
   * @return an instance of {@link FieldSpec}.
   */
  public static FieldSpec getConstantStringField(String fieldName, String value) {
    return getConstantStringField(fieldName, value, Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL);
  }

  /**
   * Builds a {@link FieldSpec} with the specified name and default value and the provided modifiers.
   * <p>
   * Example: calling {@code getConstantStringField("OPERATION_ID", "getAddress", Modifier.PRIVATE, Modifier.STATIC,
   * Modifier.FINAL)} generates:
   *
   * <pre>
   *     {@code
   *          {@code private static final String OPERATION_ID = "getAddress";}
   *     }
   * </pre>
   * <p>
   * Passing an empty String value generates:
   *
   * <pre>
   *     {@code
   *          {@code private static final String OPERATION_ID = null;}
   *     }
   * </pre>
   *
   * @param fieldName The name of the {@link FieldSpec}
   * @param value     The value to be assigned to the {@link FieldSpec}
   * @param modifiers The modifiers to be added to the {@link FieldSpec}
   * @return an instance of {@link FieldSpec}.
   */
  public static FieldSpec getConstantStringField(String fieldName, String value, javax.lang.model.element.Modifier... modifiers) {
    FieldSpec.Builder fieldSpecBuilder = FieldSpec.builder(String.class, fieldName, modifiers);
    // Blank also counts as absent, so "   " produces a null initializer, like null or "".
    if (StringUtils.isNotBlank(value)) {
      fieldSpecBuilder.initializer("$S", value);
    } else {
      fieldSpecBuilder.initializer("$L", NULL);
    }
    return fieldSpecBuilder
        .build();
  }

  /**
   * BOOLEAN maps to primitive boolean, unlike the boxed types, so such a value cannot be null. Any
   * other data type throws.
   */
  protected Class<?> getJavaType(ParameterDataType parameterDataType) {
    if (parameterDataType.equals(ParameterDataType.LOCAL_DATE_TIME)) {
      return LocalDateTime.class;
    } else if (parameterDataType.equals(ParameterDataType.ZONED_DATE_TIME)) {
      return ZonedDateTime.class;
    } else if (parameterDataType.equals(ParameterDataType.STRING)) {
      return String.class;
    } else if (parameterDataType.equals(ParameterDataType.INTEGER)) {
      return Integer.class;
    } else if (parameterDataType.equals(ParameterDataType.LONG)) {
      return Long.class;
    } else if (parameterDataType.equals(ParameterDataType.NUMBER)) {
      return Double.class;
    } else if (parameterDataType.equals(ParameterDataType.BOOLEAN)) {
      return boolean.class;
    } else {
      throw new IllegalArgumentException(String.format("Parameter data type '%s' is not supported. This is a bug.",
          parameterDataType.getName()));
    }
  }

  protected AnnotationSpec getValueProviderAnnotation(SdkField sdkField, String contentParameterName) {
    SdkResolverTemplate valueProvider = sdkField.getSdkValueProvider();
    AnnotationSpec.Builder annotationBuilder = AnnotationSpec.builder(FieldValues.class)
        .addMember(VALUE_MEMBER, "$T.class", valueProvider.getTypeName())
        .addMember("targetSelectors", "$S", sdkField.getExternalName());

    List<Argument> arguments = getArgumentsFromValueProvider(sdkField.getField().getValueProvider());

    for (Argument argument : arguments) {

      annotationBuilder.addMember("bindings", "$L",
          AnnotationSpec.builder(Binding.class)
              .addMember("actingParameter", "$S", SdkResolverUtil.getActingParameterJavaName(argument))
              .addMember("extractionExpression", "$S",
                  SdkBodyLevelUtils.transformBodyPrefix(argument.getValue().getValue(), contentParameterName))
              .build());
    }

    return annotationBuilder.build();
  }

  @SuppressWarnings("unchecked")
  protected List<Argument> getArgumentsFromValueProvider(ResolverExpression<ValueProviderDefinition> valueProviderExpression) {
    // Definitions derive arguments from the request binding and filter them. References return
    // their declared arguments unfiltered.
    if (valueProviderExpression instanceof ValueProviderDefinition) {
      ValueProviderDefinition valueProviderDefinition = (ValueProviderDefinition) valueProviderExpression;
      return getArgumentsFromValueProviderDefinition(valueProviderDefinition);
    } else if (valueProviderExpression instanceof ResolverReference) {
      ResolverReference<ValueProviderDefinition> valueProviderReference =
          (ResolverReference<ValueProviderDefinition>) valueProviderExpression;
      return valueProviderReference.getArguments();
    } else {
      throw new IllegalArgumentException("Invalid valueProviderExpression. This is a bug.");
    }
  }

  protected List<Argument> getArgumentsFromValueProviderDefinition(ValueProviderDefinition valueProviderDefinition) {
    // No request means no bindings.
    if (valueProviderDefinition.getRequest() == null) {
      return Collections.emptyList();
    }

    HttpRequestBinding httpRequestBinding = valueProviderDefinition.getRequest().getHttpRequestBinding();

    List<Argument> arguments = new ArrayList<>();

    if (httpRequestBinding != null) {
      // Query, then URI, then header: this order becomes the order of the generated bindings.
      arguments.addAll(httpRequestBinding.getQueryParameter());
      arguments.addAll(httpRequestBinding.getUriParameter());
      arguments.addAll(httpRequestBinding.getHeader());
    }

    // Only arguments whose expression uses the body binding are kept.
    return arguments.stream()
        .filter(DataWeaveExpressionParser::isBodyBindingUsed)
        .collect(Collectors.toList());
  }

}
