/*
 * Stand-in for the DataWeave tooling API: a processor that runs in the parsing phase.
 */
package org.mule.weave.v2.api.tooling.annotation;

public abstract class DWAbstractParsingAnnotationProcessor implements DWAnnotationProcessor {
}
