/*
 * Tests a validator rule that rejects a DataWeave connector script when one type name maps to two
 * different types. Each test passes a full script to helpers inherited from AbstractValidatorTest,
 * which validate it under the rule set this class supplies. One case expects a failure with a
 * given message and source span; the other expects a clean result. The two scripts differ only in
 * whether the script declares its own AccountUpdate type and what the operation's first type
 * argument is.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.ReferenceTypesUniqueNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.RequiresValueProviderAnnotationRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.IntersectionRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.MetadataProviderRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;
import com.garletia.connectivity.validation.rules.TriggerRule;
import com.garletia.connectivity.validation.rules.ValueProviderRule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;

/**
 * JUnit creates one instance of this class and reuses it for both test methods, instead of a new
 * instance per method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class ReferenceTypeUniqueNamesValidatorTest extends AbstractValidatorTest {

  /**
   * The base class calls this to get the rules each script is checked against. Removing a rule
   * here changes which messages a script can produce.
   */
  @Override
  protected ValidationConfiguration getValidationConfiguration() {
    // Combines the flow-specific rules with the shared validation rules, and adds
    // ReferenceTypesUniqueNamesRule last. The success test relies on this whole set accepting its
    // script, so adding a rule that rejects it would break that test.
    return ValidationConfiguration.withRuleClasses(new Class[] {
        FlowValueProvidersRule.class,
        FlowMetadataProvidersRule.class,
        FlowOperationsRule.class,
        FlowTriggersRule.class,
        FlowConnectionsRule.class,
        ValueProviderRule.class,
        MetadataProviderRule.class,
        OperationRule.class,
        ExecutorRule.class,
        MessageRule.class,
        TriggerRule.class,
        ReferenceRule.class,
        ObjectRule.class,
        UnionRule.class,
        IntersectionRule.class,
        ArrayRule.class,
        ProviderReferenceRule.class,
        RequiresValueProviderAnnotationRule.class,
        ReferenceTypesUniqueNamesRule.class});
  }

  /**
   * The script declares a local AccountUpdate and also imports everything from test001::Module.
   * The expected message names test001::Module::AccountUpdate, so the name is already in use
   * there, and the two types clash on the bare name.
   */
  @Test
  void rejectConnectorDuplicatedNameAccountUpdate() {
    CollectedMessages msgs = assertCompileFailure(
        """
            %dw 2.7
            import TestConnector from Metadata
            import * from com::mulesoft::connectivity::Model
            import * from com::mulesoft::connectivity::decorator::ValueProvider
            import * from com::mulesoft::connectivity::transport::Http
            import * from com::mulesoft::connectivity::metadata::Builder
            import * from com::mulesoft::connectivity::decorator::Operation
            import * from com::mulesoft::connectivity::flow::Metadata
            import * from com::mulesoft::connectivity::Metadata
            import * from com::mulesoft::connectivity::Types
            import * from test001::Module
            type AccountUpdate = {id: String, name: String, email: String}
            @OperationElement()
            var getAccounts : Operation<AccountUpdateWrapper, HttpResponse<{items: Array<AccountUpdate>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {
                name: "getAccounts",
                displayName: "Get Accounts",
                executor: (parameter, connection) -> success({
                      contentType: "application/json",
                      status: 200,
                      headers: {},
                      cookies: {},
                      body: {
                        items: [
                          {
                            id: "1",
                            name: "One",
                            email: "one@acme.com"
                          },
                        ]
                      }
                })
            }
            @FlowConnectorElement()
            var connector = {
              name: "DataWeaveExtension",
              displayName: "Data Weave Extension",
              operations: {
                getAccounts: getAccounts
              },
              valueProviders: {},
            }""");

    assertValidationMessage(
        (ValidationMessage) msgs.getErrors().get(0),
        "Name AccountUpdate already used by anonymous::AccountUpdate for type test001::Module::AccountUpdate",
        "connector",
        """

            14| var getAccounts : Operation<AccountUpdateWrapper, HttpResponse<{items: Array<AccountUpdate>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {
                                                                                             ^^^^^^^^^^^^^""");
  }

  /**
   * Same connector with no local type declaration. The operation uses AccountUpdate as its input
   * and in its response, and that name resolves only to the imported type, so no clash arises.
   */
  @Test
  void acceptsConnectorNotDuplicatedNames() {
    // This passes only if every configured rule accepts the script. It also shows that repeated
    // references to one imported type are not reported as duplicates.
    assertCompileSuccessful(
        """
            %dw 2.7
            import TestConnector from Metadata
            import * from com::mulesoft::connectivity::Model
            import * from com::mulesoft::connectivity::decorator::ValueProvider
            import * from com::mulesoft::connectivity::transport::Http
            import * from com::mulesoft::connectivity::metadata::Builder
            import * from com::mulesoft::connectivity::decorator::Operation
            import * from com::mulesoft::connectivity::flow::Metadata
            import * from com::mulesoft::connectivity::Metadata
            import * from com::mulesoft::connectivity::Types
            import * from test001::Module
            @OperationElement()
            var getAccounts : Operation<AccountUpdate, HttpResponse<{items: Array<AccountUpdate>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {
                name: "getAccounts",
                displayName: "Get Accounts",
                executor: (parameter, connection) -> success({
                      contentType: "application/json",
                      status: 200,
                      headers: {},
                      cookies: {},
                      body: {
                        items: [
                          {
                            id: "1",
                            name: "One",
                            email: "one@acme.com"
                          },
                        ]
                      }
                })
            }
            @FlowConnectorElement()
            var connector = {
              name: "DataWeaveExtension",
              displayName: "Data Weave Extension",
              operations: {
                getAccounts: getAccounts
              },
              valueProviders: {},
            }""");
  }
}
