/*
 * Unit tests for MuleConnectorModelTransformer.toSerializableModel, which turns an in-memory
 * MuleConnectorModel into a MuleConnectorSerializableModel. setUp builds a fresh fixture before
 * each test: one mocked TypeModel reused for every type slot, a mocked test connection, a
 * basic-auth connection provider, an operation, a trigger, and a connector that holds them all.
 * Each test either transforms that default connector or uses a builder to make a variant with one
 * part swapped. It then checks copied fields, list sizes and order, derived authentication type
 * names, and null test connections. The private helpers near the end must run in setUp's order,
 * because they read fixture fields that earlier steps assign.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectionProviderModel;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;
import com.garletia.connectivity.mule.persistence.model.MuleConnectorSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleSourceSerializableModel;
import com.garletia.connectivity.mule.persistence.model.MuleValueProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.MuleConnectionProviderSerializableModel;
import com.garletia.connectivity.mule.persistence.model.connection.MuleTestConnectionSerializableModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.meta.Category;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/**
 * JUnit Jupiter makes a new instance for each test method by default, and setUp rebuilds every
 * fixture field. A test that builds its own providers or value providers therefore cannot leak
 * them into another test.
 */
public class MuleConnectorModelTransformerTest {
	
	private static final String TEST_NAME = "test-connector";
	private static final String TEST_DISPLAY_NAME = "Test Connector";
	private static final String TEST_VERSION = "1.0.0";
	private static final String TEST_DESCRIPTION = "Test connector description";
	private static final String TEST_VENDOR = "Test Vendor";
	/**
	 * The connector-level reference that the tests expect back unchanged from
	 * result.getModelReference(). The other reference constants extend it with further
	 * "::"-separated segments for the test connection, provider, operation and trigger.
	 */
	private static final String TEST_MODEL_REFERENCE = "testConnector::Connector";
	private static final String TEST_CONNECTION_REF = "testConnector::Connector::connector::testConnection";
	/**
	 * Every provider built in this class reuses this one reference, whatever its name or
	 * authentication. Tests that tell providers apart therefore do it by name and list position,
	 * never by reference.
	 */
	private static final String TEST_PROVIDER_REF = "testConnector::Connector::connector::connections::basicAuth";
	private static final String TEST_OPERATION_REF = "testConnector::Connector::operations::testOperation";
	private static final String TEST_TRIGGER_REF = "testConnector::Connector::triggers::testTrigger";
	/**
	 * The trigger name and display name are checked on the first source of the result. This shows
	 * that a trigger given to the connector builder comes out among the sources.
	 */
	private static final String TEST_TRIGGER_NAME = "testTrigger";
	private static final String TEST_TRIGGER_DISPLAY_NAME = "Test Trigger";
	
	/**
	 * The default connector, assembled in setUp from the fields below it. Tests that need a
	 * different connection list or value providers build a new connector instead of changing this
	 * one.
	 */
	private MuleConnectorModel muleConnectorModel;
	private MuleConnectionProviderModel connectionProvider;
	private TestConnectionModel testConnectionModel;
	private OperationModel muleOperationModel;
	private TriggerModel muleTriggerModel;
	/**
	 * One mock fills every input, output, error-output, provided-value and display-properties
	 * slot. Because all slots hold the same object, the tests can only check that type fields are
	 * filled in, not which type ended up where.
	 */
	private TypeModel mockTypeModel;
	
	/**
	 * Built with its no-argument constructor and no collaborators, one instance per test.
	 */
	private MuleConnectorModelTransformer muleConnectorModelTransformer;
	
	@BeforeEach
	public void setUp() {
		// StringType belongs to the Weave type system, which is written in Scala, so its optional
		// argument is a scala.Option rather than a java.util.Optional.
		WeaveType stringType = new StringType(Option.empty());
		mockTypeModel = mock(TypeModel.class);
		// Without this stub, Mockito would return null for the data type. With it, any code that
		// reads the data type of any slot gets this string type.
		when(mockTypeModel.getDataType()).thenReturn(stringType);
		testConnectionModel = mock(TestConnectionModel.class);
		// Only the model reference is stubbed; all other getters of this mock return Mockito's
		// defaults. The reference is what shouldTransformTestConnectionModelWhenPresent expects to
		// see again on the result.
		when(testConnectionModel.getModelReference()).thenReturn(Optional.of(TEST_CONNECTION_REF));
		
		// The helpers read mockTypeModel and testConnectionModel at call time, so both mocks must
		// exist first. The connector is built last because it embeds the provider, operation and
		// trigger assigned just before it. Any other order would pass null into those builders.
		connectionProvider = createMuleConnectionProviderModel();
		muleOperationModel = createMuleOperationModel();
		muleTriggerModel = createMuleTriggerModel();
		muleConnectorModel = createMuleConnectorModel();
		muleConnectorModelTransformer = new MuleConnectorModelTransformer();
	}
	
	@Test
	public void shouldTransformCompleteConnectorModel() {
		
		// Transforms the default fixture: one basic-auth provider, one operation, one trigger and
		// the mocked test connection.
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(muleConnectorModel);
		
		assertThat(result, is(notNullValue()));
		assertThat(result.getName(), is(equalTo(TEST_NAME)));
		assertThat(result.getDisplayName(), is(equalTo(TEST_DISPLAY_NAME)));
		assertThat(result.getVersion(), is(equalTo(TEST_VERSION)));
		assertThat(result.getDescription(), is(equalTo(TEST_DESCRIPTION)));
		assertThat(result.getVendor(), is(equalTo(TEST_VENDOR)));
		// COMMUNITY passes through unchanged here; shouldTransformAllCategoryTypes checks every
		// other constant.
		assertThat(result.getCategory(), is(equalTo(Category.COMMUNITY)));
		assertThat(result.getModelReference().isPresent(), is(true));
		assertThat(result.getModelReference().get(), is(equalTo(TEST_MODEL_REFERENCE)));
		
		// Each expected size of 1 matches a one-element list in createMuleConnectorModel. The
		// connector-level test connection is a single object, so it is only checked for non-null.
		assertThat(result.getConnections(), hasSize(1));
		assertThat(result.getTestConnection(), is(notNullValue()));
		assertThat(result.getOperations(), hasSize(1));
		assertThat(result.getSources(), hasSize(1));
	}
	
	@Test
	public void shouldTransformSourceModel() {
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(muleConnectorModel);
		
		assertThat(result, is(notNullValue()));
		assertThat(result.getSources(), hasSize(1));
		
		// The default connector has exactly one trigger, so index 0 is the only source.
		MuleSourceSerializableModel source = result.getSources().get(0);
		assertThat(source.getName(), is(equalTo(TEST_TRIGGER_NAME)));
		assertThat(source.getDisplayName(), is(equalTo(TEST_TRIGGER_DISPLAY_NAME)));
		assertThat(source.getModelReference().get(), is(equalTo(TEST_TRIGGER_REF)));
		
		// All three type slots of the trigger hold mockTypeModel, so the test only checks that
		// each converted type is present.
		assertThat(source.getInputType(), is(notNullValue()));
		assertThat(source.getOutputType(), is(notNullValue()));
		assertThat(source.getErrorOutputType(), is(notNullValue()));
	}
	
	@Test
	public void shouldTransformConnectorModelWithMultipleConnectionProviders() {
		
		// The second provider uses API-key authentication, hasExtensions false and the name
		// "apiKey". It shares TEST_PROVIDER_REF with the first.
		MuleConnectionProviderModel secondProvider = createMuleConnectionProviderModelWithApiKey();
		List<MuleConnectionProviderModel> providers = Arrays.asList(connectionProvider, secondProvider);
		
		// No triggers or value providers are set, so this connector exercises only the list of
		// connections.
		MuleConnectorModel modelWithMultipleProviders = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(providers)
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithMultipleProviders);
		
		assertThat(result.getConnections(), hasSize(2));
		// The expected order of the result follows the input list, so basicAuth stays at index 0
		// and apiKey at index 1.
		assertThat(result.getConnections().get(0).getName(), is(equalTo("basicAuth")));
		assertThat(result.getConnections().get(1).getName(), is(equalTo("apiKey")));
	}
	
	@Test
	public void shouldTransformTestConnectionModelWhenPresent() {
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(muleConnectorModel);
		
		MuleTestConnectionSerializableModel transformedTestConnection = result.getTestConnection();
		assertThat(transformedTestConnection, is(notNullValue()));
		// The expected reference is the one stubbed on the mock in setUp. This shows the result
		// reads it through getModelReference.
		assertThat(transformedTestConnection.getModelReference().isPresent(), is(true));
		assertThat(transformedTestConnection.getModelReference().get(), is(equalTo(TEST_CONNECTION_REF)));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithBasicAuthentication() {
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(muleConnectorModel);
		
		// Index 0 is the single provider from createMuleConnectionProviderModel.
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		
		assertThat(transformedProvider, is(notNullValue()));
		assertThat(transformedProvider.getInputType(), is(notNullValue()));
		assertThat(transformedProvider.getAuthenticationType(), is(notNullValue()));
		// Basic authentication with a null second argument is expected to give the bare name
		// "basic" with no suffix. Compare the bearer case with "jwt", which gives "bearer-jwt".
		assertThat(transformedProvider.getAuthenticationTypeName(), is(equalTo("basic")));
		// The fixture sets hasExtensions(true); the flag is expected to carry over as is.
		assertThat(transformedProvider.hasExtensions(), is(true));
		assertThat(transformedProvider.getModelReference().isPresent(), is(true));
		assertThat(transformedProvider.getModelReference().get(), is(equalTo(TEST_PROVIDER_REF)));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithApiKeyAuthentication() {
		
		// Same connector as the default, but with the API-key provider and no triggers.
		MuleConnectionProviderModel providerWithApiKey = createMuleConnectionProviderModelWithApiKey();
		
		MuleConnectorModel modelWithApiKey = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(providerWithApiKey))
			.withTestConnection(testConnectionModel)
			.withModelReference(TEST_MODEL_REFERENCE)
			.withOperations(Collections.singletonList(muleOperationModel))
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithApiKey);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		assertThat(transformedProvider.getAuthenticationType(), is(notNullValue()));
		// "apikey", a hyphen, then the first constructor argument, "custom-api-key". The header
		// location and header name set in the helper do not appear in the expected name.
		assertThat(transformedProvider.getAuthenticationTypeName(), is(equalTo("apikey-custom-api-key")));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithOAuth2AuthCodeAuthentication() {
		
		// The placement is the first constructor argument, and it is the only part of this object
		// the test checks on the result. The remaining strings and the scope list are not
		// asserted.
		OAuth2AuthCodeAuthenticationType oAuth2AuthCode = new OAuth2AuthCodeAuthenticationType(OAuth2AuthenticationType.Placement.body, "https://refresh.url", Arrays.asList("read", "write"), "https://auth.url", "https://token.url");
		
		MuleConnectionProviderModel providerWithOAuth2 = createMuleConnectionProviderModelWithAuth(oAuth2AuthCode);
		
		MuleConnectorModel modelWithOAuth2 = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(providerWithOAuth2))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithOAuth2);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		assertThat(transformedProvider.getAuthenticationType(), is(notNullValue()));
		// Both OAuth2 cases expect a fixed name per grant type, with no suffix taken from the
		// instance.
		assertThat(transformedProvider.getAuthenticationTypeName(), is(equalTo("oauth2-authorizationcode")));
		// The fully qualified names are needed because the persistence package has classes with
		// the same simple names as the imported api ones. The check expects the transformer to
		// produce the persistence class, not pass the api object through.
		assertTrue(transformedProvider.getAuthenticationType() instanceof com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthCodeAuthenticationType);
		// The api Placement enum is expected to map to the persistence enum constant of the same
		// name, here body to body.
		assertThat(((com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthCodeAuthenticationType) transformedProvider.getAuthenticationType()).getPlacement(), is(equalTo(com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.Placement.body)));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithOAuth2ClientCredentialsAuthentication() {
		
		// This case uses basicAuth placement, unlike the auth-code case's body, so two different
		// enum constants are checked for mapping.
		OAuth2ClientCredentialsAuthenticationType oAuth2ClientCreds = new OAuth2ClientCredentialsAuthenticationType(OAuth2AuthenticationType.Placement.basicAuth, "https://refresh.url", Arrays.asList("read", "write"), "https://token.url");
		
		MuleConnectionProviderModel providerWithOAuth2 = createMuleConnectionProviderModelWithAuth(oAuth2ClientCreds);
		
		MuleConnectorModel modelWithOAuth2 = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(providerWithOAuth2))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithOAuth2);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		assertThat(transformedProvider.getAuthenticationType(), is(notNullValue()));
		assertThat(transformedProvider.getAuthenticationTypeName(), is(equalTo("oauth2-clientcredentials")));
		assertTrue(transformedProvider.getAuthenticationType() instanceof com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType);
		// basicAuth on the api side is expected to come out as basicAuth on the persistence side.
		assertThat(((com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType) transformedProvider.getAuthenticationType()).getPlacement(), is(equalTo(com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.Placement.basicAuth)));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithCustomAuthentication() {
		
		// A custom type with its own label is a second example of the type-hyphen-suffix naming
		// pattern.
		HttpAuthenticationType customAuth = new HttpAuthenticationType(HttpAuthenticationType.Type.custom, "my-custom-auth");
		
		MuleConnectionProviderModel providerWithCustomAuth = createMuleConnectionProviderModelWithAuth(customAuth);
		
		MuleConnectorModel modelWithCustomAuth = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(providerWithCustomAuth))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithCustomAuth);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		assertThat(transformedProvider.getAuthenticationType(), is(notNullValue()));
		// The type name "custom", a hyphen, then the second constructor argument "my-custom-auth".
		assertThat(transformedProvider.getAuthenticationTypeName(), is(equalTo("custom-my-custom-auth")));
	}
	
	@Test
	public void shouldTransformConnectionProviderWithoutTestConnection() {
		
		// This builder never calls testConnection and relies on the builder's default. The name
		// "test" and hasExtensions(false) are not asserted.
		MuleConnectionProviderModel providerWithoutTestConnection = new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
			.hasExtensions(false)
			.withModelReference(TEST_PROVIDER_REF)
			.name("test")
			.build();
		
		MuleConnectorModel modelWithProviderWithoutTestConnection = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(List.of(providerWithoutTestConnection))
			.withTestConnection(testConnectionModel)
			.withModelReference(TEST_MODEL_REFERENCE)
			.withOperations(Collections.singletonList(muleOperationModel))
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithProviderWithoutTestConnection);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		// A provider with no test connection is expected to have null here, not an object with an
		// empty reference.
		assertThat(transformedProvider.getTestConnection(), is(nullValue()));
	}
	
	@Test
	public void shouldTransformAllCategoryTypes() {
		// Loops over every constant of the enum, so constants are covered without editing the
		// test. The first mismatch fails the test and stops the loop.
		for (Category category : Category.values()) {
			MuleConnectorModel modelWithCategory = new MuleConnectorModel.Builder()
				.withName(TEST_NAME)
				.withDisplayName(TEST_DISPLAY_NAME)
				.withVersion(TEST_VERSION)
				.withDescription(TEST_DESCRIPTION)
				.withVendor(TEST_VENDOR)
				.withCategory(category)
				.withConnections(Collections.singletonList(connectionProvider))
				.withTestConnection(testConnectionModel)
				.withOperations(Collections.singletonList(muleOperationModel))
				.withModelReference(TEST_MODEL_REFERENCE)
				.build();
			
			MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithCategory);
			assertThat(result.getCategory(), is(equalTo(category)));
		}
	}
	
	@Test
	public void shouldReturnNullWhenTestConnectionModelIsNull() {
		
		// Passes null explicitly, while shouldTransformConnectionProviderWithoutTestConnection
		// leaves the builder call out. Together they cover both ways of leaving the provider
		// without a test connection.
		TestConnectionModel nullTestConnection = null;
		
		// The connector's builder requires a test connection; a connection provider may have none.
		MuleConnectionProviderModel providerWithoutTestConnection = new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(nullTestConnection)
			.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
			.hasExtensions(true)
			.withModelReference(TEST_PROVIDER_REF)
			.name("basicAuth")
			.build();
		
		MuleConnectorModel modelForNullTest = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(providerWithoutTestConnection))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelForNullTest);
		// The provider-level test connection is null, while the connector-level one is still set
		// from the mock.
		assertThat(result.getConnections().get(0).getTestConnection(), is(nullValue()));
	}
	
	@Test
	public void shouldTransformAuthenticationTypeCorrectly() {
		
		// Basic with a null suffix versus bearer with "jwt". This checks that the suffix is added
		// only when one is given.
		HttpAuthenticationType basicAuth = new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null);
		HttpAuthenticationType bearerAuth = new HttpAuthenticationType(HttpAuthenticationType.Type.bearer, "jwt");
		
		MuleConnectionProviderModel basicProvider = createMuleConnectionProviderModelWithAuth(basicAuth);
		// createModelWithProvider adds no triggers or value providers, so each result has exactly
		// one connection, at index 0.
		MuleConnectorModel basicModel = createModelWithProvider(basicProvider);
		MuleConnectorSerializableModel basicResult = muleConnectorModelTransformer.toSerializableModel(basicModel);
		
		assertThat(basicResult.getConnections().get(0).getAuthenticationTypeName(), is(equalTo("basic")));
		
		MuleConnectionProviderModel bearerProvider = createMuleConnectionProviderModelWithAuth(bearerAuth);
		MuleConnectorModel bearerModel = createModelWithProvider(bearerProvider);
		MuleConnectorSerializableModel bearerResult = muleConnectorModelTransformer.toSerializableModel(bearerModel);
		
		// "bearer", a hyphen, then the second constructor argument "jwt".
		assertThat(bearerResult.getConnections().get(0).getAuthenticationTypeName(), is(equalTo("bearer-jwt")));
	}
	
	@Test
	public void shouldTransformConnectionProviderNameCorrectly() {
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(muleConnectorModel);
		
		MuleConnectionProviderSerializableModel transformedProvider = result.getConnections().get(0);
		assertThat(transformedProvider.getName(), is(equalTo("basicAuth")));
	}
	
	@Test
	public void shouldTransformMultipleConnectionProvidersWithDifferentNames() {
		// All three providers share testConnectionModel and TEST_PROVIDER_REF, and differ only in
		// authentication, extensions flag and name.
		MuleConnectionProviderModel basicProvider = new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
			.hasExtensions(true)
			.withModelReference(TEST_PROVIDER_REF)
			.name("basicAuth")
			.build();
		
		MuleConnectionProviderModel bearerProvider = new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.bearer, null))
			.hasExtensions(false)
			.withModelReference(TEST_PROVIDER_REF)
			.name("bearerAuth")
			.build();
		
		// The first constructor argument, "custom", is the part that would form the API-key name
		// suffix; this test checks only names and order.
		MuleConnectionProviderModel apiKeyProvider = new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(new ApiKeyHttpAuthenticationType("custom", ApiKeyHttpAuthenticationType.In.header, "X-API-Key"))
			.hasExtensions(true)
			.withModelReference(TEST_PROVIDER_REF)
			.name("apiKeyAuth")
			.build();
		
		List<MuleConnectionProviderModel> providers = Arrays.asList(basicProvider, bearerProvider, apiKeyProvider);
		
		MuleConnectorModel modelWithMultipleProviders = new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(providers)
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
		
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithMultipleProviders);
		
		// All three providers must come back in input order: basic, bearer, then API key.
		assertThat(result.getConnections(), hasSize(3));
		assertThat(result.getConnections().get(0).getName(), is(equalTo("basicAuth")));
		assertThat(result.getConnections().get(1).getName(), is(equalTo("bearerAuth")));
		assertThat(result.getConnections().get(2).getName(), is(equalTo("apiKeyAuth")));
	}


	/**
	 * The only builder here that adds triggers; every other connector omits withTriggers. Sources
	 * are therefore checked only on results built from this fixture.
	 */
	private MuleConnectorModel createMuleConnectorModel() {
		return new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(connectionProvider))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withTriggers(Collections.singletonList(muleTriggerModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
	}
	
	/**
	 * The operation is marked as paginated, but the tests only count operations on the result. The
	 * pagination flag is checked only for value providers.
	 */
	private OperationModel createMuleOperationModel() {
		
		return new OperationModel.Builder()
			.withName("testOperation")
			.withDisplayName("Test Operation")
			.withInputType(mockTypeModel)
			.withOutputType(mockTypeModel)
			.withErrorOutputType(mockTypeModel)
			.isPaginated(true)
			.withModelReference(TEST_OPERATION_REF)
			.build();
	}
	
	/**
	 * The order string "ASC" is set on the trigger but never asserted on the resulting source.
	 */
	private TriggerModel createMuleTriggerModel() {
		return TriggerModel.builder()
			.withName(TEST_TRIGGER_NAME)
			.withDisplayName(TEST_TRIGGER_DISPLAY_NAME)
			.withInputType(mockTypeModel)
			.withOutputType(mockTypeModel)
			.withErrorOutputType(mockTypeModel)
			.isPaginated(false)
			.withModelReference(TEST_TRIGGER_REF)
			.withOrder("ASC")
			.build();
	}
	
	/**
	 * The default provider. Its name "basicAuth", hasExtensions true and TEST_PROVIDER_REF are all
	 * asserted in shouldTransformConnectionProviderWithBasicAuthentication.
	 */
	private MuleConnectionProviderModel createMuleConnectionProviderModel() {
		return new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
			.hasExtensions(true)
			.withModelReference(TEST_PROVIDER_REF)
			.name("basicAuth")
			.build();
	}
	
	/**
	 * The first constructor argument, "custom-api-key", is what
	 * shouldTransformConnectionProviderWithApiKeyAuthentication expects as the suffix in
	 * "apikey-custom-api-key".
	 */
	private MuleConnectionProviderModel createMuleConnectionProviderModelWithApiKey() {
		
		ApiKeyHttpAuthenticationType apiKeyAuth = new ApiKeyHttpAuthenticationType("custom-api-key", ApiKeyHttpAuthenticationType.In.header, "X-API-Key");
		
		return new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(apiKeyAuth)
			.hasExtensions(false)
			.withModelReference(TEST_PROVIDER_REF)
			.name("apiKey")
			.build();
	}
	
	/**
	 * The name is always "auth" and hasExtensions always true. Tests using this helper assert only
	 * the authentication type and its name, so these fixed values do not affect them.
	 */
	private MuleConnectionProviderModel createMuleConnectionProviderModelWithAuth(AuthenticationType authType) {
		return new MuleConnectionProviderModel.Builder()
			.inputType(mockTypeModel)
			.testConnection(testConnectionModel)
			.authenticationType(authType)
			.hasExtensions(true)
			.withModelReference(TEST_PROVIDER_REF)
			.name("auth")
			.build();
	}
	
	/**
	 * Like createMuleConnectorModel, but it takes the caller's provider and adds no triggers. A
	 * test can then read the single result connection at index 0.
	 */
	private MuleConnectorModel createModelWithProvider(MuleConnectionProviderModel provider) {
		return new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(provider))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
	}
	
	@Test
	public void shouldTransformConnectorModelWithMultipleValueProviders() {
		// Given
		ValueProviderModel valueProvider1 = createValueProviderModel("valueProvider1", "valueProvider1::ValueProvider");
		// The first provider uses the two-argument overload, which defaults to not paginated; the
		// second passes true. The assertions below check both the per-element flag and that the
		// input order is kept.
		ValueProviderModel valueProvider2 = createValueProviderModel("valueProvider2", "valueProvider2::ValueProvider", true);
		List<ValueProviderModel> valueProviders = Arrays.asList(valueProvider1, valueProvider2);
		
		MuleConnectorModel modelWithMultipleValueProviders = createModelWithValueProviders(valueProviders);
		
		// When
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithMultipleValueProviders);
		
		// Then
		assertThat(result.getValueProviders(), hasSize(2));
		assertThat(result.getValueProviders().get(0).getName(), is(equalTo("valueProvider1")));
		// False comes from the default of the two-argument overload, not from an explicit
		// argument.
		assertThat(result.getValueProviders().get(0).isPaginated(), is(false));
		assertThat(result.getValueProviders().get(1).getName(), is(equalTo("valueProvider2")));
		assertThat(result.getValueProviders().get(1).isPaginated(), is(true));
	}
	
	@Test
	public void shouldTransformConnectorModelWithPaginatedValueProvider() {
		// Given
		ValueProviderModel paginatedValueProvider = createValueProviderModel("paginatedProvider", "paginatedProvider::ValueProvider", true);
		List<ValueProviderModel> valueProviders = Collections.singletonList(paginatedValueProvider);
		
		MuleConnectorModel modelWithPaginatedValueProvider = createModelWithValueProviders(valueProviders);
		
		// When
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithPaginatedValueProvider);
		
		// Then
		assertThat(result.getValueProviders(), hasSize(1));
		
		MuleValueProviderSerializableModel transformedValueProvider = result.getValueProviders().get(0);
		assertThat(transformedValueProvider.getName(), is(equalTo("paginatedProvider")));
		assertThat(transformedValueProvider.isPaginated(), is(true));
	}
	
	@Test
	public void shouldTransformConnectorModelWithEmptyValueProviders() {
		// Given
		List<ValueProviderModel> emptyValueProviders = Collections.emptyList();
		
		// An empty list, not null, is given to the builder; the result is expected to mirror it.
		MuleConnectorModel modelWithEmptyValueProviders = createModelWithValueProviders(emptyValueProviders);
		
		// When
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(modelWithEmptyValueProviders);
		
		// Then
		assertThat(result.getValueProviders(), hasSize(0));
		// The result is expected to be an empty list rather than null. hasSize(0) on the line
		// above would already fail on null.
		assertThat(result.getValueProviders().isEmpty(), is(true));
	}
	
	@Test
	public void shouldTransformCompleteConnectorModelWithAllComponents() {
		// Given
		ValueProviderModel valueProvider = createValueProviderModel();
		List<ValueProviderModel> valueProviders = Collections.singletonList(valueProvider);
		
		// createModelWithValueProviders sets no triggers, so this test checks no sources, unlike
		// shouldTransformCompleteConnectorModel.
		MuleConnectorModel completeModel = createModelWithValueProviders(valueProviders);
		
		// When
		MuleConnectorSerializableModel result = muleConnectorModelTransformer.toSerializableModel(completeModel);
		
		// Then
		// Verify connector properties
		assertThat(result.getName(), is(equalTo(TEST_NAME)));
		assertThat(result.getDisplayName(), is(equalTo(TEST_DISPLAY_NAME)));
		assertThat(result.getVersion(), is(equalTo(TEST_VERSION)));
		assertThat(result.getDescription(), is(equalTo(TEST_DESCRIPTION)));
		assertThat(result.getVendor(), is(equalTo(TEST_VENDOR)));
		assertThat(result.getCategory(), is(equalTo(Category.COMMUNITY)));
		assertThat(result.getModelReference().isPresent(), is(true));
		assertThat(result.getModelReference().get(), is(equalTo(TEST_MODEL_REFERENCE)));
		
		// Verify all components are included
		assertThat(result.getConnections(), hasSize(1));
		assertThat(result.getTestConnection(), is(notNullValue()));
		assertThat(result.getOperations(), hasSize(1));
		assertThat(result.getValueProviders(), hasSize(1));
	}
	
	/**
	 * The overloads chain down to the three-argument form, each one filling in a default for the
	 * argument it leaves out.
	 */
	private ValueProviderModel createValueProviderModel() {
		return createValueProviderModel("testValueProvider", "testValueProvider::ValueProvider", false);
	}
	
	private ValueProviderModel createValueProviderModel(String name, String modelReference) {
		return createValueProviderModel(name, modelReference, false);
	}
	
	/**
	 * Every type slot gets the shared mockTypeModel. Only the name, pagination flag and model
	 * reference differ between value providers.
	 */
	private ValueProviderModel createValueProviderModel(String name, String modelReference, boolean isPaginated) {
		return new ValueProviderModel.Builder()
			.name(name)
			.inputType(mockTypeModel)
			.providedValueType(mockTypeModel)
			.errorOutputType(mockTypeModel)
			.displayPropertiesType(mockTypeModel)
			.isPaginated(isPaginated)
			.withModelReference(modelReference)
			.build();
	}
	
	/**
	 * The default connector's connections, test connection and operation plus the given value
	 * providers, without triggers. The shared fixture stays unchanged.
	 */
	private MuleConnectorModel createModelWithValueProviders(List<ValueProviderModel> valueProviders) {
		return new MuleConnectorModel.Builder()
			.withName(TEST_NAME)
			.withDisplayName(TEST_DISPLAY_NAME)
			.withVersion(TEST_VERSION)
			.withDescription(TEST_DESCRIPTION)
			.withVendor(TEST_VENDOR)
			.withCategory(Category.COMMUNITY)
			.withConnections(Collections.singletonList(connectionProvider))
			.withTestConnection(testConnectionModel)
			.withOperations(Collections.singletonList(muleOperationModel))
			.withValueProviders(valueProviders)
			.withModelReference(TEST_MODEL_REFERENCE)
			.build();
	}
}
