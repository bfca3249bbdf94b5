/*
 * Builds an authentication type from a raw map: the "type" entry selects the
 * HttpAuthenticationType.Type, which then creates the instance from an enriched copy of that map.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationTypeDeserializer {

    private AuthenticationTypeDeserializer(){}

    public static AuthenticationType fromMap(Map<String,Object> map){
        final HttpAuthenticationType.Type type = HttpAuthenticationType.Type.fromString((String) map.get("type"));
        // Copying leaves the caller's map unchanged. grantType takes the subType value, or is
        // empty when subType is absent. attributes points back at the copy itself.
        final Map<String, Object> newMap = new HashMap<>(map);
        newMap.put("grantType",newMap.getOrDefault("subType",""));
        newMap.put("attributes",newMap);
        return type.createHttpAuthenticationType(newMap);
    }
}
