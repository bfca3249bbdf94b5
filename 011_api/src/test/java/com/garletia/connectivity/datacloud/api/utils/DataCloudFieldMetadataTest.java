/*
 * Builds DataWeave types and mocked connector models in code and checks what
 * DataCloudMetadataHelper reads from them. meta, literal, array and objectValue create metadata
 * values at an unknown location. field attaches metadata to the value type of a String key-value
 * pair. object mocks an object model whose resolving component has an input type made of those
 * fields, and connector mocks a connector holding the objects by name, with the given features.
 * Each test composes these pieces and asserts the orders, attributes, labels, secure flags or data
 * types the helper returns.
 */
package com.garletia.connectivity.datacloud.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.ExtractAttributesWithOrder;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.ConnectorFrameworkFeature;
import com.salesforce.dataconnectors.api.model.connection.ConnectorOption;
import com.salesforce.dataconnectors.api.model.connection.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectMetadataValue;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * The metadata rules of DataCloudMetadataHelper that no running test reaches: field order parsing, secret
 * fields, key-over-value precedence and the object types of a file-based connector.
 */
class DataCloudFieldMetadataTest {

  private static Metadata meta(String name, MetadataValue value) {
    return new Metadata(name, value, UnknownLocation$.MODULE$);
  }

  private static LiteralMetadataValue literal(String value) {
    return new LiteralMetadataValue(value, new StringType(Option.empty()), UnknownLocation$.MODULE$);
  }

  /**
   * Wraps the elements in a Scala buffer; the order of the arguments is kept.
   */
  private static ArrayMetadataValue array(MetadataValue... elements) {
    return new ArrayMetadataValue(JavaConverters.asScalaBuffer(List.of(elements)), UnknownLocation$.MODULE$);
  }

  /**
   * Takes alternating keys and values, so objectValue("value", "7") makes one pair value: "7"; an
   * odd count fails with an index error at i + 1.
   */
  private static ObjectMetadataValue objectValue(String... keysAndValues) {
    List<KeyValuePairMetadataValue> properties = new ArrayList<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      properties.add(new KeyValuePairMetadataValue(keysAndValues[i], literal(keysAndValues[i + 1]), UnknownLocation$.MODULE$));
    }
    return new ObjectMetadataValue(JavaConverters.asScalaBuffer(properties), UnknownLocation$.MODULE$);
  }

  /** A String field whose value type carries the metadata. */
  private static KeyValuePairType field(String name, Metadata... metadata) {
    WeaveType value = new StringType(Option.empty());
    for (Metadata entry : metadata) {
      value.withMetadata(entry);
    }
    return new KeyValuePairType(new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
                                            JavaConverters.asScalaBuffer(List.of())), value, false, false);
  }

  private static DataCloudObjectModel object(String name, com.salesforce.dataconnectors.api.model.metadata.ObjectType type,
                                             KeyValuePairType... fields) {
    // The object's fields are reached only through getResolvedBy, then getInputType, then
    // getDataType, so all three levels are mocked.
    DataCloudObjectModel object = mock(DataCloudObjectModel.class);
    ExecutableComponentModel<?> resolvedBy = mock(ExecutableComponentModel.class);
    TypeModel input = mock(TypeModel.class);
    when(object.getName()).thenReturn(name);
    when(object.getType()).thenReturn(type);
    // The answer returns the same resolvedBy mock on every call.
    when(object.getResolvedBy()).then(i -> resolvedBy);
    when(resolvedBy.getInputType()).thenReturn(input);
    // The field order of the ObjectType is the order of the arguments, which the attribute-order
    // assertions depend on.
    when(input.getDataType()).thenReturn(new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)), false, false));
    return object;
  }

  private static DataCloudConnectorModel connector(List<ConnectorFrameworkFeature> features, DataCloudObjectModel... objects) {
    // A LinkedHashMap keeps objects in argument order, so in the first test Accounts is read
    // before Later.
    Map<String, DataCloudObjectModel> byName = new LinkedHashMap<>();
    for (DataCloudObjectModel object : objects) {
      byName.put(object.getName(), object);
    }
    DataCloudConnectorModel connector = mock(DataCloudConnectorModel.class);
    when(connector.getObjects()).thenReturn(byName);
    when(connector.getFeatures()).thenReturn(features);
    return connector;
  }

  /**
   * The metadata name that marks a field as an extract attribute; fields without it produce no
   * attribute.
   */
  private static final String EXTRACT = "DataCloudExtractAttribute";

  @Test
  void fieldOrdersAreReadLenientlyAndClamped() {
    // The orders cover clamping, negatives, decimals with spaces, non-numbers and an object value;
    // "none" has no order and "plain" is not an extract attribute.
    DataCloudObjectModel accounts = object("Accounts", null,
        field("high", meta(EXTRACT, literal("High")), meta("FieldOrder", literal("350"))),
        field("low", meta(EXTRACT, literal("Low")), meta("FieldOrder", literal("-5"))),
        field("decimal", meta(EXTRACT, literal("Decimal")), meta("FieldOrder", literal(" 12.7 "))),
        field("word", meta(EXTRACT, literal("Word")), meta("FieldOrder", literal("soon"))),
        field("wrapped", meta(EXTRACT, literal("Wrapped")), meta("FieldOrder", objectValue("value", "7"))),
        field("none", meta(EXTRACT, literal("None"))),
        field("plain"));
    // Later repeats the field name high with another label and order, to check which occurrence is
    // kept.
    DataCloudObjectModel later = object("Later", null, field("high", meta(EXTRACT, literal("Again")), meta("FieldOrder", literal("1"))));

    ExtractAttributesWithOrder result = DataCloudMetadataHelper.getExtractAttributesWithOrder(connector(List.of(), accounts, later));

    // Worked cases: 350 is clamped to 200, -5 to 0, " 12.7 " is trimmed and cut to 12, "soon"
    // falls back to 100, and the object's value key gives 7; "none" has no entry and Later's order
    // 1 for high does not replace 200.
    assertEquals(Map.of("high", 200, "low", 0, "decimal", 12, "word", 100, "wrapped", 7), result.orders());
    // high appears only once, and none is listed though it has no order, while plain is not
    // listed.
    assertEquals(List.of("high", "low", "decimal", "word", "wrapped", "none"),
                 result.attributes().stream().map(Attribute::getName).toList());
    // The label comes from Accounts, so the first occurrence of a duplicate name wins.
    assertEquals("High", result.attributes().get(0).getLabel());
  }

  @Test
  void anObjectExtractAttributeWithoutALabelTakesTheFieldLabel() {
    // siteId's extract attribute is an object with a selector name and a placeholder but no label
    // key.
    DataCloudObjectModel sites = object("Sites", null,
        field("siteId", meta(EXTRACT, objectValue("selectorName", "site_id", "placeholder", "S-1"))),
        field("region", meta(EXTRACT, literal("Region"))));

    List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(connector(List.of(), sites));

    // Without a label key the field name siteId is used; a literal extract attribute gives its
    // text as the label.
    assertEquals(List.of("siteId", "Region"), attributes.stream().map(Attribute::getLabel).toList());
    // The placeholder key of the object value reaches the attribute.
    assertEquals("S-1", attributes.get(0).getPlaceholder());
  }

  @Test
  void secretFieldsAreKnownBySemanticTerms() {
    // A Secure entry makes the field secure even when its literal reads "false".
    assertTrue(DataCloudMetadataHelper.isFieldSecure(field("flag", meta("Secure", literal("false")))));

    // Both dataCloudSemanticTerms and semanticTerms are read, and PASSWORD in upper case still
    // matches.
    KeyValuePairType password = field("p", meta("dataCloudSemanticTerms", array(literal("PASSWORD"))));
    // Holds passwordFile before password, to check which term decides the data type.
    KeyValuePairType both = field("b", meta("semanticTerms", array(literal("passwordFile"), literal("password"))));
    KeyValuePairType file = field("f", meta("semanticTerms", array(literal("passwordfile"))));
    KeyValuePairType token = field("t", meta("semanticTerms", array(literal("secretToken"))));
    // semanticTerms given as a single literal instead of an array.
    KeyValuePairType notArray = field("l", meta("semanticTerms", literal("password")));

    // Every case holding an array of terms counts as secure, including secretToken; the
    // literal-valued case does not.
    assertEquals(List.of(true, true, true, true, false),
                 List.of(password, both, file, token, notArray).stream().map(DataCloudMetadataHelper::isFieldSecure).toList());
    // password beats passwordFile when both are present, passwordfile alone gives PASSWORDFILE,
    // and secretToken stays TEXT though it is secure.
    assertEquals(List.of(DataType.PASSWORD, DataType.PASSWORD, DataType.PASSWORDFILE, DataType.TEXT, DataType.TEXT),
                 List.of(password, both, file, token, notArray).stream().map(DataCloudMetadataHelper::dataTypeFromMetadataType).toList());
  }

  @Test
  void keyMetadataWinsAndNamesFallBackToLowerCase() {
    // The value type carries a label and a lower-case helptext; the next line puts a second label
    // on the key.
    KeyValuePairType labelled = field("siteId", meta("label", literal("From value")), meta("helptext", literal("Lower")));
    ((WeaveType) labelled.getKey()).withMetadata(meta("label", literal("From key")));

    // When key and value both carry a label, the key's label is returned.
    assertEquals("From key", DataCloudMetadataHelper.getFieldLabel(labelled));
    // The lower-case name helptext is accepted for the help text.
    assertEquals("Lower", DataCloudMetadataHelper.getFieldHelpText(labelled));
    // With no label at all, the field name is returned.
    assertEquals("plain", DataCloudMetadataHelper.getFieldLabel(field("plain")));
  }

  @Test
  void fileBasedObjectTypesBecomeOptionsAndCyclesAreRejected() {
    // Named through var because ObjectType here is the connector model's enum, not the DataWeave
    // ObjectType imported above.
    var user = com.salesforce.dataconnectors.api.model.metadata.ObjectType.USER;
    // includeKeyName is TRUE, and the object value also gives a label and a selector name.
    DataCloudObjectModel sites = object("Sites", user,
        field("siteId", meta(EXTRACT, objectValue("label", "Site", "selectorName", "site_id", "includeKeyName", "TRUE"))));
    DataCloudObjectModel orgs = object("Orgs", user, field("org", meta(EXTRACT, literal("Org"))));
    // Sites depends on Orgs, which the option's attribute list reflects.
    when(sites.getDependsOn()).thenReturn(orgs);

    // With the FILEBASED feature, objectName and objectType attributes are expected after all
    // object fields.
    List<Attribute> attributes = DataCloudMetadataHelper.getExtractAttributes(
        connector(List.of(ConnectorFrameworkFeature.FILEBASED), sites, orgs));

    // Fields come object by object in insertion order, then the two added attributes.
    assertEquals(List.of("siteId", "org", "objectName", "objectType"), attributes.stream().map(Attribute::getName).toList());
    assertEquals("Site", attributes.get(0).getLabel());
    // Index 3 is objectType; both objects share the USER type, so one option is expected.
    List<ConnectorOption> options = attributes.get(3).getOptions();
    assertEquals(1, options.size());
    assertEquals("User", options.get(0).getLabel());
    // The expected list holds the selector name site_id, then the key siteId, then org from Orgs,
    // on which Sites depends, then objectName.
    assertEquals(List.of("site_id", "siteId", "org", "objectName"), options.get(0).getAttributes());

    // Orgs now points back to Sites, closing a cycle.
    when(orgs.getDependsOn()).thenReturn(sites);
    IllegalStateException cycle = assertThrows(IllegalStateException.class,
        () -> DataCloudMetadataHelper.getExtractAttributes(connector(List.of(ConnectorFrameworkFeature.FILEBASED), sites)));
    // The message names Sites, the object where the walk began.
    assertEquals("Circular dependency detected in DataCloud objects at: Sites", cycle.getMessage());
  }
}
