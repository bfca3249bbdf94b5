/*
 * Stand-in for the data cloud connector host API:  access to the host's context. Written from the project's callers (005).
 */
package com.salesforce.dataconnectors.api.context;

public final class ContextHelper {

    private static final ContextAwareExecutorProvider EXECUTOR_PROVIDER = new ContextAwareExecutorProvider();
    private static final DCFContext DCF_CONTEXT = new DCFContext();

    private ContextHelper() {
    }

    public static ContextAwareExecutorProvider getContextAwareExecutorProvider() {
        return EXECUTOR_PROVIDER;
    }

    public static DCFContext getDCFContext() {
        return DCF_CONTEXT;
    }
}
