/*
 * Tests ConnectionsFactory.fromConnectorModel, which takes a list of ConnectionProviderModel and
 * returns Connections holding input type information and an authentication list.
 * ConnectionInputTypeInformationFactory is mocked and passed in through the constructor. That way
 * each test checks only how ConnectionsFactory builds its lists from the providers and their
 * authentication types. Providers come from
 * ConnectionInputTypeInformationFactoryTest.connectionProviderModelBuilder, whose default is basic
 * HTTP authentication.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationTypeVisitor;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;

public class ConnectionsFactoryTest {

  @Test
  @DisplayName(
      "GIVEN a connector model with 2 connector providers\n" +
          "WHEN the connections factory is called\n" +
          "THEN creates two input types and authentication list items\n")
  public void connectionsFactoryReturnsConnectionsOnInputTypes() {
    // The mock returns the same fixed ConnectionInputTypeInformation for any provider. Input type
    // counts therefore depend only on how many providers are passed.
    ConnectionInputTypeInformationFactory mockConnectionInputTypeInformationFactory =
        Mockito.mock(ConnectionInputTypeInformationFactory.class);
    ConnectionsFactory connectionsFactory = new ConnectionsFactory(mockConnectionInputTypeInformationFactory);
    Mockito.when(mockConnectionInputTypeInformationFactory.createConnectionInputTypeInformation(
            ArgumentMatchers.<ConnectionProviderModel>any()))
        .thenReturn(new ConnectionInputTypeInformation("", null, List.of(), false, null, "com::bla"));

    // Two providers with the default basic authentication are expected to give two input type
    // entries and two authentication entries, one of each per provider.
    Connections connections = connectionsFactory.fromConnectorModel(List.of(ConnectionInputTypeInformationFactoryTest.connectionProviderModelBuilder()
                                                                                .name("name1")
                                                                                .build(),
                                                                            ConnectionInputTypeInformationFactoryTest.connectionProviderModelBuilder().name("name2")
                                                                                .build()));

    Assertions.assertEquals(2, connections.getInputTypeInformation().size());
    Assertions.assertEquals(2, connections.getAuthenticationList().size());

  }

  @Test
  @DisplayName(
      "GIVEN a connection with HttpAuthenticationType\n" +
          "WHEN the connections factory is called\n" +
          "THEN creates a connection with those values in authenticationList\n")
  public void connectionsFactoryReturnsConnectionsOnHttpAuthenticationType() {
    ConnectionInputTypeInformationFactory mockConnectionInputTypeInformationFactory =
        Mockito.mock(ConnectionInputTypeInformationFactory.class);
    ConnectionsFactory connectionsFactory = new ConnectionsFactory(mockConnectionInputTypeInformationFactory);
    Mockito.when(mockConnectionInputTypeInformationFactory.createConnectionInputTypeInformation(
            ArgumentMatchers.<ConnectionProviderModel>any()))
        .thenReturn(new ConnectionInputTypeInformation("", null, List.of(), false, null, "com::bla"));

    Connections connections = connectionsFactory.fromConnectorModel(List.of(ConnectionInputTypeInformationFactoryTest.connectionProviderModelBuilder()
                                                                                .authenticationType(new HttpAuthenticationType(
                                                                                    HttpAuthenticationType.Type.bearer,
                                                                                    null))
                                                                                .name("name1")
                                                                                .build()));

    Assertions.assertEquals(1, connections.getAuthenticationList().size());
    // The list elements are read as maps. The unchecked cast assumes each authentication entry is
    // a Map with "type" and "subType" keys.
    Map<String, Object> authenticationMap = (Map<String, Object>) connections.getAuthenticationList().get(0);
    // The bearer enum constant is expected as its name string, with no subType value.
    Assertions.assertEquals("bearer", authenticationMap.get("type"));
    Assertions.assertNull(authenticationMap.get("subType"));

  }

  @Test
  @DisplayName(
      "GIVEN a connection with AuthenticationType not descending from HttpAuthenticationType\n" +
          "WHEN the connections factory is called\n" +
          "THEN creates a connection without such authentication type\n")
  public void connectionsFactoryReturnsConnectionsOnApiKeyHttpAuthenticationType() {
    ConnectionInputTypeInformationFactory mockConnectionInputTypeInformationFactory =
        Mockito.mock(ConnectionInputTypeInformationFactory.class);
    ConnectionsFactory connectionsFactory = new ConnectionsFactory(mockConnectionInputTypeInformationFactory);
    Mockito.when(mockConnectionInputTypeInformationFactory.createConnectionInputTypeInformation(
            ArgumentMatchers.<ConnectionProviderModel>any()))
        .thenReturn(new ConnectionInputTypeInformation("", null, List.of(), false, null, "com::bla"));

    // The anonymous AuthenticationType's accept body is empty, so no visitor method is ever called
    // for it. With no visitor call, the factory is expected to add no authentication entry.
    Connections connections = connectionsFactory.fromConnectorModel(List.of(
        ConnectionInputTypeInformationFactoryTest.connectionProviderModelBuilder()
            .authenticationType(new AuthenticationType() {

              @Override
              public void accept(AuthenticationTypeVisitor authenticationTypeVisitor) {

              }
            })
            .name("name1")
            .build()));

    // Only the authentication list is checked here; input type information for this provider is
    // not asserted.
    Assertions.assertTrue(connections.getAuthenticationList().isEmpty());

  }
}
