package com.garletia.connectivity.rest.sdk.api;

/**
 * Formats of an API spec: RAML, and OAS 2 or OAS 3 in JSON or YAML.
 */
public enum SpecFormat {
    RAML, JSON_OAS, YAML_OAS, JSON_OAS3, YAML_OAS3
}
