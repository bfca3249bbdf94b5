/*
 * A named pagination parameter that also carries the ResponseValueExtraction describing how its
 * value is read from a response.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination;

public class InPaginationParameter extends PaginationParameter {

    private final ResponseValueExtraction valueExtraction;

    public InPaginationParameter(String name, ResponseValueExtraction valueExtraction) {
        super(name);
        this.valueExtraction = valueExtraction;
    }

    public ResponseValueExtraction getValueExtraction() {
        return valueExtraction;
    }
}
