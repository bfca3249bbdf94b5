package com.garletia.connectivity.rest.sdk.templating.sdk.trigger;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

/**
 * A trigger that the connector's author wrote: the configuration lists the class named by the
 * trigger's fqn and nothing is generated for it.
 */
public class SdkNativeTrigger extends JavaTemplateEntity implements SdkTriggerTemplate {

  private final Trigger trigger;

  public SdkNativeTrigger(Path outputDir, ConnectorModel connectorModel, Trigger trigger,
                          RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.trigger = trigger;
  }

  @Override
  public void applyTemplates() {}

  @Override
  public TypeName getTypeNameForConfig() {
    return ClassName.bestGuess(trigger.getFqn().trim());
  }
}
