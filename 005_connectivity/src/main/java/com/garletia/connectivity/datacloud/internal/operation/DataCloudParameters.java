/*
 * Adapts the framework's input attributes to the ParametersInstance view that the data providers
 * read, swapping a null extract map, incremental map or field list for an empty one.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.internal.ParametersInstance;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataCloudParameters implements ParametersInstance {

    private final InputAttributes inputAttributes;

    public DataCloudParameters(InputAttributes inputAttributes) {
        this.inputAttributes = inputAttributes;
    }

    @Override
    public Map<String, Object> getParameters() {
        Map<String, Object> extractAttributes = inputAttributes.getExtractAttributes();
        // The empty map lets providers iterate or look up keys without null checks, and a first
        // run with no extract attributes still starts.
        return extractAttributes != null ? extractAttributes : Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getIncrementalParameters() {
        Map<String, Object> incrementalAttributes = inputAttributes.getIncrementalExtractAttributes();
        return incrementalAttributes != null ? incrementalAttributes : Collections.emptyMap();
    }

    @Override
    public List<String> getFieldList() {
        List<String> fieldList = inputAttributes.getFieldList();
        return fieldList != null ? fieldList : Collections.emptyList();
    }
}
