/*
 * Static helpers that build JavaPoet annotation and method specs shared by the SDK templates, plus
 * constant method names and the annotation member name "value". The getter generators return a
 * builder, so callers can still add to it. The other two method generators add an @Override method
 * straight to the given class builder, so the generated class must inherit a matching method.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.google.common.base.CaseFormat;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import javax.lang.model.element.Modifier;

import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class SdkTemplatingUtils {

  public static final String HAS_PAGINATION_METHOD_NAME = "hasPagination";
  public static final String SHOULD_INFER_METADATA_METHOD_NAME = "shouldInferMetadata";
  public static final String GET_PAGE_EXPRESSION_METHOD_NAME = "getPageResponseExpression";
  public static final String VALUE_MEMBER = "value";

  public static AnnotationSpec getDisplayNameAnnotation(String displayName) {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember(VALUE_MEMBER, "$S", displayName)
        .build();
  }

  public static AnnotationSpec getSummaryAnnotation(String summary) {
    return AnnotationSpec.builder(Summary.class)
        .addMember(VALUE_MEMBER, "$S", summary)
        .build();
  }

  /**
   * Defaults the getter to public visibility.
   */
  public static MethodSpec.Builder generateGetter(FieldSpec fieldSpec, CaseFormat fieldNameCaseFormat) {
    return generateGetter(fieldSpec, fieldNameCaseFormat, Modifier.PUBLIC);
  }

  public static MethodSpec.Builder generateGetter(FieldSpec fieldSpec, CaseFormat fieldNameCaseFormat,
                                                  javax.lang.model.element.Modifier visibility) {
    // Converts the field name to upper camel case, so a field "base_uri" in LOWER_UNDERSCORE
    // yields "getBaseUri".
    String name = "get" + fieldNameCaseFormat.to(CaseFormat.UPPER_CAMEL, fieldSpec.name);
    // A null visibility also falls back to PUBLIC.
    return MethodSpec.methodBuilder(name)
        .addModifiers(visibility != null ? visibility : Modifier.PUBLIC)
        .returns(fieldSpec.type)
        .addCode(CodeBlock.builder().addStatement("return this.$N", fieldSpec).build());
  }

  public static void generateReturnTrueMethod(TypeSpec.Builder typeResolverClassBuilder, String methodName) {
    CodeBlock methodBody = CodeBlock.builder().addStatement("return true").build();
    MethodSpec methodSpec = MethodSpec.methodBuilder(methodName)
        .returns(TypeName.get(boolean.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(methodSpec);
  }

  public static void generateGetterMethod(TypeSpec.Builder typeResolverClassBuilder, String methodName,
                                          String valueToReturn) {
    // $S emits the value as an escaped Java string literal, so the generated method returns
    // exactly this text.
    CodeBlock methodBody = CodeBlock.builder().addStatement("return $S", valueToReturn).build();
    MethodSpec methodSpec = MethodSpec.methodBuilder(methodName)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(methodSpec);
  }
}
