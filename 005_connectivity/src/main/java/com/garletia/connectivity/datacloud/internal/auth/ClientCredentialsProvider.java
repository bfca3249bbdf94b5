/*
 * Builds an OAuth client-credentials token request from six string fields set through a Lombok
 * builder or all-args constructor, with no checks on any field. buildRequestBody produces the
 * form-encoded body, and buildHttpRequest wraps that body in a POST to tokenEndpoint using the
 * inherited requestTimeout. hashValue turns all six fields into a name-based UUID.
 */
package com.garletia.connectivity.datacloud.internal.auth;

import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@Builder
@AllArgsConstructor
public class ClientCredentialsProvider extends com.garletia.connectivity.datacloud.internal.auth.AuthProvider {

    private final String clientId;
    private final String clientSecret;
    private final String tokenEndpoint;
    private final String scope;
    private final String resource;
    private final String resourcePrefix;

    @Override
    String buildRequestBody() {
        log.debug("Building client credentials request body for {}", this.getGrantType());

        // client_id and client_secret are always present, even when empty. For example, empty
        // values give "grant_type=client_credentials&client_id=&client_secret=".
        String request = "grant_type=" +
                urlEncode("client_credentials") +
                "&client_id=" +
                urlEncode(clientId) +
                "&client_secret=" +
                urlEncode(clientSecret);

        // isEmpty treats null and "" the same, so the factory's empty-string defaults leave the
        // scope parameter out.
        if (!StringUtils.isEmpty(scope)) {
            request += "&scope=" + urlEncode(scope);
        }

        // resourcePrefix has no effect unless resource is non-empty. For example, prefix "pre-"
        // and resource "data" send resource=pre-data.
        if (!StringUtils.isEmpty(resource)) {
            // Prepend the prefix to the resource if one is provided
            String finalResource = StringUtils.isEmpty(resourcePrefix)
                    ? resource
                    : resourcePrefix + resource;

            request += "&resource=" + urlEncode(finalResource);
        }

        return request;
    }

    @Override
    HttpRequest buildHttpRequest(String requestBody) {
        // A null body becomes an empty string here, so the POST body publisher always receives a
        // non-null value.
        HttpRequest.BodyPublisher bodyPublisher = HttpRequest.BodyPublishers.ofString(
                StringUtils.isEmpty(requestBody) ? "" : requestBody
        );

        return HttpRequest.newBuilder()
                .uri(URI.create(tokenEndpoint))
                .timeout(this.requestTimeout)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json")
                .POST(bodyPublisher)
                .build();
    }

    @Override
    public String hashValue() {
        // Identical settings always produce the same type-3 UUID, and a change to any of the six
        // fields changes it.
        return UUID.nameUUIDFromBytes(String.format("%s:%s:%s:%s:%s:%s", clientId, clientSecret, tokenEndpoint, scope, resource, resourcePrefix).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    protected String getGrantType() {
        return "client_credentials";
    }
}
