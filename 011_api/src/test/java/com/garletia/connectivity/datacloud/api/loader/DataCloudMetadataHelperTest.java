/*
 * Exercises DataCloudMetadataHelper in two ways. Most tests load a connector model from a
 * DataWeave module through LanguageModelLoader, or build one from Mockito mocks, then check the
 * Attribute list that getExtractAttributes returns: names, labels, list order, options, hidden and
 * masked flags, placeholders, tooltips, and the contentExtractFilter entry that appears only when
 * the connector has the UNSTRUCTURED feature. The remaining tests infer a type from an inline
 * DataWeave script, pick one field, and read a single annotation value from it with
 * getFieldPlaceholder, getFieldPattern or getFieldAccessCheck. Each test builds its own engine,
 * loader and mocks, so no state passes between tests and their order does not matter.
 */
package com.garletia.connectivity.datacloud.api.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectorFrameworkFeature;
import com.salesforce.dataconnectors.api.model.connection.ConnectorOption;
import com.salesforce.dataconnectors.api.model.connection.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * Holds no fields. Every test sets up its inputs from scratch, so a single test can be run or
 * changed without affecting the others.
 */
class DataCloudMetadataHelperTest {

    @Test
    void basicAttributeTest() {
        // The engine is built from a module component factory so that the loader can resolve the
        // connector modules named by fully qualified DataWeave names below.
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        // The loader is typed on the model and its builder. The factory supplies the loading
        // rules, and the FQN names the DataWeave element type that each connector value is read
        // as.
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
            dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        // loadConnector takes the DataWeave FQN of a connector variable. This twilio module is
        // expected to declare exactly one extract field.
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::Connector::connector");
        // Builds one Attribute per extract property found on the connector's objects, in a stable
        // order that the index-based asserts below depend on.
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Test basic attributes
        assertEquals(1, attributes.size());
        // Index 0 is safe only because the size check above has already proven that the list holds
        // exactly one element.
        assertEquals("accountId", attributes.get(0).getName());
        assertEquals("Account ID", attributes.get(0).getLabel());
    }

    @Test
    void multiAttributeTest() {
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
            dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        // The Variants module contributes two fields, and the asserts fix their order as accountId
        // first, then messageId.
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::Variants::Connector::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Test basic attributes
        assertEquals(2, attributes.size());
        // If getExtractAttributes stopped preserving declaration order, these index checks would
        // fail even with the right set of names.
        assertEquals("accountId", attributes.get(0).getName());
        assertEquals("Account ID", attributes.get(0).getLabel());
        assertEquals("messageId", attributes.get(1).getName());
        assertEquals("Message ID", attributes.get(1).getLabel());
    }

    @Test
    void noExtractAttributesTest() {
        // An unstubbed mock answers with Mockito defaults: empty collections for getObjects and
        // getFeatures. The helper must therefore return an empty list rather than null or an
        // exception.
        DataCloudConnectorModel connectorModel = Mockito.mock(DataCloudConnectorModel.class);

        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        assertTrue(attributes.isEmpty());
    }

    @Test
    void extractAttributesNotDefinedTest() {
        // These mocks build the chain connector to object to resolvedBy operation to input type to
        // data type, which mirrors the path the helper follows to reach a connector's properties.
        DataCloudConnectorModel connectorModel = Mockito.mock(DataCloudConnectorModel.class);
        DataCloudObjectModel dataCloudObjectModel = Mockito.mock(DataCloudObjectModel.class);
        ExecutableComponentModel resolvedBy = Mockito.mock(ExecutableComponentModel.class);
        TypeModel operationInputType = Mockito.mock(TypeModel.class);
        List<KeyValuePairType> newProperties = new ArrayList<>();

        // ObjectType expects a Scala immutable List, so the empty Java list is wrapped and
        // converted. The result is an object type with zero properties.
        ObjectType objectType = new ObjectType(JavaConverters.asScalaBuffer(newProperties).toList(), false, false);
        Mockito.when(dataCloudObjectModel.getResolvedBy()).thenReturn(resolvedBy);
        Mockito.when(resolvedBy.getInputType()).thenReturn(operationInputType);
        Mockito.when(operationInputType.getDataType()).thenReturn(objectType);
        // getFeatures stays unstubbed and returns an empty list, so no synthetic
        // contentExtractFilter is added. The object contributes no properties, so the expected
        // result is empty.
        Mockito.when(connectorModel.getObjects()).thenReturn(Map.of("Test", dataCloudObjectModel));

        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        assertTrue(attributes.isEmpty());
    }

    @Test
    void extractAttributesTestWithObjectTypes() {
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
            dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        // The Connector_4 module declares its own contentExtractFilter field. The total of five is
        // that field plus objectType, siteId, objectName and orgId, all checked below.
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector_4::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        assertEquals(5, attributes.size());

        // Check that contentExtractFilter has the correct properties
        Attribute contentExtractFilterAttr = attributes.stream()
            .filter(attr -> "contentExtractFilter".equals(attr.getName()))
            .findFirst()
            .orElseThrow(() -> new AssertionError("contentExtractFilter attribute not found"));

        // Label, type "custom" and the editable flag come from the declared field, so a change to
        // that module's definition shows up here.
        assertEquals("Advanced Filter", contentExtractFilterAttr.getLabel());
        assertEquals("custom", contentExtractFilterAttr.getType());
        assertTrue(contentExtractFilterAttr.getEditable());

        // Check objectType attribute has correct options
        Attribute objectTypeAttr = attributes.stream()
            .filter(attr -> "objectType".equals(attr.getName()))
            .findFirst()
            .orElseThrow(() -> new AssertionError("objectType attribute not found"));

        // This should have 5 options: Permission, Group, Unstructured, User, Activity
        assertEquals(5, objectTypeAttr.getOptions().size());
        // The options are checked by position, so their order in the attribute must match the
        // order in which the module declares them.
        assertEquals("Permission", objectTypeAttr.getOptions().get(0).getLabel());
        assertEquals("Group", objectTypeAttr.getOptions().get(1).getLabel());
        assertEquals("Unstructured", objectTypeAttr.getOptions().get(2).getLabel());
        assertEquals("User", objectTypeAttr.getOptions().get(3).getLabel());
        assertEquals("Activity", objectTypeAttr.getOptions().get(4).getLabel());

        // Verify other attributes exist
        assertTrue(attributes.stream().anyMatch(attr -> "siteId".equals(attr.getName())));
        assertTrue(attributes.stream().anyMatch(attr -> "objectName".equals(attr.getName())));
        assertTrue(attributes.stream().anyMatch(attr -> "orgId".equals(attr.getName())));
    }

    @Test
    void getFieldPlaceholderWithPlaceholderAnnotationTest() {
        // Test with Placeholder annotation
        String script = """
            %dw 2.9
            import Placeholder from com::mulesoft::connectivity::datacloud::Metadata
            
            type MyObject = {
                baseUri: @Placeholder(value = "Enter your base URI...") String
            }
            var v: MyObject = {
                baseUri: "http://example.com"
            }
            ---
            v""";
        
        // A plain engine is enough here because only type inference is needed and no connector is
        // loaded.
        DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
        // inferTypeOf returns a Scala Option, and get() throws if no type was inferred. Because v
        // is declared as MyObject, the inferred type is a reference to MyObject that still needs
        // resolving.
        var weaveTypeOpt = dataWeaveScriptingEngine.inferTypeOf(script);
        // resolveType follows the SimpleReferenceType to the MyObject definition, which is an
        // ObjectType. The casts fail if the script's declared type stops being a named object
        // type.
        ObjectType weaveType = (ObjectType) ((SimpleReferenceType) weaveTypeOpt.get()).resolveType();
        // This KeyValuePairType comes from the tooling API and is a different class from the
        // org.mule.weave.v2.ts type imported above, hence the full name.
        org.mule.weave.v2.api.tooling.ts.KeyValuePairType field = DWTypeUtils.requireFieldByName(weaveType, "baseUri");
        
        // The helper returns the value argument of the @Placeholder annotation on the field's
        // value type, verbatim.
        assertEquals("Enter your base URI...", DataCloudMetadataHelper.getFieldPlaceholder(field));
    }

    @Test
    void getFieldPatternWithPatternAnnotationTest() {
        // Pattern is declared locally instead of being imported, with a Pattern metadata key and
        // the targets it may annotate. getFieldPattern must still find its value on the field.
        String script = """
            %dw 2.9
            @AnnotationTarget(targets = ["KeyType", "Type", "TypeExpression"])
            @Metadata(key = "Pattern")
            annotation Pattern(value: String)
            
            type MyObject = {
                apiKey: @Pattern(value = "[A-Z]{2}-[0-9]{4}") String
            }
            var v: MyObject = {
                apiKey: "AB-1234"
            }
            ---
            v""";
        
        // Same inference steps as the placeholder test: infer, resolve the reference to MyObject,
        // then select the apiKey field.
        DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
        var weaveTypeOpt = dataWeaveScriptingEngine.inferTypeOf(script);
        ObjectType weaveType = (ObjectType) ((SimpleReferenceType) weaveTypeOpt.get()).resolveType();
        org.mule.weave.v2.api.tooling.ts.KeyValuePairType field = DWTypeUtils.requireFieldByName(weaveType, "apiKey");
        
        // The regular expression comes back as the raw annotation string; the helper neither
        // compiles nor checks it against the field value.
        assertEquals("[A-Z]{2}-[0-9]{4}", DataCloudMetadataHelper.getFieldPattern(field));
    }

    @Test
    void extractAttributesWithPlaceholderAndTooltipTest() {
        // Load a test connector with Placeholder and Tooltip annotations
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        // The AdvancedVariants module is loaded again by several later tests. Each checks a
        // different aspect of the same six attributes.
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Find and verify accountSid attribute
        Attribute accountSidAttr = attributes.stream()
                .filter(attr -> "accountSid".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("accountSid attribute not found"));

        // Both values come from annotations on accountSid's type in the module and are copied onto
        // the Attribute unchanged.
        assertEquals("Enter account ID...", accountSidAttr.getPlaceholder());
        assertEquals("Your unique account identifier", accountSidAttr.getTooltip());

        // Verify apiKey has no Placeholder/Tooltip but exists
        Attribute apiKeyAttr = attributes.stream()
                .filter(attr -> "apiKey".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("apiKey attribute not found"));

        // A field without these annotations yields null, not an empty string, so callers must
        // handle null.
        assertNull(apiKeyAttr.getPlaceholder());
        assertNull(apiKeyAttr.getTooltip());
    }

    @Test
    void extractAttributesWithObjectMetadataValueTest() {
        // Test that ObjectMetadataValue custom serializable allows field names to be renamed and hiding on the UI.
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");
        // The same six attributes are checked for their ObjectMetadataValue labels and their
        // hidden flag.
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Verify 6 attributes
        assertEquals(6, attributes.size());

        // accountSid should have label from ObjectMetadataValue
        Attribute accountSidAttr = attributes.stream()
                .filter(attr -> "accountSid".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("accountSid attribute not found"));

        // The display label comes from the field's ObjectMetadataValue rather than from the field
        // name.
        assertEquals("Account ID", accountSidAttr.getLabel());

        // apiKey should be hidden and have a label
        Attribute apiKeyAttr = attributes.stream()
                .filter(attr -> "apiKey".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("apiKey attribute not found"));

        // apiKey carries both a label and a hidden flag, so one metadata value sets several
        // Attribute properties at once.
        assertEquals("API Key", apiKeyAttr.getLabel());
        assertTrue(apiKeyAttr.getHidden(), "apiKey attribute should be hidden");
    }

    @Test
    void extractAttributesWithHiddenFieldsTest() {
        // Test that hidden fields are correctly marked as hidden
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Should have at least one hidden attribute (apiKey)
        Attribute hiddenAttr = attributes.stream()
                .filter(Attribute::getHidden)
                .findFirst()
                .orElseThrow(() -> new AssertionError("No hidden attribute found"));

        assertEquals("apiKey", hiddenAttr.getName());
        assertEquals("API Key", hiddenAttr.getLabel());
    }

    @Test
    void extractAttributesWithCustomSelectorNameInFileBasedTest() {
        // Test that in file-based config, selectorName is used for value mapping while label is used for display
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Should have 6 attributes
        assertEquals(6, attributes.size());

        // Check objectType attribute exists
        Attribute objectTypeAttr = attributes.stream()
                .filter(attr -> "objectType".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("objectType attribute not found"));

        // Display label should use ObjectMetadataValue's label
        assertEquals("Object Type", objectTypeAttr.getLabel());

        // Find the UNSTRUCTURED_DATA option
        ConnectorOption unstructuredOption = objectTypeAttr.getOptions().stream()
                .filter(opt -> "UNSTRUCTURED_DATA".equals(opt.getValue()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("UNSTRUCTURED_DATA option not found"));

        assertEquals("Unstructured", unstructuredOption.getLabel());

        // In option.getAttributes(), selectorName should be used (accountId, not accountSid)
        assertTrue(unstructuredOption.getAttributes().contains("accountId"),
                "Should contain custom selectorName 'accountId' not 'accountSid'");
        // An option's attribute list holds names of attributes, so apiKey and objectName are
        // expected as they appear in the extract attributes.
        assertTrue(unstructuredOption.getAttributes().contains("apiKey"),
                "Should contain apiKey");
        // These three checks only prove membership, so the option may list other attribute names
        // too.
        assertTrue(unstructuredOption.getAttributes().contains("objectName"),
                "Should contain objectName");
    }

    @Test
    void extractAttributesWithMaskedAnnotationTest() {
        // Test that fields annotated with @Masked are correctly marked as masked
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Find password attribute (defined as String with @Masked annotation)
        Attribute maskedAttr = attributes.stream()
                .filter(attr -> "password".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("password attribute not found"));

        // The label for password comes from the module, and the Attribute name stays password.
        assertEquals("Password", maskedAttr.getLabel());

        // The masked flag is set only from the @Masked annotation on the field's String type.
        assertTrue(maskedAttr.getMasked(), "password attribute should be masked");
    }

    @Test
    void extractAttributesWithIncludeKeyNameTest() {

        // Load connector
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
                dataWeaveScriptingEngine,
                new DataCloudModelLoaderFactory().create(),
                NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");

        // Get extract attributes
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Find objectType attribute and check its options
        Attribute objectTypeAttribute = attributes.stream()
                .filter(attr -> "objectType".equals(attr.getName()))
                .findFirst()
                .orElseThrow(() -> new AssertionError("objectType attribute not found"));

        // Only the first option is inspected. Reordering the options in the module would change
        // which option the next checks run against.
        List<ConnectorOption> options = objectTypeAttribute.getOptions();

        // Check one of the options (e.g., the first one)
        ConnectorOption option = options.get(0);
        // findFirst with orElseThrow serves as the assertion; the matched name is thrown away.
        option.getAttributes().stream()
                .filter(attrName -> "orgId".equals(attrName))
                .findFirst()
                .orElseThrow(() -> new AssertionError("orgId attribute not found"));

        // The same option must list both orgId and orgIdentifier, so both names must reach
        // option.getAttributes().
        option.getAttributes().stream()
                .filter(attrName -> "orgIdentifier".equals(attrName))
                .findFirst()
                .orElseThrow(() -> new AssertionError("orgIdentifier attribute not found"));
    }

    @Test
    void extractAttributesUnstructuredOnlyConnectorIncludesContentExtractFilter() {
        /*
         * Connector with only the UNSTRUCTURED feature and no properties.
         */
        DataCloudConnectorModel connectorModel = Mockito.mock(DataCloudConnectorModel.class);
        // With no objects there are no properties, so any attribute in the result can only come
        // from the feature check.
        Mockito.when(connectorModel.getObjects()).thenReturn(Map.of());
        // UNSTRUCTURED in the feature list is what triggers the synthetic contentExtractFilter
        // entry.
        Mockito.when(connectorModel.getFeatures()).thenReturn(List.of(ConnectorFrameworkFeature.UNSTRUCTURED));

        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Only contentExtractFilter should be present.
        assertEquals(1, attributes.size());

        // Index 0 is the only element, as the size check proves.
        Attribute attr = attributes.get(0);
        assertEquals("contentExtractFilter", attr.getName());
        assertEquals("Advanced Filter", attr.getLabel());
        assertEquals("custom", attr.getType());
        // Besides name, label and type, the synthetic entry must carry the TEXT data type and be
        // editable.
        assertEquals(DataType.TEXT, attr.getDataType());
        assertTrue(attr.getEditable());
    }

    @Test
    void extractAttributesNonUnstructuredConnectorExcludesContentExtractFilter() {
        /*
         * Connector without the UNSTRUCTURED feature and no properties.
         */
        DataCloudConnectorModel connectorModel = Mockito.mock(DataCloudConnectorModel.class);
        Mockito.when(connectorModel.getObjects()).thenReturn(Map.of());
        // Neither INGRESS nor OBJECTBASED is UNSTRUCTURED, so no filter entry may appear even
        // though features are present.
        Mockito.when(connectorModel.getFeatures()).thenReturn(
            List.of(ConnectorFrameworkFeature.INGRESS, ConnectorFrameworkFeature.OBJECTBASED)
        );

        // Only the absence of contentExtractFilter is asserted; the size of the list is left
        // unchecked.
        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // contentExtractFilter must not be added.
        assertTrue(attributes.stream().noneMatch(attr -> "contentExtractFilter".equals(attr.getName())));
    }

    @Test
    void extractAttributesContentExtractFilterNotOverriddenIfAlreadyDefined() {
        /*
         * Connector Connector_4 already defines a "contentExtractFilter" property,
         * so putIfAbsent must leave the existing definition intact
         * rather than inserting the synthetic one.
         */
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
            dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        // Connector_4 both declares contentExtractFilter and is expected to trigger the synthetic
        // entry, so the two would collide if duplicates were allowed.
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::unstructured::connectorVariants::Connector_4::connector");

        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // Exactly one contentExtractFilter entry (the declared one wins, no duplication)
        long count = attributes.stream().filter(attr -> "contentExtractFilter".equals(attr.getName())).count();
        // A count of 1 rather than a presence check is what catches a second, inserted copy.
        assertEquals(1L, count, "contentExtractFilter should appear exactly once (putIfAbsent)");
    }

    @Test
    void extractAttributesObjectMetadataValueWithoutPlaceholderOrTooltipReturnsNull() {
        /*
         * The connector's orgIdentifier field carries an ObjectMetadataValue
         * without a placeholder or tooltip, so both must come back as null.
         */
        DataWeaveScriptingEngine dataWeaveScriptingEngine = DataWeaveScriptingEngine.apply(SimpleModuleComponentFactory.apply());
        LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader = new LanguageModelLoader<>(
            dataWeaveScriptingEngine,
            new DataCloudModelLoaderFactory().create(),
            NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement")
        );
        DataCloudConnectorModel connectorModel = modelLoader.loadConnector("connectors::twilio::AdvancedVariants::Connector::connector");

        List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connectorModel);

        // The filter accepts either name and findFirst takes whichever comes first in list order,
        // so the checks below apply to that attribute only.
        Attribute orgIdAttr = attributes.stream()
            .filter(attr -> "orgIdentifier".equals(attr.getName()) || "orgId".equals(attr.getName()))
            .findFirst()
            .orElseThrow(() -> new AssertionError("orgIdentifier/orgId attribute not found"));

        // No placeholder in the ObjectMetadataValue → null
        assertNull(orgIdAttr.getPlaceholder(), "ObjectMetadataValue without placeholder property should return null");
        // No tooltip in the ObjectMetadataValue → null
        assertNull(orgIdAttr.getTooltip(), "ObjectMetadataValue without tooltip property should return null");
    }

    @Test
    void getAccessCheckFieldAnnotationTest() {
        // Test with AccessCheck annotation
        String script = """
            %dw 2.9
            import AccessCheck from com::mulesoft::connectivity::datacloud::Metadata
            
            type MyObject = {
                accessCheck: @AccessCheck(value = "AccessCheckValue") String
            }
            var v: MyObject = {
                accessCheck: "AB-1234"
            }
            ---
            v""";

        // A plain engine again suffices; the AccessCheck annotation is imported from the same
        // Metadata module as Placeholder.
        DataWeaveScriptingEngine dataWeaveScriptingEngine = new DataWeaveScriptingEngine();
        var weaveTypeOpt = dataWeaveScriptingEngine.inferTypeOf(script);
        ObjectType weaveType = (ObjectType) ((SimpleReferenceType) weaveTypeOpt.get()).resolveType();
        // The field name passed here must match the key in MyObject, or the lookup does not return
        // the annotated field.
        org.mule.weave.v2.api.tooling.ts.KeyValuePairType field = DWTypeUtils.requireFieldByName(weaveType, "accessCheck");

        // getFieldAccessCheck returns the annotation's value argument, not the field's assigned
        // value "AB-1234".
        assertEquals("AccessCheckValue", DataCloudMetadataHelper.getFieldAccessCheck(field));
    }

}
