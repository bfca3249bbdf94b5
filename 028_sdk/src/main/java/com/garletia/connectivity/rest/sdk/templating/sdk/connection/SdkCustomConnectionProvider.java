package com.garletia.connectivity.rest.sdk.templating.sdk.connection;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

/**
 * A connection provider that the connector's author wrote: its class, named by the scheme's fqn,
 * is listed in the configuration and nothing is generated for it.
 */
public class SdkCustomConnectionProvider extends AbstractSdkConnectionProvider {

  private final CustomAuthenticationScheme securityScheme;

  public SdkCustomConnectionProvider(Path outputDir, ConnectorModel connectorModel,
                                     CustomAuthenticationScheme securityScheme, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.securityScheme = securityScheme;
  }

  @Override
  public void applyTemplates() {}

  @Override
  public TypeName getTypeNameForConfig() {
    return ClassName.bestGuess(securityScheme.getFqn().get());
  }
}
