package com.garletia.connectivity.validation;

/**
 * This class hosts the constants values for the different validation categories.
 */
public class ValidationCategories {

    public static final String CONNECTOR_CATEGORY = "connector";

    public static final String MISSING_REQUIRED_PROPERTY = "MissingRequiredProperty";

    /**
     * Private because the class only holds constants.
     */
    private ValidationCategories() {
    }
}
