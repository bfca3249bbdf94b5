/*
 * Checks a DataWeave expression in two stages: first it compiles the expression with the binding
 * names as inputs, and only if that succeeds does it infer the result type from the bindings and
 * compare that type's class with an allowed set. Both kinds of failure go through one formatter,
 * which wraps the message with the expression and the identifier into a result for the given rule.
 * Helpers map a parameter data type to a JSON metadata type, and map a metadata class to a short
 * name used in messages.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.util;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ExpressionHandlerUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.SchemaInferenceService;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;
import org.mule.weave.v2.parser.phase.CompilationException;

/**
 * Holds only static methods and no fields, so calls share no state.
 */
public class DataWeaveExpressionValidationUtils {

  /**
   * Returns a result when the expression does not compile (the compiler's message), or when it
   * compiles but its inferred type is none of the expected classes. Otherwise it returns empty, and
   * a null expression also gives empty.
   */
  public static Optional<ValidationResult> validateExpression(String expression,
                                                              Map<String, MetadataType> bindings,
                                                              Class[] expectedMetadataTypes,
                                                              String identifier,
                                                              ValidationRule rule) {
    // Bindings are read only inside this branch, so a non-null expression needs a non-null
    // bindings map.
    if (expression != null) {
      // The type check runs only on an expression that compiles. The binding names are passed as
      // input names so that references to them compile. A script that fails to compile gives the
      // compiler's message.
      Optional<String> compilationError = getCompilationError(expression, bindings.keySet().toArray(new String[0]));
      if (compilationError.isPresent()) {
        return Optional.of(getValidationError(expression, identifier, compilationError.get(), rule));
      } else {
        Optional<ValidationResult> validateExpressionMetadataTypeValidationResult =
            validateExpressionMetadataType(expression, bindings, expectedMetadataTypes, identifier, rule);
        if (validateExpressionMetadataTypeValidationResult.isPresent()) {
          return validateExpressionMetadataTypeValidationResult;
        }
      }
    }
    return Optional.empty();
  }

  private static Optional<ValidationResult> validateExpressionMetadataType(String expression,
                                                                           Map<String, MetadataType> bindings,
                                                                           Class[] expectedMetadataTypes,
                                                                           String identifier, ValidationRule rule) {
    // A new inference service is built on every call, so nothing is cached between validations.
    SchemaInferenceService schemaInferenceService = new SchemaInferenceService();
    MetadataType resultMetadataType = schemaInferenceService.inferSchema(expression, bindings);
    // Classes are compared with equals, so a subclass of an expected class does not count as a
    // match. For example, an expected set of {DefaultStringType} and an inferred DefaultNumberType
    // gives "Expected expression type is: String but was Number".
    if (Arrays.stream(expectedMetadataTypes)
        .noneMatch(expectedMetadataType -> expectedMetadataType.equals(resultMetadataType.getClass()))) {
      // The expected classes are turned into names and repeats are dropped, so {DefaultDateType,
      // DefaultDateTimeType, DefaultStringType} is listed as "Date or String".
      return Optional.of(getValidationError(expression, identifier,
                                            String.format("Expected expression type is: %s but was %s",
                                                          String.join(" or ",
                                                                      Arrays.stream(expectedMetadataTypes)
                                                                          .map(x -> getNameForMetadataTypeClass(x))
                                                                          .distinct().collect(Collectors.toList())),
                                                          getNameForMetadataTypeClass(resultMetadataType.getClass())),
                                            rule));
    }
    return Optional.empty();
  }

  private static Optional<String> getCompilationError(String expression, String[] inputs) {
    // A blank expression, empty or only whitespace, is not compiled and is treated as compiling,
    // so it still goes on to type inference.
    if (StringUtils.isNotBlank(expression)) {
      try {
        ExpressionHandlerUtils.compileDataWeaveScript(expression, inputs);
      } catch (CompilationException e) {
        return Optional.of(e.getMessage());
      }
    }
    return Optional.empty();
  }

  public static MetadataType getMetadataTypeForTypeName(ParameterDataType typeName) {
    // The builder uses the JSON format, and a fresh builder is made for each call.
    BaseTypeBuilder baseTypeBuilder = BaseTypeBuilder.create(RestJsonTypeLoader.JSON);
    // Switching on an enum means a null type name throws NullPointerException here.
    switch (typeName) {
      // INTEGER, NUMBER and LONG all give the same number type, so the difference between integer
      // and long is not kept.
      case INTEGER:
      case NUMBER:
      case LONG:
        return baseTypeBuilder.numberType().build();
      case BOOLEAN:
        return baseTypeBuilder.booleanType().build();
      case BINARY:
        return baseTypeBuilder.binaryType().build();
      case LOCAL_DATE_TIME:
        return baseTypeBuilder.localDateTimeType().build();
      case ZONED_DATE_TIME:
        return baseTypeBuilder.dateTimeType().build();
      default:
        // Any other type is treated as a string.
        return baseTypeBuilder.stringType().build();
    }
  }

  /**
   * Gives the short name shown in type-mismatch messages. The six date and time classes all become
   * "Date".
   */
  private static String getNameForMetadataTypeClass(Class metadataTypeClassName) {
    if (DefaultArrayType.class.equals(metadataTypeClassName)) {
      return "Array";
    } else if (DefaultStringType.class.equals(metadataTypeClassName)) {
      return "String";
    } else if (DefaultNumberType.class.equals(metadataTypeClassName)) {
      return "Number";
    } else if (DefaultDateTimeType.class.equals(metadataTypeClassName) ||
        DefaultDateType.class.equals(metadataTypeClassName) ||
        DefaultLocalDateTimeType.class.equals(metadataTypeClassName) ||
        DefaultLocalTimeType.class.equals(metadataTypeClassName) ||
        DefaultTimeType.class.equals(metadataTypeClassName) ||
        DefaultTimeZoneType.class.equals(metadataTypeClassName)) {
      return "Date";
    } else if (DefaultObjectType.class.equals(metadataTypeClassName)) {
      return "Object";
    } else if (DefaultBooleanType.class.equals(metadataTypeClassName)) {
      return "Boolean";
    } else if (DefaultAnyType.class.equals(metadataTypeClassName)) {
      return "Any";
    } else {
      // Any class not listed, such as the binary type, falls back to Class.toString, which gives
      // "class " followed by the full class name.
      return metadataTypeClassName.toString();
    }
  }

  private static ValidationResult getValidationError(String expression, String identifier, String exceptionMessage,
                                                     ValidationRule rule) {
    // The cause goes after a line break and a space, so the compiler message or type mismatch
    // appears on its own line under the expression and identifier.
    String detail = String.format("DataWeave expression %s defined in %s does not match: \n %s",
                                  expression, identifier, exceptionMessage);
    return new ValidationResult(rule, detail);
  }
}
