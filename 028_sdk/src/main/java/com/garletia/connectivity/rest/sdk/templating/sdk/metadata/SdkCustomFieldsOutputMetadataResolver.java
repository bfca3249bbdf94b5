/*
 * Generates an output metadata resolver for a custom fields response. The subclass hooks choose
 * the JSON custom fields superclass, the name suffix and the resolver name, while the base class
 * builds the class. The constructor fixes the schema name type to OUTPUT and stores three
 * pagination and inference settings. generateMethods reads those settings to add up to three
 * members after the base's own.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.output.customfields.JsonOutputCustomFieldsHttpMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils.SchemaNameType;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

/**
 * Generates the output metadata resolver of an operation whose response has custom fields. A paged
 * operation's resolver says so, whether its metadata is inferred, and the expression of a page.
 */
public class SdkCustomFieldsOutputMetadataResolver extends SdkAbstractCustomFieldsMetadataResolver {

  /**
   * When true, a method named by HAS_PAGINATION_METHOD_NAME that returns true is added.
   */
  private final boolean hasPagination;
  /**
   * When true, a method named by SHOULD_INFER_METADATA_METHOD_NAME that returns true is added.
   */
  private final boolean shouldInferMetadata;
  /**
   * May be null. Null means no page expression getter is generated.
   */
  private final String pageResponseExpression;

  public SdkCustomFieldsOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                               String internalName, TypeDefinition typeDefinition,
                                               String classNameOverride, OverrideResolver overrideResolver,
                                               String selector, boolean hasPagination, boolean shouldInferMetadata,
                                               String pageResponseExpression, JavaTemplateEntity parentElement,
                                               RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // OUTPUT is passed for every instance, so this class only produces output side resolvers.
    super(outputDir, connectorModel, sdkConnector, internalName, typeDefinition, SchemaNameType.OUTPUT,
          classNameOverride, overrideResolver, selector, parentElement, runConfiguration);
    this.hasPagination = hasPagination;
    this.shouldInferMetadata = shouldInferMetadata;
    this.pageResponseExpression = pageResponseExpression;
  }

  @Override
  protected Class<?> buildSuperclass() {
    return JsonOutputCustomFieldsHttpMetadataResolver.class;
  }

  @Override
  protected String getClassNameSuffix() {
    return "OutputMetadataResolver";
  }

  /**
   * An internal name of list-users gives list-users-output-type-resolver.
   */
  @Override
  protected String buildGetResolverName(String internalName) {
    return internalName + "-output-type-resolver";
  }

  @Override
  protected void generateMethods(TypeSpec.Builder typeResolverClassBuilder) {
    // The base members are added first. Each setting below only appends, so a false setting or a
    // null expression writes nothing and leaves the superclass's own method in effect.
    super.generateMethods(typeResolverClassBuilder);
    if (hasPagination) {
      SdkTemplatingUtils.generateReturnTrueMethod(typeResolverClassBuilder, SdkTemplatingUtils.HAS_PAGINATION_METHOD_NAME);
    }
    if (shouldInferMetadata) {
      SdkTemplatingUtils.generateReturnTrueMethod(typeResolverClassBuilder,
                                                  SdkTemplatingUtils.SHOULD_INFER_METADATA_METHOD_NAME);
    }
    // An empty string is not null, so it still yields a getter returning the empty string.
    if (pageResponseExpression != null) {
      SdkTemplatingUtils.generateGetterMethod(typeResolverClassBuilder, SdkTemplatingUtils.GET_PAGE_EXPRESSION_METHOD_NAME,
                                              pageResponseExpression);
    }
  }
}
