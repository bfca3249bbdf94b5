/*
 * Stand-in for the DataWeave tooling API: a processor that runs in the type-checking phase, when
 * node types are known.
 */
package org.mule.weave.v2.api.tooling.annotation;

public abstract class DWAbstractTypeAnnotationProcessor implements DWAnnotationProcessor {
}
