/*
 * Compiles small DataWeave connector scripts through the compile and assertion helpers inherited
 * from AbstractValidatorTest, and checks how the value provider rules judge the input type of each
 * value provider listed under a connector's valueProviders. Each test either expects a clean
 * compile, or takes the messages collected from a failed compile and checks the first error's
 * text, element name and source excerpt. Accepted inputs are object types: an empty object, an
 * object with fields, and aliases of those. Rejected inputs are Null, String, Number (also reached
 * through Int32), Boolean, Array<Number> and an intersection of two objects, each reported against
 * Expected: Object. JUnit runs the class with one instance for all its tests, so any state that
 * instance holds is shared between them.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ValueProviderRule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * These unit tests are testing value provider validation code in {@link com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule} class,
 * using the {@link com.garletia.connectivity.validation.rules.ValueProviderRule} rule.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ValueProviderValidationTest extends AbstractValidatorTest {

    /**
     * Supplies the validation setup the inherited compile helpers use. It names just two rule
     * classes: the flow-level FlowValueProvidersRule and the generic ValueProviderRule. Every
     * message asserted below is expected under this setup. If another rule class were added here,
     * the collected list could gain messages, and the error at index 0 could change, which would
     * break the rejection tests.
     */
    @Override
    protected ValidationConfiguration getValidationConfiguration() {
        // Both rule classes are passed together as class literals. The tests below never check
        // which of the two raises a message; they only check the message text, the element it is
        // attached to and the source excerpt.
        return ValidationConfiguration.withRuleClasses(FlowValueProvidersRule.class, ValueProviderRule.class);
    }

    @Test
    void acceptsConnectorWithValidValueProviderPropertyType() {

        // defineValueProvider receives getAccounts.executor and a mapper. The mapper turns each
        // item of the response body into an entry whose value is item.id and whose displayValue
        // label is item.name. With the stub data, this would give four entries, from value "1"
        // labelled "One" through value "4" labelled "Four". The value provider refers to
        // getAccounts above the operation's declaration in the script, and this passing case shows
        // the compile accepts that order.
        assertCompileSuccessful("%dw 2.7\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from test001::Module\n" +
                "// Just a custom operation at the connector level\n" +
                "var accountsValueProvider = defineValueProvider(getAccounts.executor,\n" +
                "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                "@OperationElement()\n" +
                "var getAccounts : Operation< {}, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                "    name: \"getAccounts\",\n" +
                "    displayName: \"Get Accounts\",\n" +
                "    executor: (parameter, connection) -> success({\n" +
                "          contentType: \"application/json\",\n" +
                "          status: 200,\n" +
                "          headers: {},\n" +
                "          cookies: {},\n" +
                "          body: {\n" +
                "            items: [\n" +
                "              {\n" +
                "                id: \"1\",\n" +
                "                name: \"One\",\n" +
                "                email: \"one@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"2\",\n" +
                "                name: \"Two\",\n" +
                "                email: \"two@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"3\",\n" +
                "                name: \"Three\",\n" +
                "                email: \"three@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"4\",\n" +
                "                name: \"Four\",\n" +
                "                email: \"four@acme.com\"\n" +
                "              },\n" +
                "            ]\n" +
                "          }\n" +
                "    })\n" +
                "}\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                            getAccounts: getAccounts\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: accountsValueProvider\n" +
                "                    }\n" +
                "                }\n"
        );

    }

    /**
     * Same script as the baseline, except that the operation's input type argument is the
     * non-empty object {items : Array<Number>}. An object whose field holds an array still passes,
     * while Array<Number> as the whole input is rejected further down. So in these cases the
     * Object check applies to the top-level input type, not to the types of its fields.
     */
    @Test
    void acceptsConnectorWithAnotherValidValueProviderPropertyType() {

        // Only the first type argument of getAccounts differs from the previous test. The executor
        // never reads its parameter and always returns the same four fixed items, so the outcome
        // rests on the declared types alone and not on any data the operation produces.
        assertCompileSuccessful("%dw 2.7\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from test001::Module\n" +
                "// Just a custom operation at the connector level\n" +
                "var accountsValueProvider = defineValueProvider(getAccounts.executor,\n" +
                "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                "@OperationElement()\n" +
                "var getAccounts : Operation< {items : Array<Number>}, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                "    name: \"getAccounts\",\n" +
                "    displayName: \"Get Accounts\",\n" +
                "    executor: (parameter, connection) -> success({\n" +
                "          contentType: \"application/json\",\n" +
                "          status: 200,\n" +
                "          headers: {},\n" +
                "          cookies: {},\n" +
                "          body: {\n" +
                "            items: [\n" +
                "              {\n" +
                "                id: \"1\",\n" +
                "                name: \"One\",\n" +
                "                email: \"one@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"2\",\n" +
                "                name: \"Two\",\n" +
                "                email: \"two@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"3\",\n" +
                "                name: \"Three\",\n" +
                "                email: \"three@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"4\",\n" +
                "                name: \"Four\",\n" +
                "                email: \"four@acme.com\"\n" +
                "              },\n" +
                "            ]\n" +
                "          }\n" +
                "    })\n" +
                "}\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                            getAccounts: getAccounts\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: accountsValueProvider\n" +
                "                    }\n" +
                "                }\n"
        );

    }

    /**
     * Rejects a value provider whose operation input is declared as Null. The expected message
     * names Object as the required kind and Null as the kind found. So a Null input is not treated
     * as "no input" and let through; it fails like any other non-object type.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyNullType() {

        // This script has blank lines after the version header, between the import groups and
        // around the comment line. Those lines set the line prefix shown in the expected excerpt.
        // Adding or removing a script line above the connector's valueProviders entry changes that
        // prefix, and the excerpt string in the assertion must then be updated to match.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                                                                 "\n" +
                                                                 "import TestConnector from Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Model\n" +
                                                                 "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                                                                 "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                                 "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                                                                 "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Types\n" +
                                                                 "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                                                                 "\n" +
                                                                 "import * from test001::Module\n" +
                                                                 "\n" +
                                                                 "// Just a custom operation at the connector level\n" +
                                                                 "\n" +
                                                                 "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                                                                 "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                                                                 "\n" +
                                                                 "@OperationElement()\n" +
                                                                 "var getAccounts : Operation<Null, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                                                                 "    name: \"getAccounts\",\n" +
                                                                 "    displayName: \"Get Accounts\",\n" +
                                                                 "    executor: (parameter, connection) -> success({\n" +
                                                                 "          contentType: \"application/json\",\n" +
                                                                 "          status: 200,\n" +
                                                                 "          headers: {},\n" +
                                                                 "          cookies: {},\n" +
                                                                 "          body: {\n" +
                                                                 "            items: [\n" +
                                                                 "              {\n" +
                                                                 "                id: \"1\",\n" +
                                                                 "                name: \"One\",\n" +
                                                                 "                email: \"one@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"2\",\n" +
                                                                 "                name: \"Two\",\n" +
                                                                 "                email: \"two@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"3\",\n" +
                                                                 "                name: \"Three\",\n" +
                                                                 "                email: \"three@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"4\",\n" +
                                                                 "                name: \"Four\",\n" +
                                                                 "                email: \"four@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "            ]\n" +
                                                                 "          }\n" +
                                                                 "    })\n" +
                                                                 "}\n" +
                                                                 "@FlowConnectorElement()\n" +
                                                                 "var connector = {\n" +
                                                                 "                    name: \"DataWeaveExtension\",\n" +
                                                                 "                    displayName: \"Data Weave Extension\",\n" +
                                                                 "                    operations: {\n" +
                                                                 "                            getAccounts: getAccounts\n" +
                                                                 "                    },\n" +
                                                                 "                    valueProviders: {\n" +
                                                                 "                       accountsValueProvider: accountsValueProvider\n" +
                                                                 "                    }\n" +
                                                                 "}\n"
        );

        // Only the first collected error is checked, and any others are left unasserted. The error
        // is attached to the element named connector, not to getAccounts or accountsValueProvider.
        // Its excerpt shows the valueProviders entry, with carets under the referenced name
        // accountsValueProvider. So the fault is reported where the connector lists the value
        // provider, not where the value provider or the operation is declared.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: Null",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Accepts a value provider declared directly with the ValueProvider type. Its first type
     * argument is the alias ParametersValueProvider, which stands for the empty object {}. An
     * alias of an object with no fields is enough to pass. The connector lists no operations at
     * all, so the check does not need any operation to be registered.
     */
    @Test
    void acceptsConnectorWithValidValueProviderPropertyEmptyRefType() {

        // valueProviderWithInputRef is a lambda typed ValueProvider<ParametersValueProvider, {},
        // String, {}, HttpConnection>. It ignores both p and c and returns success with one entry:
        // value "value1" labelled "Value 1". Across the three alias tests only the body of
        // ParametersValueProvider changes. The other type arguments stay {}, String, {} and
        // HttpConnection in each.
        assertCompileSuccessful("%dw 2.7\n" +
                "\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "\n" +
                "import * from test001::Module\n" +
                "\n" +
                "type ParametersValueProvider = {}\n" +
                "\n" +
                "var valueProviderWithInputRef : ValueProvider<ParametersValueProvider, {}, String, {}, HttpConnection> = \n" +
                "    (p : ParametersValueProvider, c : HttpConnection) -> success([\n" +
                "        {\n" +
                "            value : \"value1\", \n" +
                "            displayValue: {\n" +
                "                label: \"Value 1\"\n" +
                "            }\n" +
                "        }\n" +
                "    ])\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: valueProviderWithInputRef\n" +
                "                    }\n" +
                "}\n"
        );

    }

    /**
     * Rejects an input alias defined as the intersection {id: String} & {items: Number}. Each side
     * of the & is an object on its own. Even so, the expected message still asks for Object and
     * reports the combined type as the one found. The rule therefore does not accept this & form
     * the way it accepts a plain object alias such as { id : String }.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyUnionRefType() {

        // This script is much shorter than the defineValueProvider scripts, so its excerpt carries
        // a smaller line prefix. The alias is written across two lines, the name and = on one and
        // the intersection on the next, and both count toward that prefix. Any edit above the
        // valueProviders entry shifts it.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                "\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "\n" +
                "import * from test001::Module\n" +
                "\n" +
                "type ParametersValueProvider = \n" +
                "{id: String} & { items : Number}\n" +
                "\n" +
                "var valueProviderWithInputRef : ValueProvider<ParametersValueProvider, {}, String, {}, HttpConnection> = \n" +
                "    (p : ParametersValueProvider, c : HttpConnection) -> success([\n" +
                "        {\n" +
                "            value : \"value1\", \n" +
                "            displayValue: {\n" +
                "                label: \"Value 1\"\n" +
                "            }\n" +
                "        }\n" +
                "    ])\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: valueProviderWithInputRef\n" +
                "                    }\n" +
                "}\n"
        );

        // The Actual part prints the alias body with normalised spacing, { id: String } & { items:
        // Number }, rather than the alias name ParametersValueProvider. So the message shows the
        // type the alias stands for, laid out by the printer rather than copied from the script.
        // The carets here sit under valueProviderWithInputRef, the name used in the connector's
        // valueProviders entry.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: { id: String } & { items: Number }",
                "connector",
                "\n" +
                "34|                        accountsValueProvider: valueProviderWithInputRef\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Accepts the alias pattern with a single-field object { id : String }. Set beside the
     * intersection case, this shows that a plain object alias with fields passes, while joining
     * two such objects with & fails.
     */
    @Test
    void acceptsConnectorWithValidValueProviderPropertyRefType() {

        // Apart from the alias body, this script matches the empty-object alias case, and the
        // connector's operations stay empty. The passing result therefore depends only on
        // ParametersValueProvider being a plain object type.
        assertCompileSuccessful("%dw 2.7\n" +
                "\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "\n" +
                "import * from test001::Module\n" +
                "\n" +
                "type ParametersValueProvider = { id : String }\n" +
                "\n" +
                "var valueProviderWithInputRef : ValueProvider<ParametersValueProvider, {}, String, {}, HttpConnection> = \n" +
                "    (p : ParametersValueProvider, c : HttpConnection) -> success([\n" +
                "        {\n" +
                "            value : \"value1\", \n" +
                "            displayValue: {\n" +
                "                label: \"Value 1\"\n" +
                "            }\n" +
                "        }\n" +
                "    ])\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: valueProviderWithInputRef\n" +
                "                    }\n" +
                "}\n"
        );

    }

    /**
     * Rejects an operation input declared as Int32. The expected message reports Number, not
     * Int32, so the error shows the type that Int32 resolves to rather than the name written in
     * the script. This is why the Int32 case and the Number case expect exactly the same message
     * text.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyReferenceType() {

        // The script matches the Null case line for line except for the first type argument of
        // getAccounts. That alignment is what lets this test expect the same element name, line
        // prefix and caret excerpt. Changing the layout of one rejection script without the others
        // would make the excerpts drift apart.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                                                                 "\n" +
                                                                 "import TestConnector from Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Model\n" +
                                                                 "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                                                                 "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                                 "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                                                                 "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Metadata\n" +
                                                                 "import * from com::mulesoft::connectivity::Types\n" +
                                                                 "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                                                                 "\n" +
                                                                 "import * from test001::Module\n" +
                                                                 "\n" +
                                                                 "// Just a custom operation at the connector level\n" +
                                                                 "\n" +
                                                                 "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                                                                 "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                                                                 "\n" +
                                                                 "@OperationElement()\n" +
                                                                 "var getAccounts : Operation< Int32, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                                                                 "    name: \"getAccounts\",\n" +
                                                                 "    displayName: \"Get Accounts\",\n" +
                                                                 "    executor: (parameter, connection) -> success({\n" +
                                                                 "          contentType: \"application/json\",\n" +
                                                                 "          status: 200,\n" +
                                                                 "          headers: {},\n" +
                                                                 "          cookies: {},\n" +
                                                                 "          body: {\n" +
                                                                 "            items: [\n" +
                                                                 "              {\n" +
                                                                 "                id: \"1\",\n" +
                                                                 "                name: \"One\",\n" +
                                                                 "                email: \"one@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"2\",\n" +
                                                                 "                name: \"Two\",\n" +
                                                                 "                email: \"two@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"3\",\n" +
                                                                 "                name: \"Three\",\n" +
                                                                 "                email: \"three@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "              {\n" +
                                                                 "                id: \"4\",\n" +
                                                                 "                name: \"Four\",\n" +
                                                                 "                email: \"four@acme.com\"\n" +
                                                                 "              },\n" +
                                                                 "            ]\n" +
                                                                 "          }\n" +
                                                                 "    })\n" +
                                                                 "}\n" +
                                                                 "@FlowConnectorElement()\n" +
                                                                 "var connector = {\n" +
                                                                 "                    name: \"DataWeaveExtension\",\n" +
                                                                 "                    displayName: \"Data Weave Extension\",\n" +
                                                                 "                    operations: {\n" +
                                                                 "                            getAccounts: getAccounts\n" +
                                                                 "                    },\n" +
                                                                 "                    valueProviders: {\n" +
                                                                 "                       accountsValueProvider: accountsValueProvider\n" +
                                                                 "                    }\n" +
                                                                 "}\n"
        );

        // Actual: Number is expected even though the script says Int32. The message, the connector
        // element and the excerpt here are identical to those in the Number test.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: Number",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Rejects a String input for the operation behind the value provider. A scalar type does not
     * meet the Object requirement, whatever values the operation's executor returns.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyStringType() {

        // As in the other defineValueProvider rejections, only the operation's first type argument
        // changes, here to String. The connector still lists both getAccounts and
        // accountsValueProvider, and every other part the assertion inspects stays as in the Null
        // case.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                                                                         "\n" +
                                                                         "import TestConnector from Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Model\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                                                                         "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                                         "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                                                                         "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Types\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                                                                         "\n" +
                                                                         "import * from test001::Module\n" +
                                                                         "\n" +
                                                                         "// Just a custom operation at the connector level\n" +
                                                                         "\n" +
                                                                         "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                                                                         "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                                                                         "\n" +
                                                                         "@OperationElement()\n" +
                                                                         "var getAccounts : Operation< String, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                                                                         "    name: \"getAccounts\",\n" +
                                                                         "    displayName: \"Get Accounts\",\n" +
                                                                         "    executor: (parameter, connection) -> success({\n" +
                                                                         "          contentType: \"application/json\",\n" +
                                                                         "          status: 200,\n" +
                                                                         "          headers: {},\n" +
                                                                         "          cookies: {},\n" +
                                                                         "          body: {\n" +
                                                                         "            items: [\n" +
                                                                         "              {\n" +
                                                                         "                id: \"1\",\n" +
                                                                         "                name: \"One\",\n" +
                                                                         "                email: \"one@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"2\",\n" +
                                                                         "                name: \"Two\",\n" +
                                                                         "                email: \"two@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"3\",\n" +
                                                                         "                name: \"Three\",\n" +
                                                                         "                email: \"three@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"4\",\n" +
                                                                         "                name: \"Four\",\n" +
                                                                         "                email: \"four@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "            ]\n" +
                                                                         "          }\n" +
                                                                         "    })\n" +
                                                                         "}\n" +
                                                                         "@FlowConnectorElement()\n" +
                                                                         "var connector = {\n" +
                                                                         "                    name: \"DataWeaveExtension\",\n" +
                                                                         "                    displayName: \"Data Weave Extension\",\n" +
                                                                         "                    operations: {\n" +
                                                                         "                            getAccounts: getAccounts\n" +
                                                                         "                    },\n" +
                                                                         "                    valueProviders: {\n" +
                                                                         "                       accountsValueProvider: accountsValueProvider\n" +
                                                                         "                    }\n" +
                                                                         "}\n"
        );

        // The expected text ends with Actual: String. That is the type written in the operation,
        // with no alias in between to resolve. The connector element and the caret excerpt are
        // unchanged from the other defineValueProvider rejections.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: String",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Rejects a Number input. Together with the Int32 case, this fixes the message for numeric
     * operation inputs at Actual: Number. A change to how numeric types are printed would have to
     * update both tests.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyNumberType() {

        // Same script layout as the String and Boolean cases, with Number as the first type
        // argument of getAccounts. The value provider still wraps that operation's executor, so
        // Number becomes the value provider input that the rule checks.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                                                                         "\n" +
                                                                         "import TestConnector from Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Model\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                                                                         "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                                         "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                                                                         "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Types\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                                                                         "\n" +
                                                                         "import * from test001::Module\n" +
                                                                         "\n" +
                                                                         "// Just a custom operation at the connector level\n" +
                                                                         "\n" +
                                                                         "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                                                                         "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                                                                         "\n" +
                                                                         "@OperationElement()\n" +
                                                                         "var getAccounts : Operation< Number, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                                                                         "    name: \"getAccounts\",\n" +
                                                                         "    displayName: \"Get Accounts\",\n" +
                                                                         "    executor: (parameter, connection) -> success({\n" +
                                                                         "          contentType: \"application/json\",\n" +
                                                                         "          status: 200,\n" +
                                                                         "          headers: {},\n" +
                                                                         "          cookies: {},\n" +
                                                                         "          body: {\n" +
                                                                         "            items: [\n" +
                                                                         "              {\n" +
                                                                         "                id: \"1\",\n" +
                                                                         "                name: \"One\",\n" +
                                                                         "                email: \"one@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"2\",\n" +
                                                                         "                name: \"Two\",\n" +
                                                                         "                email: \"two@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"3\",\n" +
                                                                         "                name: \"Three\",\n" +
                                                                         "                email: \"three@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"4\",\n" +
                                                                         "                name: \"Four\",\n" +
                                                                         "                email: \"four@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "            ]\n" +
                                                                         "          }\n" +
                                                                         "    })\n" +
                                                                         "}\n" +
                                                                         "@FlowConnectorElement()\n" +
                                                                         "var connector = {\n" +
                                                                         "                    name: \"DataWeaveExtension\",\n" +
                                                                         "                    displayName: \"Data Weave Extension\",\n" +
                                                                         "                    operations: {\n" +
                                                                         "                            getAccounts: getAccounts\n" +
                                                                         "                    },\n" +
                                                                         "                    valueProviders: {\n" +
                                                                         "                       accountsValueProvider: accountsValueProvider\n" +
                                                                         "                    }\n" +
                                                                         "}\n"
        );

        // The message, the element name and the excerpt are identical to the Int32 case. A change
        // in how either of these types is reported would break both tests together.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: Number",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Rejects a Boolean input type. This is the third scalar kind covered, alongside String and
     * Number, and each of them fails against Object.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyBooleanType() {

        // getAccounts takes Boolean as its first type argument here. Because accountsValueProvider
        // is built from getAccounts.executor, that Boolean is what the rule sees as the value
        // provider's input type.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                                                                         "\n" +
                                                                         "import TestConnector from Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Model\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                                                                         "import * from com::mulesoft::connectivity::transport::Http\n" +
                                                                         "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                                                                         "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Metadata\n" +
                                                                         "import * from com::mulesoft::connectivity::Types\n" +
                                                                         "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                                                                         "\n" +
                                                                         "import * from test001::Module\n" +
                                                                         "\n" +
                                                                         "// Just a custom operation at the connector level\n" +
                                                                         "\n" +
                                                                         "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                                                                         "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                                                                         "\n" +
                                                                         "@OperationElement()\n" +
                                                                         "var getAccounts : Operation< Boolean, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                                                                         "    name: \"getAccounts\",\n" +
                                                                         "    displayName: \"Get Accounts\",\n" +
                                                                         "    executor: (parameter, connection) -> success({\n" +
                                                                         "          contentType: \"application/json\",\n" +
                                                                         "          status: 200,\n" +
                                                                         "          headers: {},\n" +
                                                                         "          cookies: {},\n" +
                                                                         "          body: {\n" +
                                                                         "            items: [\n" +
                                                                         "              {\n" +
                                                                         "                id: \"1\",\n" +
                                                                         "                name: \"One\",\n" +
                                                                         "                email: \"one@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"2\",\n" +
                                                                         "                name: \"Two\",\n" +
                                                                         "                email: \"two@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"3\",\n" +
                                                                         "                name: \"Three\",\n" +
                                                                         "                email: \"three@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "              {\n" +
                                                                         "                id: \"4\",\n" +
                                                                         "                name: \"Four\",\n" +
                                                                         "                email: \"four@acme.com\"\n" +
                                                                         "              },\n" +
                                                                         "            ]\n" +
                                                                         "          }\n" +
                                                                         "    })\n" +
                                                                         "}\n" +
                                                                         "@FlowConnectorElement()\n" +
                                                                         "var connector = {\n" +
                                                                         "                    name: \"DataWeaveExtension\",\n" +
                                                                         "                    displayName: \"Data Weave Extension\",\n" +
                                                                         "                    operations: {\n" +
                                                                         "                            getAccounts: getAccounts\n" +
                                                                         "                    },\n" +
                                                                         "                    valueProviders: {\n" +
                                                                         "                       accountsValueProvider: accountsValueProvider\n" +
                                                                         "                    }\n" +
                                                                         "}\n"
        );

        // The reported type is Boolean, printed as written. Every rejection in this class names
        // Object as the only accepted kind, so the Expected part of the text never varies.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: Boolean",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }

    /**
     * Rejects an operation input of Array<Number>. Arrays do not pass even though they are
     * structured values; only object types do. Here the connector's operations map holds a
     * DataWeave line comment in place of the getAccounts entry, so the operation is not listed on
     * the connector. The same error is still expected, which shows the check follows the executor
     * handed to defineValueProvider, not the operations the connector lists.
     */
    @Test
    void rejectsConnectorWithInValidValueProviderPropertyArrayType() {

        // The commented-out entry inside operations keeps this script the same length as the other
        // defineValueProvider scripts. The expected excerpt therefore shows the valueProviders
        // entry with the same line prefix. getAccounts is still declared with @OperationElement
        // and is still the source of the executor passed to defineValueProvider.
        final CollectedMessages collectedMessages = assertCompileFailure("%dw 2.7\n" +
                "\n" +
                "import TestConnector from Metadata\n" +
                "import * from com::mulesoft::connectivity::Model\n" +
                "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                "import * from com::mulesoft::connectivity::transport::Http\n" +
                "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                "import * from com::mulesoft::connectivity::Metadata\n" +
                "import * from com::mulesoft::connectivity::Types\n" +
                "import * from com::mulesoft::connectivity::decorator::Operation\n" +
                "\n" +
                "import * from test001::Module\n" +
                "\n" +
                "// Just a custom operation at the connector level\n" +
                "\n" +
                "var accountsValueProvider =defineValueProvider(getAccounts.executor,\n" +
                "\t(response: HttpResponse<{items: Array<Account>}>) -> response.body.items map ((item, index) -> {value: item.id, displayValue: { label:item.name }}))\n" +
                "\n" +
                "@OperationElement()\n" +
                "var getAccounts : Operation< Array<Number>, HttpResponse<{items: Array<{id: String, name: String, email: String}>}>, ResultFailure<HttpResponse, Error>, HttpConnection> = {\n" +
                "    name: \"getAccounts\",\n" +
                "    displayName: \"Get Accounts\",\n" +
                "    executor: (parameter, connection) -> success({\n" +
                "          contentType: \"application/json\",\n" +
                "          status: 200,\n" +
                "          headers: {},\n" +
                "          cookies: {},\n" +
                "          body: {\n" +
                "            items: [\n" +
                "              {\n" +
                "                id: \"1\",\n" +
                "                name: \"One\",\n" +
                "                email: \"one@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"2\",\n" +
                "                name: \"Two\",\n" +
                "                email: \"two@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"3\",\n" +
                "                name: \"Three\",\n" +
                "                email: \"three@acme.com\"\n" +
                "              },\n" +
                "              {\n" +
                "                id: \"4\",\n" +
                "                name: \"Four\",\n" +
                "                email: \"four@acme.com\"\n" +
                "              },\n" +
                "            ]\n" +
                "          }\n" +
                "    })\n" +
                "}\n" +
                "@FlowConnectorElement()\n" +
                "var connector = {\n" +
                "                    name: \"DataWeaveExtension\",\n" +
                "                    displayName: \"Data Weave Extension\",\n" +
                "                    operations: {\n" +
                "                            // getAccounts: getAccounts\n" +
                "                    },\n" +
                "                    valueProviders: {\n" +
                "                       accountsValueProvider: accountsValueProvider\n" +
                "                    }\n" +
                "}\n"
        );

        // Actual: Array<Number> keeps the element type in the printed message. The reported type
        // is the full array type, not just the word Array, so changing the array's element type in
        // the script also changes the expected message.
        assertValidationMessage(
                collectedMessages.getErrors().get(0),
                "Invalid type for value provider input type. Expected: Object; Actual: Array<Number>",
                "connector",
                "\n" +
                "63|                        accountsValueProvider: accountsValueProvider\n" +
                "                                                  ^^^^^^^^^^^^^^^^^^^^^"
        );

    }
}
