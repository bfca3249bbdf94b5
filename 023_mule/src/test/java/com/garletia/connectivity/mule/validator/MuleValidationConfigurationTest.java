/*
 * Checks the Mule validation rules by building DataWeave connector types by hand and running a
 * ValidationEngine with MuleValidationConfiguration over them. Every reported issue is collected
 * as "LEVEL message". The static helpers wrap Java lists into Scala buffers to build objects,
 * named properties, unions and executor function types. Every test goes through validate and
 * compares the messages either exactly and in order or in any order.
 */
package com.garletia.connectivity.mule.validator;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;

import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.IssueSink;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationEngine;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

class MuleValidationConfigurationTest {

  /**
   * Properties keep the given order; the two false flags are passed as they stand.
   */
  private static ObjectType object(KeyValuePairType... properties) {
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(properties)), false, false);
  }

  /**
   * The key is a plain name with no namespace and no attributes; the two false flags are passed as
   * they stand.
   */
  private static KeyValuePairType property(String name, WeaveType value) {
    return new KeyValuePairType(new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
                                            JavaConverters.asScalaBuffer(List.of())), value, false, false);
  }

  /**
   * No literal value is given, unlike the StringType(Option.apply("open")) used below for a fixed
   * value.
   */
  private static WeaveType string() {
    return new StringType(Option.empty());
  }

  private static UnionType union(WeaveType... types) {
    return new UnionType(JavaConverters.asScalaBuffer(List.of(types)));
  }

  /** An executor function taking the input and returning the output in a success/failure result. */
  private static FunctionType executor(ObjectType input, ObjectType output) {
    // The error's description is itself a String | Number union, yet no test expects an issue from
    // it, so the rules must not reach into the failure branch.
    ObjectType error = object(property("description", union(string(), new NumberType(Option.empty()))),
                              property("value", string()), property("kind", string()),
                              property("categories", string()));
    // The success and failure objects differ only in their second property, "value" or "error";
    // the function returns their union.
    ObjectType success = object(property("success", new BooleanType(Option.empty(), null)), property("value", output));
    ObjectType failure = object(property("success", new BooleanType(Option.empty(), null)),
                                property("error", new IntersectionType(JavaConverters.asScalaBuffer(List.of(error)))));
    // Two parameters: the operation input under "parameters" and an empty object as "connection".
    return new FunctionType(JavaConverters.asScalaBuffer(List.of(new FunctionTypeParameter("parameters", input, false),
                                                                 new FunctionTypeParameter("connection", object(), false))),
                            union(success, failure));
  }

  /**
   * Each issue becomes level plus message; the current validatable handed to the sink is ignored,
   * and the last engine argument is null.
   */
  private static List<String> validate(ObjectType connector) {
    List<String> messages = new ArrayList<>();
    new ValidationEngine(connector, new IssueSink() {
      @Override
      public void accept(Issue issue, @Nullable Validatable<?> current) {
        messages.add(issue.getLevel() + " " + issue.getMessage());
      }
    }, new MuleValidationConfiguration(), null).run();
    return messages;
  }

  /**
   * contains requires exactly this one message, so the string "name" property must raise nothing.
   */
  @Test
  void reportsConnectionsThatAreNotAnObject() {
    ObjectType connector = object(property("name", new StringType(Option.empty())),
                                  property("connections", new StringType(Option.empty())));

    assertThat(validate(connector),
               contains("ERROR Invalid type for property 'connections'. Expected: Object; Actual: String"));
  }

  @Test
  void acceptsConnectionsObject() {
    // An empty connections object is enough to produce no issue.
    assertThat(validate(object(property("connections", object()))), empty());
  }

  @Test
  void triggersMustBeAnObject() {
    assertThat(validate(object(property("triggers", string()))),
               contains("ERROR Invalid type for property 'triggers'. Expected: Object; Actual: String"));
  }

  @Test
  void operationObjectsNeedUniqueSanitizedNamesAndNoTopLevelUnions() {
    // "a-b" and "ab" are expected to clash under the name "ab". "kind" is expected to be the only
    // union reported. The unions of string literals ("open" | "closed") and of number literals
    // ("1" | "2"), and the union nested under "nested", must pass.
    ObjectType input = object(property("a-b", string()), property("ab", string()),
                              property("kind", union(string(), new NumberType(Option.empty()))),
                              property("status", union(new StringType(Option.apply("open")), new StringType(Option.apply("closed")))),
                              property("level", union(new NumberType(Option.apply("1")), new NumberType(Option.apply("2")))),
                              property("nested", object(property("deep", union(string(), new NumberType(Option.empty()))))));
    // "i-d" and "id" are expected to clash under the name "id", so output objects are checked as
    // well as input.
    ObjectType output = object(property("id", string()), property("i-d", string()));
    ObjectType connector = object(property("operations", object(property("find", object(property("executor", executor(input, output)))))));

    // Three messages in any order: two clashes and a single union error, with nothing else
    // reported.
    assertThat(validate(connector),
               containsInAnyOrder("ERROR Object type has properties clashing with the same name: ab",
                                  "ERROR Unsupported union type: String | Number",
                                  "ERROR Object type has properties clashing with the same name: id"));
  }

  /** Operations whose objects have named keys (one named value) pass through the rules that read key names. */
  @Test
  void operationsWithNamedKeys() {
    // Two well-formed operations, each with an executor and no unions or clashing keys, should
    // give no issue at all.
    ObjectType clean = object(property("operations", object(
        property("getOrder", object(property("executor", executor(object(property("id", string())), object(property("value", string())))))),
        property("findOrders", object(property("executor", executor(object(property("status", string())), object(property("total", string())))))))));
    // getOrder's input has a top-level String | Number union, and findOrders has no executor
    // property; one error is expected from each.
    ObjectType faulty = object(property("operations", object(
        property("getOrder", object(property("executor", executor(object(property("id", union(string(), new NumberType(Option.empty())))),
                                                                  object(property("value", string())))))),
        property("findOrders", object(property("status", string()))))));

    assertThat(validate(clean), empty());
    assertThat(validate(faulty), containsInAnyOrder("ERROR Missing executor property in operation definition",
                                                    "ERROR Unsupported union type: String | Number"));
  }
}
