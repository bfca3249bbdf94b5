/*
 * Calls TypeAnalyzer.compareTypes directly on DataWeave object types built in code, and checks the
 * Revapi differences it returns by their code and attachments. The first case changes id from
 * Number to String and adds a required name, expecting "type.changed" at Pet.id and
 * "object.property.required.added" at Pet.name. The second changes photo from String to Binary and
 * expects exactly one type change. Two helpers build the property pairs and the object types.
 */
package com.garletia.connectivity.weave.analyzer.check.type;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.BinaryType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

import scala.Option;
import scala.collection.JavaConverters;

class TypeAnalyzerTest {

  @Test
  void reportsARequiredPropertyAddedAndAPropertyTypeChanged() {
    // Passing false for optional makes each property required, which is why the added name is
    // reported as a required addition.
    ObjectType oldType = object(property("id", new NumberType(Option.empty()), false));
    ObjectType newType = object(property("id", new StringType(Option.empty()), false),
                                property("name", new StringType(Option.empty()), false));

    List<Difference> differences =
        new TypeAnalyzer(AnalysisContext.builder().build()).compareTypes("Pet", oldType, newType);

    // Collectors.toMap throws on a repeated code, so this line also requires each difference code
    // to appear only once.
    Map<String, String> pathByCode = differences.stream()
        .collect(Collectors.toMap(d -> d.code, d -> d.attachments.get("path")));
    // Each path is the root name given to compareTypes joined with the property name by a dot.
    assertEquals(Map.of("object.property.required.added", "Pet.name", "type.changed", "Pet.id"), pathByCode);
    Difference typeChanged = differences.stream().filter(d -> d.code.equals("type.changed")).findFirst().orElseThrow();
    // The old and new values are attached as the type names "Number" and "String".
    assertEquals("Number", typeChanged.attachments.get("oldValue"));
    assertEquals("String", typeChanged.attachments.get("newValue"));
  }

  @Test
  void reportsAPropertyChangedToBinaryAsATypeChange() {
    ObjectType oldType = object(property("photo", new StringType(Option.empty()), false));
    ObjectType newType = object(property("photo", new BinaryType(), false));

    List<Difference> differences =
        new TypeAnalyzer(AnalysisContext.builder().build()).compareTypes("Pet", oldType, newType);

    // Exactly one difference is expected, so the String to Binary change is reported only as a
    // type change, with nothing else alongside it.
    assertEquals(1, differences.size());
    assertEquals("type.changed", differences.get(0).code);
    assertEquals("Pet.photo", differences.get(0).attachments.get("path"));
    assertEquals("String", differences.get(0).attachments.get("oldValue"));
    assertEquals("Binary", differences.get(0).attachments.get("newValue"));
  }

  private static KeyValuePairType property(String name, WeaveType value, boolean optional) {
    // The key has a plain name with no namespace and an empty attribute list, converted to a Scala
    // list.
    KeyType key = new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
                              JavaConverters.asScalaBuffer(List.of()).toList());
    return new KeyValuePairType(key, value, optional, false);
  }

  private static ObjectType object(KeyValuePairType... properties) {
    // The Java varargs are converted into a Scala list, keeping their order.
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(properties)).toList(), false, false);
  }
}
