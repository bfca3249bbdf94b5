package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;

/**
 * An operation that sends one request and hands the response to its completion callback.
 */
public class SdkOperation extends AbstractSdkOperation {

  private static final String CALLBACK_PARAMETER_NAME = "callback";

  public SdkOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                      ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }

  @Override
  public CodeBlock generateOperationMethodBaseMainBody() {
    return generateOperationMainMethodBody(CALLBACK_PARAMETER_NAME);
  }

  /**
   * The auxiliary parameters are bound, both binding maps are read from their cursors, the request
   * is built with them and sent.
   */
  protected CodeBlock generateOperationMainMethodBody(String callbackParameterName) {
    CodeBlock.Builder methodBody = CodeBlock.builder();
    methodBody.add(generateAuxParameterBindings());
    methodBody.add(toCursorProviderMapCodeBlock("parameterBindings", "customParameterBindings"));
    methodBody.add(generateRestRequestBuilder());
    generateDoRequestMethod(callbackParameterName, methodBody, "parameterBindings", "customParameterBindings");
    return methodBody.build();
  }

  /**
   * Sends the built request with the overrides' response timeout; the callback receives the
   * response. The binding maps named here were handed to the request builder above.
   */
  protected void generateDoRequestMethod(String callbackParameterName, CodeBlock.Builder methodBody,
                                         String parameterBindings, String customParameterBindings) {
    if (hasOutput()) {
      // The operation declares its callback's attributes as Object; the response's are HttpResponseAttributes.
      methodBody.addStatement("doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), null, ($T) $L)",
                              CompletionCallback.class, callbackParameterName);
    } else {
      methodBody.addStatement("doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), null, $L)",
                              callbackParameterName);
    }
  }

  /**
   * The result goes to the callback, so the generated methods are void.
   */
  @Override
  public TypeName generateMethodReturn() {
    return null;
  }
}
