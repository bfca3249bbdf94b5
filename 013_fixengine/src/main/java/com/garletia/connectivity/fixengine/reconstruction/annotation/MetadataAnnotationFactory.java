/*
 * Turns one metadata value of type T into exactly one annotation node; implementations are chosen
 * per metadata key.
 */
package com.garletia.connectivity.fixengine.reconstruction.annotation;

import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

public interface MetadataAnnotationFactory<T extends DWMetadataValue> {

    AnnotationNode createAnnotation(T t);
}
