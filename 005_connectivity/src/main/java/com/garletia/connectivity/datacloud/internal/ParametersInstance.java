package com.garletia.connectivity.datacloud.internal;

import java.util.List;
import java.util.Map;

/** Interface for parameter retrieval */
public interface ParametersInstance {
    /**
     * Get the parameters from the configuration.
     *
     * @return A Map of the parameters.
     */
    Map<String, Object> getParameters();

    /**
     * Get the incremental parameters (like limit and offset) for pagination.
     *
     * @return A Map of the incremental parameters.
     */
    Map<String, Object> getIncrementalParameters();

    /**
     * Get the list of field identifiers that are currently selected (and from which the values will
     * be retrieved).
     *
     * @return A List of the field identifiers.
     */
    List<String> getFieldList();
}
