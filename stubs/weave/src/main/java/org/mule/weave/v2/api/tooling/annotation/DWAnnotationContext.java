/*
 * Stand-in for the DataWeave tooling API: what an annotation processor is handed.
 */
package org.mule.weave.v2.api.tooling.annotation;

import org.mule.weave.v2.api.tooling.message.MessageCollector;

public interface DWAnnotationContext {

  MessageCollector getMessageCollector();
}
