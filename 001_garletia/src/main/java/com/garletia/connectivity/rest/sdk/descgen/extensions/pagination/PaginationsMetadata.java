/*
 * Holds the pagination block read from the API graph: the declared strategies and the paginated
 * operations that use them. The vendor extension reads both lists during prepare to build its
 * strategy map and operation list.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.pagination;

import com.garletia.amf.loader.AMFMapping;
import com.garletia.amf.loader.AMFProperty;

import java.util.List;

@AMFMapping("http://a.ml/vocabularies/rest-sdk-open-api-extensions#PaginationsDeclaration")
public class PaginationsMetadata {
    private final List<Pagination> paginations;
    private final List<PaginatedOperation> operations;

    /**
     * Both lists are filled from graph properties by the mapping loader. prepare guards only
     * against the whole block being absent, not against either list being null.
     */
    public PaginationsMetadata(@AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#paginationsDeclaration") List<Pagination> paginations,
                               @AMFProperty("http://a.ml/vocabularies/rest-sdk-open-api-extensions#operationsDeclaration") List<PaginatedOperation> operations
    ) {
        this.paginations = paginations;
        this.operations = operations;
    }

    public List<Pagination> getPaginations() {
        return paginations;
    }

    public List<PaginatedOperation> getOperations() {
        return operations;
    }
}
