/*
 * A context-free transformation strategy that maps every field onto its own path, whatever its
 * type, requiredness or context, so each input field carries over unchanged.
 */
package com.garletia.connectivity.codegen.internal.transform;

import com.garletia.connectivity.codegen.api.transform.Field;
import com.garletia.connectivity.codegen.api.transform.TypeTransformationStrategy;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

public class BasicTransformationStrategy implements TypeTransformationStrategy<Void> {

    @Override
    public TransformAction<Void> transformField(Field fieldPath, DWType dataType, boolean isRequired,
                                                @Nullable Void context) {
        // The result depends only on fieldPath; dataType, isRequired and the always-null Void
        // context are not read.
        return TransformAction.mapTo(fieldPath);
    }
}
