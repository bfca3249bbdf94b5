/*
 * Builds a connector model from Mockito mocks and DataWeave types with metadata, then compares two
 * outputs as JSON trees. The first is the connection definition from
 * ConnectionDefinitionTransformer, built from the connection provider's input type. The second is
 * an ExtractAttributes built from DataCloudMetadataHelper.getExtractAttributes, read from each
 * object's resolving component. string, literal, terms, field and objectOf build the types; the
 * comparison goes through Jackson trees so key order does not matter.
 */
package com.garletia.connectivity.dc.maven.internal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.utils.DataCloudMetadataHelper;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.salesforce.dataconnectors.api.model.connection.ConnectorFrameworkFeature;
import com.salesforce.dataconnectors.api.model.connection.ReleaseLevel;
import com.salesforce.dataconnectors.api.model.execution.ExtractAttributes;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * The two files of the buildDefinitionFiles goal, made from a connector model built in code: the connection
 * definition from the connection's input type, the extract attributes from the objects' input types.
 */
class DefinitionFilesTest {

    /**
     * NON_EMPTY drops null and empty properties when beans become trees, so the expected JSON
     * lists only the properties that hold values.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

    /**
     * Each metadata entry is attached by keeping the type that withMetadata returns.
     */
    private static WeaveType string(Metadata... metadata) {
        WeaveType type = new StringType(Option.empty());
        for (Metadata entry : metadata) {
            type = type.withMetadata(entry);
        }
        return type;
    }

    /**
     * The literal's own type is a plain string type without metadata.
     */
    private static Metadata literal(String name, String value) {
        return new Metadata(name, new LiteralMetadataValue(value, string(), UnknownLocation$.MODULE$), UnknownLocation$.MODULE$);
    }

    /**
     * Each term becomes a literal value, and the array holds them in an immutable Scala list in
     * the given order.
     */
    private static Metadata terms(String name, String... terms) {
        List<MetadataValue> values = List.of(terms).stream()
            .map(t -> (MetadataValue) new LiteralMetadataValue(t, string(), UnknownLocation$.MODULE$)).toList();
        return new Metadata(name, new ArrayMetadataValue(JavaConverters.asScalaBuffer(values).toList(), UnknownLocation$.MODULE$),
            UnknownLocation$.MODULE$);
    }

    /**
     * The third argument is the optional flag, which the expected JSON turns into the required
     * property.
     */
    private static KeyValuePairType field(String name, boolean optional, WeaveType value) {
        KeyType key = new KeyType(new NameType(Option.apply(new org.mule.weave.v2.parser.ast.QName(name, Option.empty()))),
            JavaConverters.asScalaBuffer(List.of()).toList());
        return new KeyValuePairType(key, value, optional, false);
    }

    /**
     * The ObjectType keeps the fields in argument order, so attributes come out in that order.
     */
    private static TypeModel objectOf(KeyValuePairType... fields) {
        TypeModel type = mock(TypeModel.class);
        when(type.getDataType()).thenReturn(new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)).toList(), false, false));
        return type;
    }

    @Test
    void connectionDefinitionAndExtractAttributesFromModel() throws Exception {
        DataCloudConnectionProviderModel provider = mock(DataCloudConnectionProviderModel.class);
        // baseUri is plain text, apiKey has a password term, user has a username term, and
        // internal is optional and marked Ignore.
        TypeModel connectionInput = objectOf(
            field("baseUri", false, string(literal("label", "Base URI"), literal("helpText", "Root of the API"))),
            field("apiKey", false, string(terms("semanticTerms", "password"), literal("label", "API key"))),
            field("user", false, string(terms("dataCloudSemanticTerms", "username"))),
            field("internal", true, string(literal("Ignore", "true"))));
        // The connection definition reads the fields from the provider's input type, reached
        // through the connection.
        when(provider.getInputType()).thenReturn(connectionInput);
        DataCloudConnectionModel connection = mock(DataCloudConnectionModel.class);
        when(connection.getConnectionProviderModel()).thenReturn(provider);

        ExecutableComponentModel<?> resolvedBy = mock(ExecutableComponentModel.class);
        // siteId carries an extract attribute, and page is optional with no metadata.
        TypeModel objectInput = objectOf(
            field("siteId", false, string(literal("DataCloudExtractAttribute", "Site"))),
            field("page", true, string()));
        when(resolvedBy.getInputType()).thenReturn(objectInput);
        DataCloudObjectModel records = mock(DataCloudObjectModel.class);
        // The raw cast lets thenReturn take the wildcard-typed mock.
        when(records.getResolvedBy()).thenReturn((ExecutableComponentModel) resolvedBy);

        DataCloudConnectorModel model = mock(DataCloudConnectorModel.class);
        when(model.getName()).thenReturn("Example");
        when(model.getLabel()).thenReturn("Example connector");
        when(model.getReleaseLevel()).thenReturn(ReleaseLevel.BETA);
        // UNSTRUCTURED is among the features, and the expected extract attributes end with a
        // contentExtractFilter entry that no object field declares.
        when(model.getFeatures()).thenReturn(List.of(ConnectorFrameworkFeature.INGRESS, ConnectorFrameworkFeature.UNSTRUCTURED));
        when(model.getIngressDescription()).thenReturn("Reads example records");
        when(model.getConnections()).thenReturn(List.of(connection));
        // With a single object, the iteration order of Map.of does not affect the result.
        when(model.getObjects()).thenReturn(Map.of("records", records));

        // helpText shows up as tooltip, the password term gives PASSWORD and secure true, user
        // keeps only its name and the username type, and internal is absent.
        assertEquals(MAPPER.readTree("""
            {"name": "Example", "label": "Example connector", "releaseLevel": "BETA", "features": ["INGRESS", "UNSTRUCTURED"],
             "ingressDescription": "Reads example records",
             "connectionAttributes": [
               {"name": "baseUri", "label": "Base URI", "tooltip": "Root of the API", "dataType": "TEXT", "secure": false,
                "required": true, "hidden": false, "masked": false},
               {"name": "apiKey", "label": "API key", "dataType": "PASSWORD", "secure": true, "required": true,
                "hidden": false, "masked": false},
               {"name": "user", "type": "username"}]}"""),
            MAPPER.valueToTree(new ConnectionDefinitionTransformer(model).getConnectionDefinition()));

        // Only siteId comes from the object's fields; page has no extract attribute and is left
        // out.
        assertEquals(MAPPER.readTree("""
            {"extractAttributes": [
               {"name": "siteId", "label": "Site", "dataType": "TEXT", "required": true, "hidden": false, "masked": false},
               {"name": "contentExtractFilter", "label": "Advanced Filter", "type": "custom", "dataType": "TEXT",
                "editable": true}]}"""),
            MAPPER.valueToTree(ExtractAttributes.builder()
                .extractAttributes(DataCloudMetadataHelper.getExtractAttributes(model)).build()));
    }
}
