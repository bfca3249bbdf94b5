package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;

import org.junit.jupiter.api.Test;

/** Operation names derived from the method and path when the API gives no name. */
class OperationNamingUtilsTest {

  @Test
  void nameHoldsTheVerbThenTheResourcesThenTheUriParameters() {
    assertEquals("get_PETS_BY_PET_ID", OperationNamingUtils.buildCanonicalOperationName(HTTPMethod.GET, "/pets/{petId}"));
    // hyphens and camel case joins split words, empty segments are skipped
    assertEquals("Create user accounts orders by account id",
                 OperationNamingUtils.buildFriendlyCanonicalOperationName(HTTPMethod.POST, "/user-accounts//{accountId}/orders/"));
    // an OData key segment counts as resource text, not as a parameter
    assertEquals("Delete people user name",
                 OperationNamingUtils.buildFriendlyCanonicalOperationName(HTTPMethod.DELETE, "/People(UserName='{userName}')"));
  }
}
