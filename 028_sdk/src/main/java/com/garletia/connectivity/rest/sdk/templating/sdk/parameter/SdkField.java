/*
 * Pairs one request body field with the value provider template that the resolver utility derives
 * for it from the field's path and the parent element. The template is built eagerly in the
 * constructor but only written when applyTemplates runs. A field without a value provider gets a
 * null template and writes nothing.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;

import java.nio.file.Path;

/**
 * A field of a request body with a value provider: the content parameter names the provider for
 * the field's path.
 */
public class SdkField extends JavaTemplateEntity {

  private final Field field;
  private final SdkResolverTemplate sdkValueProvider;

  public SdkField(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, Field field,
                  JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.field = field;
    // The field path serves as the name part of the generated class name, so two fields with
    // different paths under the same parent get different provider classes.
    this.sdkValueProvider =
        SdkResolverUtil.getValueProviderTemplate(outputDir, connectorModel, sdkConnector, field.getValueProvider(),
                                                 field.getPath(), parentElement, runConfiguration);
  }

  public Field getField() {
    return field;
  }

  /**
   * The path of the field in the body, which selects it in the value provider annotation.
   */
  public String getExternalName() {
    return field.getPath();
  }

  public SdkResolverTemplate getSdkValueProvider() {
    return sdkValueProvider;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Needed because getValueProviderTemplate returns null when the field declares no value
    // provider.
    if (sdkValueProvider != null) {
      sdkValueProvider.applyTemplates();
    }
  }
}
