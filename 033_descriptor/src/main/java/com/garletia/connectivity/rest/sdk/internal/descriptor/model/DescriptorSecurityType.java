/*
 * Maps each descriptor security scheme to a text label and resolves labels back to constants.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public enum DescriptorSecurityType {
    BASIC_AUTH("basic"),
    OAUTH2("oauth2"),
    /**
     * Label "apiKey" differs from the constant name.
     */
    PASS_THROUGH("apiKey"),
    DIGEST("digest"),
    BEARER_AUTH("bearer"),
    CUSTOM("custom");

    private final String type;

    DescriptorSecurityType(String type) {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return type;
    }

    /**
     * Compares labels ignoring case, so "OAuth2" gives OAUTH2; unknown or null text returns null.
     */
    public static DescriptorSecurityType fromString(String text) {
        for (DescriptorSecurityType securityType : DescriptorSecurityType.values()) {
            if (securityType.toString().equalsIgnoreCase(text)) {
                return securityType;
            }
        }
        return null;
    }
}
