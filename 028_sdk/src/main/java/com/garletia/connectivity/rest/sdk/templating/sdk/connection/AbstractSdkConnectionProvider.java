/*
 * Common base for connection provider templates that the config layer builds per security scheme
 * and writes through applyTemplates.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

public abstract class AbstractSdkConnectionProvider extends JavaTemplateEntity {

  public AbstractSdkConnectionProvider(Path outputDir,
                                       ConnectorModel connectorModel,
                                       RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
  }

  public abstract TypeName getTypeNameForConfig();


}
