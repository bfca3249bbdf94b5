/*
 * Static, case-insensitive tests that sort a security scheme's type string into a kind of
 * authentication. Basic and bearer also take the HTTP settings scheme, because "http" alone does
 * not say which one applies.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.security;

import com.garletia.connectivity.rest.sdk.internal.webapi.parser.security.OAS2SecuritySchemes;

import java.util.Arrays;

public class AMFSecuritySchemesNaming {

    private AMFSecuritySchemesNaming() {}

    public static boolean isOauth1(String name) {
        return "OAuth 1.0".equalsIgnoreCase(name);
    }

    public static boolean isOauth2(String name) {
        return "oauth2".equalsIgnoreCase(name) ||
                "OAuth 2.0".equalsIgnoreCase(name) ||
                "OAuth 2.0".equalsIgnoreCase(name);
    }

    public static boolean isPassThrough(String name) {
        return "Pass Through".equalsIgnoreCase(name);
    }

    public static boolean isApiKey(String name) {
        return "apiKey".equalsIgnoreCase(name) ||
                Arrays.stream(OAS2SecuritySchemes.API_KEY).anyMatch(x -> x.equalsIgnoreCase(name));
    }

    public static boolean isBasicAuth(String name, String schema) {
        // "http" counts as basic only with the scheme "basic"; a null scheme never matches, since
        // equalsIgnoreCase returns false for null.
        return ("http".equalsIgnoreCase(name) && "basic".equalsIgnoreCase(schema)) ||
                "Basic Authentication".equalsIgnoreCase(name) ||
                "Basic Authentication".equalsIgnoreCase(name);
    }

    public static boolean isDigest(String name) {
        return "Digest Authentication".equalsIgnoreCase(name);
    }

    public static boolean isBearer(String name, String schema) {
        // Requires both "http" and the scheme "bearer", so "http" with "basic" fails here.
        return "http".equalsIgnoreCase(name) && "bearer".equalsIgnoreCase(schema);
    }

    public static boolean isCustom(String name) {
        // Lower-cases the name first, so "X-Token" and "x-token" both count as custom.
        return name.toLowerCase()
                   .startsWith("x-");
    }
}
