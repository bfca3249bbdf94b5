/*
 * Describes one operation adapter: its id, endpoint, display text, auxiliary parameters,
 * pagination string, request and response bindings, three Boolean flags, fqn, sample-data
 * resolver, alias and refined flag. It also carries the location kept by DescriptorElement.
 * Instances are made through the nested Builder, which collects each value with a chained setter
 * and passes them all to the protected constructor in one positional call. Most fields are final,
 * but the base endpoint and both binding sets can be replaced after construction through setters,
 * so code holding a descriptor may see those three change. Subclasses reuse both the constructor
 * and the Builder.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;

import java.util.List;

public class OperationAdapterDescriptor extends DescriptorElement {

    private final String operationId;
    /**
     * Not final, because setBaseEndpoint can replace it after construction.
     */
    private BaseEndpointDescriptor baseEndpoint;
    private final String displayName;
    private final String description;
    private final List<AuxiliarParameterDescriptor> parameters;
    private final String pagination;
    /**
     * Not final, like responseBindings below; both are replaced in place through their setters.
     */
    private AuxiliarParameterRequestBindingsDescriptor requestBindings;
    private AuxiliarParameterResponseBindingsDescriptor responseBindings;
    /**
     * These boxed Boolean flags are stored exactly as given, so each stays null when the builder
     * never set it. Callers must handle null as well as true and false.
     */
    private final Boolean sidecarOperation;
    private final Boolean voidOperation;
    private final Boolean privateOperation;
    private final String fqn;
    private final String alias;
    private final Boolean refined;

    /**
     * A resolver expression typed to sample-data definitions; it is null unless set on the
     * builder.
     */
    private final ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor;

    /**
     * Stores every argument as given, with no null checks or defensive copies, so the parameters
     * list is shared with whoever supplied it. The constructor is protected so that subclasses can
     * fix some arguments and pass null for others, as NativeOperationAdapterDescriptor does.
     */
    protected OperationAdapterDescriptor(String operationId,
                                         BaseEndpointDescriptor baseEndpoint,
                                         String displayName,
                                         String description,
                                         List<AuxiliarParameterDescriptor> parameters,
                                         String pagination,
                                         AuxiliarParameterRequestBindingsDescriptor requestBindings,
                                         AuxiliarParameterResponseBindingsDescriptor responseBindings,
                                         Boolean sidecarOperation,
                                         Boolean voidOperation,
                                         Boolean privateOperation,
                                         String fqn,
                                         ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor,
                                         DescriptorElementLocation location,
                                         String alias,
                                         Boolean refined) {
        super(location);
        this.operationId = operationId;
        this.baseEndpoint = baseEndpoint;
        this.displayName = displayName;
        this.description = description;
        this.parameters = parameters;
        this.pagination = pagination;
        this.requestBindings = requestBindings;
        this.responseBindings = responseBindings;
        this.sidecarOperation = sidecarOperation;
        this.voidOperation = voidOperation;
        this.privateOperation = privateOperation;
        this.fqn = fqn;
        this.sampleDataExpressionDescriptor = sampleDataExpressionDescriptor;
        this.alias = alias;
        this.refined = refined;
    }

    /**
     * Returns a fresh Builder whose fields all start as null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getOperationId() {
        return operationId;
    }

    public BaseEndpointDescriptor getBaseEndpoint() {
        return baseEndpoint;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this descriptor and in
     * any other holder of the list.
     */
    public List<AuxiliarParameterDescriptor> getParameters() {
        return parameters;
    }

    /**
     * Pagination is stored as a plain string, and this class does no lookup or validation of it.
     */
    public String getPagination() {
        return pagination;
    }

    public AuxiliarParameterRequestBindingsDescriptor getRequestBindings() {
        return requestBindings;
    }

    public AuxiliarParameterResponseBindingsDescriptor getResponseBindings() {
        return responseBindings;
    }

    /**
     * Returns the boxed value, which may be null. Unboxing it straight into a boolean would throw
     * NullPointerException in that case; the same holds for the two getters below.
     */
    public Boolean getSidecarOperation() {
        return sidecarOperation;
    }

    public Boolean getVoidOperation() {
        return voidOperation;
    }

    public Boolean getPrivateOperation() {
        return privateOperation;
    }

    public String getFqn() {
        return fqn;
    }

    public ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> getSampleDataExpressionDescriptor() {
        return sampleDataExpressionDescriptor;
    }

    public String getAlias() {
        return alias;
    }

    public Boolean getRefined() {
        return refined;
    }

    /**
     * Replaces the endpoint on this instance in place rather than producing a copy, so every
     * holder of the descriptor sees the change.
     */
    public void setBaseEndpoint(BaseEndpointDescriptor baseEndpoint) {
        this.baseEndpoint = baseEndpoint;
    }

    /**
     * Replaces the response bindings in place; callers already holding this instance see the new
     * value at once.
     */
    public void setResponseBindings(AuxiliarParameterResponseBindingsDescriptor bodyBindings) {
        this.responseBindings  = bodyBindings;
    }

    /**
     * Replaces the request bindings in place, in the same way as the two setters above.
     */
    public void setRequestBindings(AuxiliarParameterRequestBindingsDescriptor requestBindings) {
        this.requestBindings = requestBindings;
    }

    /**
     * Mutable collector for every constructor argument. Each setter returns this so calls can
     * chain, and any value never set stays null.
     */
    public static class Builder {
        private String operationId;
        private BaseEndpointDescriptor baseEndpoint;
        private String displayName;
        private String description;
        private List<AuxiliarParameterDescriptor> parameters;
        private String pagination;
        private AuxiliarParameterRequestBindingsDescriptor requestBindings;
        private AuxiliarParameterResponseBindingsDescriptor responseBindings;
        private Boolean sidecarOperation;
        private Boolean voidOperation;
        private Boolean privateOperation;
        private String fqn;
        private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor;
        private DescriptorElementLocation location;
        private String alias;
        private Boolean refined;


        /**
         * Protected so that subclass builders, such as the native adapter's, can extend it, while
         * other code goes through builder().
         */
        protected Builder() {

        }

        public Builder operationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        public Builder baseEndpoint(BaseEndpointDescriptor baseEndpoint) {
            this.baseEndpoint = baseEndpoint;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder parameters(List<AuxiliarParameterDescriptor> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder pagination(String pagination) {
            this.pagination = pagination;
            return this;
        }

        public Builder requestBindings(AuxiliarParameterRequestBindingsDescriptor requestBindings) {
            this.requestBindings = requestBindings;
            return this;
        }

        public Builder responseBindings(AuxiliarParameterResponseBindingsDescriptor responseBindings) {
            this.responseBindings = responseBindings;
            return this;
        }

        public Builder sidecarOperation(Boolean sidecarOperation) {
            this.sidecarOperation = sidecarOperation;
            return this;
        }

        public Builder voidOperation(Boolean voidOperation) {
            this.voidOperation = voidOperation;
            return this;
        }

        public Builder privateOperation(Boolean privateOperation) {
            this.privateOperation = privateOperation;
            return this;
        }

        public Builder fqn(String fqn) {
            this.fqn = fqn;
            return this;
        }

        public Builder sampleDataExpressionDescriptor(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> sampleDataExpressionDescriptor) {
            this.sampleDataExpressionDescriptor = sampleDataExpressionDescriptor;
            return this;
        }

        public Builder location(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder refined(Boolean refined) {
            this.refined = refined;
            return this;
        }

        /**
         * Passes the collected values in constructor order, with sampleDataExpressionDescriptor
         * between fqn and location, so any reordering of the constructor parameters must be
         * mirrored here. Calling build twice yields two descriptors that share the same parameters
         * list and binding objects.
         */
        public OperationAdapterDescriptor build() {
            return new OperationAdapterDescriptor(operationId,
                    baseEndpoint,
                    displayName,
                    description,
                    parameters,
                    pagination,
                    requestBindings,
                    responseBindings,
                    sidecarOperation,
                    voidOperation,
                    privateOperation,
                    fqn, sampleDataExpressionDescriptor,
                    location,
                    alias,
                    refined);
        }
    }
}
