/*
 * Abstract base for templates that generate Java source with JavaPoet. It keeps the output
 * directory, the connector model and the run configuration for subclasses. Writing a class goes
 * through writeClassToFile, then getJavaFileBuilderForClass, then writeJavaFile, which puts the
 * file under outputDir/src/main/java. Helpers build getter methods, private string constants, and
 * a mapping from ParameterDataType to the Java class used in generated code.
 */
package com.garletia.connectivity.rest.sdk.internal.templating;

import static com.google.common.base.CaseFormat.UPPER_CAMEL;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.BOOLEAN;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.INTEGER;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.LOCAL_DATE_TIME;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.NUMBER;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.STRING;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType.ZONED_DATE_TIME;
import static javax.lang.model.element.Modifier.FINAL;
import static javax.lang.model.element.Modifier.PRIVATE;
import static javax.lang.model.element.Modifier.PUBLIC;
import static javax.lang.model.element.Modifier.STATIC;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public abstract class JavaTemplateEntity extends TemplateEntity {

  protected static final String VALUE_MEMBER = "value";
  protected static final String NAME_MEMBER = "name";

  /**
   * Emitted with the $L placeholder, so the generated field gets the Java null literal rather than
   * the string "null".
   */
  private static final String NULL = "null";

  protected final Path outputDir;
  protected final ConnectorModel connectorModel;
  protected final RestSdkRunConfiguration runConfiguration;

  public JavaTemplateEntity(Path outputDir, ConnectorModel connectorModel,
                            RestSdkRunConfiguration runConfiguration) {
    this.outputDir = outputDir;
    this.connectorModel = connectorModel;
    this.runConfiguration = runConfiguration;
  }

  /**
   * Builds the JavaFile for the given class and package and writes it at once, with any failure
   * wrapped in TemplatingException.
   */
  protected void writeClassToFile(TypeSpec clazz, String targetPackage) throws TemplatingException {
    writeJavaFile(getJavaFileBuilderForClass(clazz, targetPackage).build());
  }

  protected JavaFile.Builder getJavaFileBuilderForClass(TypeSpec clazz, String targetPackage) {
    // Generated files get no explicit imports for java.lang types. Subclasses can override this to
    // add file-level settings before the build.
    return JavaFile.builder(targetPackage, clazz).skipJavaLangImports(true);
  }

  protected void writeJavaFile(JavaFile javaFile) throws TemplatingException {
    try {
      // JavaPoet creates the package directories below src/main/java. Any exception is rethrown
      // with the name of the concrete subclass, so the message shows which template failed.
      javaFile.writeTo(outputDir.resolve("src/main/java"));
    } catch (Exception e) {
      throw new TemplatingException("There was an error when writing " + this.getClass()
          .getName() + " class", e);
    }
  }

  public Path getResourcesPath() {
    return outputDir.resolve("src/main/resources");
  }

  public Path getSourcesPath() {
    return outputDir.resolve("src");
  }

  /**
   * The getter name is "get" plus the field name converted from the given case format. For
   * example, base_uri with LOWER_UNDERSCORE gives getBaseUri. The builder is returned unbuilt so
   * callers can add annotations or modifiers.
   */
  protected MethodSpec.Builder generateGetter(FieldSpec fieldSpec,
                                              CaseFormat fieldNameCaseFormat) {
    String name = "get" + fieldNameCaseFormat.to(UPPER_CAMEL, fieldSpec.name);
    return MethodSpec.methodBuilder(name)
        .addModifiers(PUBLIC)
        .returns(fieldSpec.type)
        .addCode(CodeBlock.builder()
                     .addStatement("return this.$N", fieldSpec)
                     .build());
  }

  /**
   * Same naming as generateGetter, but the method returns Optional of the given type and wraps the
   * field with Optional.ofNullable, so a null field comes back as an empty Optional.
   */
  protected MethodSpec.Builder generateOptionalGetter(FieldSpec fieldSpec,
                                                      Class<?> type,
                                                      CaseFormat fieldNameCaseFormat) {
    String name = "get" + fieldNameCaseFormat.to(UPPER_CAMEL, fieldSpec.name);
    return MethodSpec.methodBuilder(name)
        .addModifiers(PUBLIC)
        .returns(ParameterizedTypeName.get(Optional.class, type))
        .addCode(CodeBlock.builder()
                     .addStatement("return $T.ofNullable(this.$N)", Optional.class, fieldSpec)
                     .build());
  }


  /**
   * Creates a private static final String field. A value with content is written as an escaped
   * string literal with $S. A null, empty or blank value such as "  " gives the initializer null
   * instead.
   */
  protected FieldSpec getConstantStringField(String fieldName, String value) {
    FieldSpec.Builder fieldSpecBuilder = FieldSpec.builder(String.class, fieldName,
                                                           PRIVATE, STATIC, FINAL);
    if (StringUtils.isNotBlank(value)) fieldSpecBuilder.initializer("$S", value);
    else fieldSpecBuilder.initializer("$L", NULL);
    return fieldSpecBuilder.build();
  }

  /**
   * Maps the six supported data types to boxed or java.time classes. Any other type throws
   * IllegalArgumentException, and a null argument fails at the first equals call with a
   * NullPointerException.
   */
  protected Class<?> getJavaType(ParameterDataType parameterDataType) {
    if (parameterDataType.equals(LOCAL_DATE_TIME)) {
      return LocalDateTime.class;
    } else if (parameterDataType.equals(ZONED_DATE_TIME)) {
      return ZonedDateTime.class;
    } else if (parameterDataType.equals(STRING)) {
      return String.class;
    } else if (parameterDataType.equals(INTEGER)) {
      return Integer.class;
    } else if (parameterDataType.equals(NUMBER)) {
      return Double.class;
    } else if (parameterDataType.equals(BOOLEAN)) {
      return Boolean.class;
    } else {
      throw new IllegalArgumentException(parameterDataType.getName() + " is not supported");
    }
  }

}
