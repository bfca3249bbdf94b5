/*
 * Builds an AuthenticationType from a generic property map by dispatching on its "type" string
 * and, for OAuth2, on its "subType" grant. The OAuth2 variants share placement, refresh URL and
 * scopes, and then each grant requires its own URL properties. API keys require "in" and "name",
 * and any other type becomes a plain HttpAuthenticationType. FlowBasicModelDeserializer calls it
 * once per connection entry.
 */
package com.garletia.connectivity.flow.api.persistence;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.getProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;

import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ImplicitAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2PasswordAuthenticationType;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AuthenticationTypeDeserializer
{
	private static final String PLACEMENT = "placement";

	private static final String REFRESH_URL = "refreshUrl";
	private static final String SCOPES = "scopes";
	private static final String AUTHORIZATION_URL = "authorizationUrl";
	private static final String TOKEN_URL = "tokenUrl";
	private static final String IN = "in";
	private static final String NAME = "name";
	private static final String TYPE_PROPERTY = "type";
	private static final String SUB_TYPE_PROPERTY = "subType";

	/**
	 * Required properties are read with requireProperty and optional ones with getProperty;
	 * subType is optional in general but becomes mandatory for oauth2.
	 */
	public AuthenticationType deserializeAuthenticationType(Map<?, ?> authenticationType)
	{
		final String type = requireProperty(authenticationType, TYPE_PROPERTY, String.class);
		final String subType = getProperty(authenticationType, SUB_TYPE_PROPERTY, String.class);

		return switch (HttpAuthenticationType.Type.fromString(type))
		{
			case oauth2 ->
			{
				// Placement, refresh URL and scopes are read before the grant is known because
				// every OAuth2 variant takes all three.
				final OAuth2AuthenticationType.Placement placement = OAuth2AuthenticationType.Placement.fromString(
					getProperty(authenticationType, PLACEMENT, String.class)
				);
				final String refreshUrl = getProperty(authenticationType, REFRESH_URL, String.class);
				final List<String> scopes = getProperty(authenticationType, SCOPES, List.class);

				// A missing subType fails here with NullPointerException "oauth requires a
				// subtype" before any grant-specific property is read. The clientCredentials and
				// password grants then require only tokenUrl, implicit requires only
				// authorizationUrl, and authorizationCode requires both.
				yield switch (OAuth2AuthenticationType.GrantType.fromString(
					Objects.requireNonNull(subType, "oauth requires a subtype")
				))
				{
					case authorizationCode -> new OAuth2AuthCodeAuthenticationType(
						placement,
						refreshUrl,
						scopes,
						requireProperty(authenticationType, AUTHORIZATION_URL, String.class),
						requireProperty(authenticationType, TOKEN_URL, String.class)
					);
					case clientCredentials -> new OAuth2ClientCredentialsAuthenticationType(
						placement,
						refreshUrl,
						scopes,
						requireProperty(authenticationType, TOKEN_URL, String.class)
					);
					case implicit -> new OAuth2ImplicitAuthenticationType(
						placement,
						refreshUrl,
						scopes,
						requireProperty(authenticationType, AUTHORIZATION_URL, String.class)
					);
					case password -> new OAuth2PasswordAuthenticationType(
						placement,
						refreshUrl,
						scopes,
						requireProperty(authenticationType, TOKEN_URL, String.class)
					);
				};
			}
			case apiKey ->
			{
				final String in = requireProperty(authenticationType, IN, String.class);
				final String name = requireProperty(authenticationType, NAME, String.class);

				// subType is passed through unchanged for API keys, and the raw "in" string is
				// converted with In.fromString.
				yield new ApiKeyHttpAuthenticationType(subType, ApiKeyHttpAuthenticationType.In.fromString(in), name);
			}
			// Any other type becomes a generic HttpAuthenticationType with the optional subType;
			// type is parsed a second time here instead of reusing the switch value.
			default -> new HttpAuthenticationType(HttpAuthenticationType.Type.fromString(type), subType);
		};
	}
}
