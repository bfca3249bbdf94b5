package com.garletia.connectivity.flow.api.servicemodel;

import java.util.List;

import lombok.Generated;

public class QueryBuilderParameterBinding {

    private boolean isFilter;
    private boolean isFieldSelector;
    private boolean isOrderBy;

    private List<String> discriminators;


    @Override
    public String toString() {
        return "{" +
                "isFilter=" + isFilter +
                ",isFieldSelector=" + isFieldSelector +
                ",isOrderBy=" + isOrderBy +
                ",discriminator=" + discriminators +
                '}';
    }

    @Generated
    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    @Generated
    public void setFieldSelector(boolean fieldSelector) {
        isFieldSelector = fieldSelector;
    }

    @Generated
    public void setOrderBy(boolean orderBy) {
        isOrderBy = orderBy;
    }

    @Generated
    public void setDiscriminators(List<String> discriminators) {
        this.discriminators = discriminators;
    }

    @Generated
    public boolean isFilter() {
        return isFilter;
    }

    @Generated
    public boolean isFieldSelector() {
        return isFieldSelector;
    }

    @Generated
    public boolean isOrderBy() {
        return isOrderBy;
    }

    @Generated
    public List<String> getDiscriminators() {
        return discriminators;
    }
}
