/*
 * Stand-in for the DataWeave expression-language plugin: a message callback that drops the
 * warnings and errors of type inference.
 */
package org.mule.weave.v2.el.metadata;

import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class EmptyCallBack implements ExpressionLanguageMetadataService.MessageCallback {

  @Override
  public void warning(String message, ExpressionLanguageMetadataService.MessageLocation location) {
    // Warnings are dropped.
  }

  @Override
  public void error(String message, ExpressionLanguageMetadataService.MessageLocation location) {
    // Errors are dropped.
  }
}
