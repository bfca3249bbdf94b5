/*
 * Runs WeaveTypeSimplifier, TypeUtils, ObjectFieldSelector and result splitting on types built
 * with the Types helpers. typeText clears metadata before printing, so assertions compare
 * structure only, while metadata is checked separately through MetadataUtils.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static com.garletia.connectivity.linkweave.Types.array;
import static com.garletia.connectivity.linkweave.Types.field;
import static com.garletia.connectivity.linkweave.Types.intersection;
import static com.garletia.connectivity.linkweave.Types.number;
import static com.garletia.connectivity.linkweave.Types.object;
import static com.garletia.connectivity.linkweave.Types.optionalField;
import static com.garletia.connectivity.linkweave.Types.reference;
import static com.garletia.connectivity.linkweave.Types.string;
import static com.garletia.connectivity.linkweave.Types.union;
import static com.garletia.connectivity.linkweave.Types.withMetadata;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * WeaveTypeSimplifier, TypeUtils and selectors on types built in code.
 */
class TypeSimplificationTest {

  @Test
  void simplifiesIntersectionsReferencesUnionsAndArrays() {
    // An object intersected with a reference to another object, with a label attached to the
    // intersection.
    WeaveType account = withMetadata(intersection(object(field("id", string())), reference("Named", object(field("name", string())))),
                                     "label", "Account");
    DWType simplified = WeaveTypeSimplifier.simplifyWeaveType((DWType) account);
    // The reference is resolved and both objects merged into one, fields in order: id, then name.
    assertEquals("{id: String, name: String}", typeText(simplified));
    // The label on the intersection survives simplification.
    assertEquals("Account", MetadataUtils.getLabel(simplified).orElseThrow());

    // The nested union is flattened and the repeated String dropped, keeping first-seen order.
    assertEquals("String | Number", WeaveTypeSimplifier.simplifyWeaveType((DWType) union(string(), union(number(), string()))).toString());
    // The reference inside the array is replaced by the object it names.
    assertEquals("Array<{id: String}>", WeaveTypeSimplifier.simplifyWeaveType((DWType) array(reference("Id", object(field("id", string())))))
        .toString());
  }

  @Test
  void simplifiesARecursiveTypeDownToItsOwnReference() {
    // The one-element array lets the reference's supplier reach the object that is only built on
    // the next lines, so the type can contain itself.
    WeaveType[] node = new WeaveType[1];
    WeaveType tree = new org.mule.weave.v2.ts.SimpleReferenceType(NameIdentifier.fromFQN("Node"), Option.empty(), () -> node[0]);
    node[0] = object(field("value", string()), optionalField("parent", tree), field("children", array(tree)));
    // Recursive occurrences stay as the reference name Node rather than being expanded without
    // end.
    assertEquals("{value: String, parent?: Node, children: Array<Node>}", WeaveTypeSimplifier.simplifyWeaveType((DWType) tree).toString());
  }

  @Test
  void readsPropertiesThroughReferencesIntersectionsAndUnions() {
    ObjectType a = object(field("id", string()), field("size", number()));
    ObjectType b = object(optionalField("id", number()));
    // id exists in both union members, String in a and Number in b, so its value becomes String |
    // Number, and it is optional because b marks it optional.
    KeyValuePairType id = TypeUtils.getObjectProperty(union(a, reference("B", b)), "id").orElseThrow();
    assertEquals("String | Number", id.getValue().toString());
    assertTrue(id.isOptional());
    // The property is found through an intersection whose first member is a reference.
    assertEquals("Number", TypeUtils.requireObjectPropertyType(intersection(reference("A", a), b), "size").toString());
    // A type that is not an object has no properties to search and throws.
    assertThrows(IllegalStateException.class, () -> TypeUtils.getObjectProperty(string(), "id"));
  }

  @Test
  void evaluatesASelectorThroughTheItemsOfAMarkedArray() {
    ObjectType order = object(field("lines", array(reference("Line", object(field("sku", string()))))));
    // The [*] step moves from the array to its item type, then /sku selects the field inside the
    // referenced Line object.
    assertEquals("String", ObjectFieldSelector.create("/lines[*]/sku").evaluateOn(order).orElseThrow().toString());
    // Without a further step the array itself is returned, and its item keeps the reference name
    // Line.
    assertEquals("Array<Line>", ObjectFieldSelector.create("/lines[*]").evaluateOn(order).orElseThrow().toString());
  }

  @Test
  void translatesProviderResultsIntoTypes() {
    // A provider description as nested maps. "status" is required with two allowed string values.
    // "owner" is optional, an ExtendedObject named Owner that refers to Person and adds a required
    // Number field "extra".
    Map<String, Object> described = Map.of("type", "Object", "name", "Account", "fields", List.of(
        Map.of("name", Map.of("localName", "status"), "required", true, "repeated", false,
               "value", Map.of("type", "String", "values", List.of(Map.of("value", "open"), Map.of("value", "closed")))),
        Map.of("name", Map.of("localName", "owner"), "required", false, "repeated", false,
               "value", Map.of("type", "ExtendedObject", "name", "Owner", "typeReference", "Person",
                               "customFields", List.of(Map.of("name", Map.of("localName", "extra"), "required", true,
                                                              "repeated", false, "value", Map.of("type", "Number")))))));
    // The resolver gives Person as {name: String}. The result is a closed object; status becomes a
    // union of two literals, and owner becomes its custom fields merged with Person's fields,
    // tagged with typeId "Owner".
    DWType type = TypeUtils.resolveWeaveType(name -> object(field("name", string())), described);
    assertEquals("{-| status: \"open\" | \"closed\", owner?: ({extra: Number, name: String} <~ {typeId: \"Owner\"}) |-}",
                 typeText(type));
    // The top-level typeId comes from the description's "name".
    assertEquals("Account", MetadataUtils.getTypeId(type).orElseThrow());
  }

  @Test
  void splitsAnExecutorResultIntoSuccessAndErrors() {
    // The success branch has "success" as the literal true and a String value.
    WeaveType success = object(field("success", new org.mule.weave.v2.ts.BooleanType(Option.apply(true), null)), field("value", string()));
    // The error is an intersection: kind and categories are literal types that are read as the
    // error's kind and category list.
    WeaveType error = intersection(object(field("value", number())), object(field("kind", new org.mule.weave.v2.ts.StringType(Option.apply("NOT_FOUND"))),
                                                                           field("categories", array(new org.mule.weave.v2.ts.StringType(Option.apply("CLIENT")))),
                                                                           field("description", union(string(), new org.mule.weave.v2.ts.NullType()))));
    WeaveType failure = object(field("success", new org.mule.weave.v2.ts.BooleanType(Option.apply(false), null)), field("error", error));
    FunctionType executor = new FunctionType(JavaConverters.asScalaBuffer(List.of(new FunctionTypeParameter("input", object(), false))),
                                             union(success, failure));
    // The return union is split on the success literal: the true branch gives the success type,
    // and each false branch gives an error model.
    ResultWeaveType result = TypeUtils.getOperationResult(executor);
    assertEquals("String", result.getSuccessOperationExecutorReturnType().getDataType().toString());
    assertEquals("NOT_FOUND", result.getErrorModelList().get(0).getKind());
    assertEquals(List.of("CLIENT"), result.getErrorModelList().get(0).getCategories());
    // resolveFunctionType leaves the return type as the full union.
    assertInstanceOf(UnionType.class, TypeUtils.resolveFunctionType(executor).getReturnType());
  }

  /**
   * Prints the type after clearing its metadata, so metadata such as labels and typeIds does not
   * appear in the compared text.
   */
  private static String typeText(DWType type) {
    WeaveType copy = ((WeaveType) type).cloneType();
    copy._metadata_$eq(Option.empty());
    return copy.toString();
  }
}
