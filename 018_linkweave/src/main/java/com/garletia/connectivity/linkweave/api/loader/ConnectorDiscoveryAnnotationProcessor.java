/*
 * Collects the names of variables that carry a connector annotation while DataWeave source is
 * parsed, and reports an error for any other annotated node. The parser calls run once per
 * annotated node, and each call either appends a name to the shared list or records a validation
 * message in the context. The list is only complete once parsing has finished, so
 * getConnectorVariableNames should be read afterwards.
 */
package com.garletia.connectivity.linkweave.api.loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.annotation.DWAbstractParsingAnnotationProcessor;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationContext;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeHelper;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.mule.weave.v2.api.tooling.impl.message.DefaultMessageBuilder;
import org.mule.weave.v2.api.tooling.message.Message;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;

public class ConnectorDiscoveryAnnotationProcessor extends DWAbstractParsingAnnotationProcessor {

  /**
   * Grows across run calls in the order nodes are met; duplicate names are kept.
   */
  private final List<String> connectorVariableNames = new ArrayList<>();

  /**
   * Used only to name the annotation in the error text.
   */
  private final String annotationName;

  public ConnectorDiscoveryAnnotationProcessor(String annotationName) {
    this.annotationName = annotationName;
  }

  @Override
  public void run(DWAstNode annotatedNode, DWAstNode annotation, DWAnnotationContext context) {
    // Only var directives have a name to record; any other node kind becomes an error rather than
    // being skipped silently.
    if (annotatedNode.getKind().equals(DWAstNodeKind.VAR_DIRECTIVE_NODE())) {
      Optional<DWAstNode> nameIdentifier = Arrays.stream(DWAstNodeHelper.getChildrenByKind(annotatedNode,
                                                                                          DWAstNodeKind.NAME_IDENTIFIER()))
          .findFirst();
      if (nameIdentifier.isPresent()) {
        Optional<String> value = nameIdentifier.get().getValue();
        // A name identifier without a value adds nothing and raises no error.
        value.ifPresent(connectorVariableNames::add);
      }
    } else {
      Message message = new DefaultMessageBuilder()
          .withKind("ConnectorAnnotationCanOnlyBeDefinedForVariables")
          .withMessage("Only variables can be annotated with @" + this.annotationName + " node: "
              + annotatedNode.getClass().getName() + " is not supported")
          .build();
      context.getMessageCollector().addErrorValidationMessage(new ValidationMessage(message, annotatedNode.getLocation()));
    }
  }

  /**
   * A read-only view of the live list, so names added later still show through it.
   */
  public List<String> getConnectorVariableNames() {
    return Collections.unmodifiableList(connectorVariableNames);
  }

}
