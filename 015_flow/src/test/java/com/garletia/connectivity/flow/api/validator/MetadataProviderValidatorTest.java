/*
 * Tests the validator with rule configuration and DataWeave connector scripts built as Java
 * strings. The cases focus on the input type that a metadata provider executor declares. Each test
 * passes one script to a helper inherited from AbstractValidatorTest: assertCompileSuccessful
 * where the script is expected to pass, or assertCompileFailure where the returned
 * CollectedMessages must hold errors. Failure tests then check the error count and use
 * assertValidationMessage to compare the first error's text, the element it is reported on
 * ("connector") and a source excerpt. The scripts are nearly identical, so each case differs only
 * in the executor's first type argument, in whether the provider is registered on the connector,
 * or in the metadataProviders value.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.MetadataProviderRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ProviderReferenceRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;
import com.garletia.connectivity.validation.rules.ValueProviderRule;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The PER_CLASS lifecycle makes JUnit 5 create one instance of this class and share it across
 * every test method, instead of creating a fresh instance per method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class MetadataProviderValidatorTest extends AbstractValidatorTest {

    /**
     * The parent test class calls this to get the rules that validate each script. Rules left out
     * of this array are not applied, so a script that breaks only an absent rule would still
     * compile here.
     */
    @Override
    protected ValidationConfiguration getValidationConfiguration() {
        // Fourteen rule classes are registered. The flow-specific rules are listed first, then the
        // general ones from the validation package. The failure tests expect exactly one error for
        // each script, so adding a rule that also flags these scripts would change their expected
        // counts.
        return ValidationConfiguration.withRuleClasses(
                        new Class[]{
                                FlowValueProvidersRule.class,
                                FlowMetadataProvidersRule.class,
                                FlowOperationsRule.class,
                                ValueProviderRule.class,
                                MetadataProviderRule.class,
                                OperationRule.class,
                                ExecutorRule.class,
                                MessageRule.class,
                                ReferenceRule.class,
                                ObjectRule.class,
                                UnionRule.class,
                                NoDynamicNamesRule.class,
                                ArrayRule.class,
                                ProviderReferenceRule.class
                        }
                );
    }

    /**
     * Baseline case: the input type is an inline record with a String field, and the provider is
     * registered under metadataProviders, so the script is expected to pass every rule.
     */
    @Test
    void acceptsConnectorWithValidMetaDataPropertyType() {
        // The executor branches on params.objectType and returns one of three
        // TypeValueDefinitions, or a failure for any other value. Those definitions exercise the
        // Builder helpers: a plain object with a required and an optional field, an extended
        // object built on a declared type, and an extended object whose array field holds extended
        // objects. The trailing comma after the metadataProviders block is part of the accepted
        // input.
        assertCompileSuccessful(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<{objectType: String}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
    }

    /**
     * Same script as the baseline, except that the input type is the named alias
     * ParameterInputTypeRef for a one-field record. The test expects an input type given by
     * reference to be accepted just as an inline object is.
     */
    @Test
    void acceptsConnectorWithValidMetaDataPropertyRefType() {
        // The executor body still reads params.objectType even though the alias declares only id.
        // The script is expected to compile anyway, so the rules under test do not check field
        // access against the input type.
        assertCompileSuccessful(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "type ParameterInputTypeRef = {  id : String }\n" +
            "var metadataProvider: MetadataProviderExecutor<ParameterInputTypeRef, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
    }

    /**
     * Replaces the input type with Number. The rule is expected to reject any executor input type
     * that is not an object.
     */
    @Test
    void rejectsConnectorWithInValidMetaDataPropertyType() {
        // assertCompileFailure returns the collected messages so that the test can check their
        // number and content.
        CollectedMessages collectedMessages = assertCompileFailure(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<Number, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
        // Exactly one error is required. A second error from any of the fourteen rules would fail
        // this assertion even if the expected message were present.
        MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(collectedMessages.getErrors().get(0),
                "Invalid type for metadata provider input type. Expected: Object; Actual: Number",
                "connector",
                "\n47|       metadataProvider: metadataProvider\n                            ^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * The alias now names an intersection of two records. The test expects it to be rejected even
     * though both parts are objects, so the check does not accept an intersection as an object
     * here.
     */
    @Test
    void rejectsConnectorWithInValidMetaDataPropertyRefType() {
        // This script adds one type line before the executor compared with the Number case, which
        // shifts the reported line by one.
        CollectedMessages collectedMessages = assertCompileFailure(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "type ParameterInputTypeRef = {  id : String } & { item : String}\n" +
            "var metadataProvider: MetadataProviderExecutor<ParameterInputTypeRef, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
        // One error is expected here as well, so the intersection must not trigger other rules
        // such as the object or union rules.
        MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(collectedMessages.getErrors().get(0),
                "Invalid type for metadata provider input type. Expected: Object; Actual: { id: String } & { item: String }",
                "connector",
                "\n48|       metadataProvider: metadataProvider\n                            ^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * Null is also rejected as an input type, with the same message pattern and location as the
     * Number case, because the script has the same line layout.
     */
    @Test
    void rejectsConnectorWithInValidMetaDataPropertyNullType() {
        CollectedMessages collectedMessages = assertCompileFailure(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<Null, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
        // The single-error check makes sure Null produces only the input-type error.
        MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
        // "Actual: Null" shows that the message takes the type name as declared.
        assertValidationMessage(collectedMessages.getErrors().get(0),
                "Invalid type for metadata provider input type. Expected: Object; Actual: Null",
                "connector",
                "\n47|       metadataProvider: metadataProvider\n                            ^^^^^^^^^^^^^^^^"
        );
    }

    /**
     * An empty record type {} is expected to count as an object. A check that required at least
     * one field would break this case.
     */
    @Test
    void acceptsConnectorWithValidMetaDataPropertyEmptyObjectType() {
        // Only the first type argument differs from the baseline. The body still reads
        // params.objectType, and that read is not expected to be flagged.
        assertCompileSuccessful(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<{}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: {\n" +
            "      metadataProvider: metadataProvider\n" +
            "    },\n" +
            "}\n"
        );
    }

    /**
     * This uses the same Null input type that fails in the previous rejection test, but the
     * connector has no metadataProviders entry. The test expects success, so the input-type check
     * applies only to executors registered on the connector, not to every executor declared in the
     * script.
     */
    @Test
    void acceptsConnectorWithNoMetaDataProperty() {
        // The connector object lists only name and displayName, which shows that metadataProviders
        // is optional.
        assertCompileSuccessful(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "var metadataProvider: MetadataProviderExecutor<Null, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "}\n"
        );
    }

    /**
     * The metadataProviders property is set to the type String instead of an object of providers.
     * The script declares accountType after the executor that uses it, and that order is expected
     * to raise no error of its own.
     */
    @Test
    void rejectsConnectorWithNonObjectMetaDataProperty() {
        // The executor here uses {} and is never registered, so the only expected error is about
        // the property's value.
        CollectedMessages collectedMessages = assertCompileFailure(
            "%dw 2.7\n" +
            "import * from com::mulesoft::connectivity::Model\n" +
            "import * from com::mulesoft::connectivity::Metadata\n" +
            "import * from com::mulesoft::connectivity::flow::Metadata\n" +
            "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
            "import * from com::mulesoft::connectivity::transport::Http\n" +
            "import * from com::mulesoft::connectivity::metadata::Builder\n" +
            "type AccountDynamic = {\n" +
            "  accountId : Object\n" +
            "}\n" +
            "type OrderDynamic = {\n" +
            "  orderId : String,\n" +
            "  products : Array<Product>\n" +
            "}\n" +
            "type Product = {\n" +
            "  productId : String\n" +
            "}\n" +

                "var extendNestedFields : TypeValueDefinition =\n" +
                "    createExtendedObjectTypeValueDefinition(\"Order\", OrderDynamic)\n" +
                "      withField createField(\"products\",\n" +
                "          createArrayTypeValueDefinition(\n" +
                "                      createExtendedObjectTypeValueDefinition(\"Product\", Product) withField  createField(\"description\", createStringTypeValueDefinition()))\n" +
                "      )\n" +

            "var orderType : TypeValueDefinition =\n" +
            "    createObjectTypeValueDefinition(\"Order\")\n" +
            "      withField\n" +
            "        createField(\"orderId\",createStringTypeValueDefinition(), true)\n" +
            "      withField\n" +
            "        createField(\"description\",createStringTypeValueDefinition(), false)\n" +
            "var metadataProvider: MetadataProviderExecutor<{}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
            "    if (params.objectType == \"Order\")\n" +
            "      success(orderType)\n" +
            "    else if (params.objectType == \"Account\")\n" +
            "      success(accountType)\n" +
            "    else if (params.objectType == \"OrderExtended\")\n" +
            "      success(extendNestedFields)\n" +
            "    else\n" +
            "      failure({errorMessage: \"error\"})\n" +
            "var accountType : TypeValueDefinition =\n" +
            "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
            "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
            "@FlowConnectorElement()\n" +
            "var connector = {\n" +
            "    name: \"DataWeaveExtension\",\n" +
            "    displayName: \"Data Weave Extension\",\n" +
            "    metadataProviders: String\n" +
            "}\n"
        );
        // Exactly one error means that the unregistered executor and the forward reference to
        // accountType add nothing.
        MatcherAssert.assertThat(collectedMessages.getErrors(), Matchers.hasSize(1));
        assertValidationMessage(collectedMessages.getErrors().get(0),
                "Invalid type for property 'metadataProviders'. Expected: Object; Actual: Type<String>",
                "connector",
                "\n46|     metadataProviders: String\n        ^^^^^^^^^^^^^^^^^^^^^^^^^"
        );
    }

    @Test
    void rejectsConnectorWithInvalidDynamicMetadataReferenceValueTest() {
        // This script also imports the Annotations module, which is needed for the
        // @MetadataProvider annotation on the field. The provider always returns accountType, so
        // its body plays no part in the expected error.
        CollectedMessages collectedMessages = assertCompileFailure(

                        "%dw 2.7\n" +
                        "import * from com::mulesoft::connectivity::Model\n" +
                        "import * from com::mulesoft::connectivity::Metadata\n" +
                        "import * from com::mulesoft::connectivity::flow::Metadata\n" +
                        "import * from com::mulesoft::connectivity::decorator::Annotations\n" +
                        "import * from com::mulesoft::connectivity::decorator::ValueProvider\n" +
                        "import * from com::mulesoft::connectivity::transport::Http\n" +
                        "import * from com::mulesoft::connectivity::metadata::Builder\n" +
                        "type AccountDynamic = {\n" +
                        "  accountId : Object\n" +
                        "}\n" +
                        "var accountType : TypeValueDefinition =\n" +
                        "    createExtendedObjectTypeValueDefinition(\"Account\", AccountDynamic)\n" +
                        "        withField createField(\"description\", createStringTypeValueDefinition())\n" +
                        "var metadataProviderWithArray: MetadataProviderExecutor<{objectType: Array<String>}, {errorMessage: String}, HttpConnection> = (params, conn) ->\n" +
                        "    success(accountType)\n" +
                        "type InputType = {\n" +
                        "  objectType: Array<String>,\n" +
                        "  field: @MetadataProvider(value = { name: \"metadataProviderWithArray\", arguments: {\"objectType\": \"/objectType\"} }) Object\n" +
                        "}\n" +
                        "var createRecordOperation: Operation<InputType, {}, ResultFailure<{}, Error>, HttpConnection> = { \n" +
                        "name: \"createRecordOperation\", displayName: \"Create Record\",executor: (parameter, connection) -> success({ }) \n" +
                        "} \n" +
                        "@FlowConnectorElement()\n" +
                        "var connector = {\n" +
                        "    name: \"DataWeaveExtension\",\n" +
                        "    displayName: \"Data Weave Extension\",\n" +
                        "operations: {\n" +
                        "              createRecordOperation: createRecordOperation\n" +
                        "           },\n" +
                        "    metadataProviders: {\n" +
                        "      metadataProviderWithArray: metadataProviderWithArray\n" +
                        "    }\n" +
                        "}\n"
        );

        assertValidationMessage(collectedMessages.getErrors().get(0),
                "Array type arguments are not allowed for dynamic metadata providers",
                "connector",
                "\n81| type Executor<InputType <: Object, ResultType, ResultErrorType <: ResultFailure, ConnectionType <: Connection> = (InputType, ConnectionType) -> Result<ResultType, ResultErrorType>\n                                                                                                                      ^^^^^^^^^");

    }
}
