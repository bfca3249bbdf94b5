package com.garletia.connectivity.cds.function;

import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunction;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionArgument;

/**
 * Common javaplain binding base for the {@code com::mulesoft::connectivity::cds::api::ContentDocumentService}
 * function library. Subclasses implement the per-function body.
 */
public abstract class AbstractContentDocumentFunction implements JavaPlainBasedFunction {

    /**
     * Every subclass binds into this same DataWeave module, so functionName() must differ across
     * subclasses.
     */
    @Override
    public String moduleFQNIdentifier() {
        return "com::mulesoft::connectivity::cds::api::ContentDocumentService";
    }

    @Override
    public JavaPlainBasedFunctionArgument argument() {
        // The anonymous class has no body, so every member of the argument keeps its interface
        // default.
        return new JavaPlainBasedFunctionArgument() {
        };
    }
}
