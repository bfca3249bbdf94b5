package com.garletia.connectivity.datacloud.internal.connection;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.datacloud.internal.auth.AuthException;
import com.garletia.connectivity.datacloud.internal.auth.AuthProvider;
import com.garletia.connectivity.datacloud.internal.auth.AuthProviderFactory;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.service.CachingService;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * DataCloud connection resource. This class holds all the connection properties and provide methods to access them.
 * <p>
 * The connection model and the input attributes are used to generate the parameter maps used by the operations.
 */
@Slf4j
public class DataCloudConnection extends Connection<DataCloudConnectionProviderModel> {

    private final InputAttributes inputAttributes;
    @Getter
    private final DataCloudConnectionModel connectionModel;

    public DataCloudConnection(DataCloudConnectionModel connectionModel, InputAttributes inputAttributes) {
        // The superclass gets the parameter map built at construction. getInfo builds a new map on
        // each call instead.
        super(connectionModel.getConnectionProviderModel(), getParametersMap(inputAttributes));
        this.connectionModel = connectionModel;
        this.inputAttributes = inputAttributes;
    }

    /**
     * Returns the connector/connection name.
     * @return connection name
     */
    public String getName() {
        return this.connectionModel.getName();
    }

    /**
     * Returns the parameters Map used by all the operations and that contains all the attributes for all the parameter
     * groups defined for this connector, plus the access token for OAuth-managed connections.
     *
     * @return Connection parameters Map
     */
    @Override
    public Map<String, Object> getInfo() {
        // The map is newly built, so adding the token changes neither inputAttributes nor the
        // superclass map. A token field overwrites any attribute with the same key.
        Map<String, Object> params = getParametersMap(inputAttributes);
        processAuthTokens().ifPresent(params::putAll);
        return params;
    }

    private Optional<String> getOAuthAccessTokenFieldName() {
        // The first input property with the "secretToken" semantic term names the token field. If
        // there is none, no token is added. The simplified input type must be an ObjectType, or
        // the cast throws.
        return Arrays.stream(((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(getProvider().getInputType().getDataType())).getProperties())
                .filter(prop -> DataCloudMetadataHelper.hasSemanticTerm(prop, "secretToken"))
                .findFirst()
                .map(KeyValuePairType::getKeyName);
    }

    /**
     * Maps connection attributes into the parameter maps used for all the operations.
     * This conversion does not consider the connection type, so all connection attributes
     * are present in the result maps.
     *
     * @param inputAttributes connection properties
     * @return Map containing connection properties
     */
    public static Map<String, Object> getParametersMap(InputAttributes inputAttributes) {
        HashMap<String, Object> result = new HashMap<>();
        // Connection attributes are added after credentials, so on a key clash the connection
        // attribute wins. Null attribute maps count as empty.
        result.putAll(inputAttributes.getCredentialAttributes() != null ? inputAttributes.getCredentialAttributes() : Collections.emptyMap());
        result.putAll(inputAttributes.getConnectionAttributes() != null ? inputAttributes.getConnectionAttributes() : Collections.emptyMap());
        return result;
    }

    private boolean isOAuthManagedConnection() {
        // A connection counts as OAuth-managed only when the provider input type has a
        // "protocolType" property.
        return Arrays.stream(((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(connectionModel.getConnectionProviderModel().getInputType().getDataType())).getProperties())
                .anyMatch(prop -> "protocolType".equals(prop.getKeyName()));
    }

    private Optional<Map<String, Object>> processAuthTokens() {
        if (!isOAuthManagedConnection()) {
            return Optional.empty();
        }

        Optional<String> maybeAccessTokenFieldName = getOAuthAccessTokenFieldName();
        return maybeAccessTokenFieldName.map(tokenField -> processAuthTokens(inputAttributes, tokenField));
    }

    private static Map<String, Object> processAuthTokens(InputAttributes inputAttributes, String tokenField) {
        Map<String, Object> connectionAttributes = getParametersMap(inputAttributes);
        Map<String, Object> credentials = new HashMap<>();

        // With no matching auth provider, the result is an empty map and getInfo adds nothing.
        AuthProvider authProvider = AuthProviderFactory.getAuthProvider(connectionAttributes);

        if (authProvider != null) {
            CachingService cache = ServiceProvider.getCachingService(ExecutionContext.getConnectorName());

            try {
                // The token is cached under the provider's hashValue, so providers with equal
                // hashes share one token.
                String token = cache.getCachedValue(
                        authProvider.hashValue(),
                        t -> getAccessToken(authProvider)
                );
                credentials.put(tokenField, token);
            } catch (Exception e) {
                log.error("Error getting access token: {}", e.getMessage());
                throw e;
            }
        }
        return credentials;
    }

    private static String getAccessToken(AuthProvider authProvider) {
        try {
            return authProvider.getToken().access_token();
        } catch (AuthException e) {
            // The AuthException is kept as the cause of the IllegalStateException.
            throw new IllegalStateException("Authentication failed: " + e.getMessage(), e);
        }
    }

    /**
     * Invalidates the cached authentication token for this connection.
     * This is a no-operation if no auth provider applies to the connection parameters.
     */
    public void invalidateAuthToken() {
        // This uses the same connector-name lookup as processAuthTokens, so the same cache is
        // cleared.
        CachingService cache = ServiceProvider.getCachingService(ExecutionContext.getConnectorName());
        Map<String, Object> params = getParametersMap(inputAttributes);
        AuthProvider authProvider = AuthProviderFactory.getAuthProvider(params);
        if (authProvider != null) {
            // The key must match the hashValue used when caching. The next getInfo then fetches a
            // new token.
            cache.invalidate(authProvider.hashValue());
        }
    }
}
