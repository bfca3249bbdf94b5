/*
 * Task that converts an arbitrary data object into a DataWeave value node at a fixed source
 * location through Helpers.asDataWeaveValue. The location is also its ID and the location reported
 * to the context. It supplies no fallback on failure.
 */
package com.garletia.connectivity.codegen.internal.tasks;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.AstNode;

public class GenericConnectorTask implements CodegenTask<AstNode> {

    /**
     * May be null; passed unchanged to Helpers.asDataWeaveValue.
     */
    private final @Nullable Object data;
    private final CodeSourceLocation location;

    public GenericConnectorTask(@Nullable Object data, CodeSourceLocation location) {
        this.data = data;
        this.location = location;
    }

    @Override
    public AstNode doTranslate(CodegenContext context) {
        // Uses this task's own location as the location the helper builds the value for.
        return Helpers.asDataWeaveValue(context, getLocation(context), data);
    }

    @Override
    public String getID() {
        // The ID is the location's string form, so two tasks at the same location get the same
        // unique ID.
        return location.toString();
    }

    @Override
    public String getElementType() {
        return "generic-connector";
    }

    @Override
    public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
        // No fallback value: a failure always yields an empty result.
        return Optional.empty();
    }

    @Override
    public CodeSourceLocation getLocation(CodegenContext context) {
        return location;
    }
}
