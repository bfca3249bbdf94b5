package com.garletia.connectivity.flow.api.servicemodel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class ProviderMetadataBinding {

    private String operation;

    private String operationKind;

    /**
     * Null when built with the no-args constructor. An empty list and null are not equal here.
     */
    private List<ProviderArgumentInfo> dependsOn;

    /**
     * The binding for the QueryBuilder parameter (when applicable).
     * Each parameter can potentially support access to query information in different
     * ways (e.g. filters, field selectors or order by).
     */
    private QueryBuilderParameterBinding queryBuilderParameterBinding;

}
