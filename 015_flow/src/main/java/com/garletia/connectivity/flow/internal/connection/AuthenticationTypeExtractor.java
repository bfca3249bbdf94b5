/*
 * Reads the HTTP authentication type and optional subtype out of an AuthenticationType by double
 * dispatch: getFrom creates an instance and passes it to accept, and the matching visit method
 * stores both values. The three visit methods each read the same two properties from their own
 * model class. Callers go through getFrom because the constructor is private, and the fields stay
 * null until a visit runs.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationTypeVisitor;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class AuthenticationTypeExtractor implements AuthenticationTypeVisitor {

    private HttpAuthenticationType.@Nullable Type type;
    private @Nullable String subType;

    private AuthenticationTypeExtractor(){}

    /**
     * Throws NullPointerException with "auth type not set" when accept called none of the visit
     * methods.
     */
    public HttpAuthenticationType.Type getType() {
        return Objects.requireNonNull(type, "auth type not set");
    }

    /**
     * Null when the visited type has no subtype; unlike getType, this never throws.
     */
    public @Nullable String getSubType(){
        return subType;
    }

    @Override
    public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
        this.type = httpAuthenticationType.getType();
        this.subType = httpAuthenticationType.getSubType().orElse(null);
    }

    @Override
    public void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
        this.type = apiKeyHttpAuthenticationType.getType();
        this.subType = apiKeyHttpAuthenticationType.getSubType().orElse(null);
    }

    @Override
    public void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuth2AuthenticationType) {
        this.type = oAuth2AuthenticationType.getType();
        this.subType = oAuth2AuthenticationType.getSubType().orElse(null);
    }

    public static AuthenticationTypeExtractor getFrom(AuthenticationType authenticationType){
        AuthenticationTypeExtractor authenticationTypeExtractor = new AuthenticationTypeExtractor();
        authenticationType.accept(authenticationTypeExtractor);
        return authenticationTypeExtractor;
    }
}
