/*
 * Builds connector shapes as DataWeave types in code and runs the validation engine over them with
 * the flow configuration, collecting each reported issue as a "LEVEL: message" string. Each test
 * builds a shape with one known flaw, or none, and checks the messages: duplicate authentication
 * types, a missing executor and an unsupported union type, icons of the wrong type, and a value
 * provider reference that omits a parameter. The helpers build objects, required fields, string
 * literals and an operation with a typed executor.
 */
package com.garletia.connectivity.flow.api.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.linkweave.Types;
import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.IssueSink;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationEngine;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.LiteralReference;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectMetadataValue;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * The validation job: the flow rules run over a connector type built in code and report its
 * issues, here two connections that share one authentication type.
 */
class FlowValidationJobTest {

  @Test
  void rulesReportIssuesOnAConnectorType() {
    // Both connections come from connection(), so each carries authenticationType {type: "basic"},
    // which is the duplicate the rules must catch.
    ObjectType connector = object(
        field("name", literal("Orders")),
        field("connections", object(
            field("basic", connection()),
            field("otherBasic", connection()))));
    List<String> messages = validate(connector);

    // contains rather than equals, so other issues raised on this sparse connector do not fail the
    // test.
    assertTrue(messages.contains("ERROR: Property 'connections' contains multiple connections with the same "
        + "authenticationType: basic"), messages.toString());
  }

  /** Operations whose objects have named keys (one named value) pass through the rules that read key names. */
  @Test
  void operationsWithNamedKeys(@TempDir Path icons) throws Exception {
    // Writes orders.svg, the file the icons field names, into the temp directory.
    Files.writeString(icons.resolve("orders.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" id=\"icon\"/>");
    // Replaces this thread's context class loader with one over the temp directory, making files
    // there loadable as resources through it; it is not restored afterwards.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {icons.toUri().toURL()}));
    WeaveType string = new StringType(Option.empty());
    // icons is an array of objects whose resource is the literal "orders.svg".
    WeaveType icon = new ArrayType(object(field("resource", literal("orders.svg"))));
    ObjectType clean = object(field("icons", icon), field("operations", object(
        field("getOrder", operation(object(field("id", string)), object(field("value", string)))),
        field("findOrders", operation(object(field("status", string)), object(field("total", string)))))));
    // Two flaws: getOrder's id is the union String | Number, and findOrders is a bare object with
    // no executor field.
    ObjectType faulty = object(field("icons", icon), field("operations", object(
        field("getOrder", operation(object(field("id", new UnionType(JavaConverters.asScalaBuffer(
            List.<WeaveType>of(string, new NumberType(Option.empty()))).toSeq()))), object(field("value", string)))),
        field("findOrders", object(field("status", string))))));

    assertEquals(List.of(), validate(clean));
    // A list equality, so the engine's report order matters: findOrders' missing executor comes
    // before getOrder's union error even though getOrder is declared first.
    assertEquals(List.of("ERROR: Missing executor property in operation definition",
                         "ERROR: Unsupported type at input.id: String | Number"), validate(faulty));
  }

  /** Icons declared as a string, or with a resource that is not a string, are reported as errors. */
  @Test
  void iconsOfAnotherType() {
    List<String> notAnArray = validate(object(field("icons", literal("orders.svg"))));
    // The resource here is a Number, and the expected message reports it as not present, the same
    // as a missing resource.
    List<String> numberResource = validate(object(field("icons",
        new ArrayType(object(field("resource", new NumberType(Option.empty())))))));

    assertTrue(notAnArray.contains("ERROR: Invalid type for icons property. Expected: Array of icon definitions"),
        notAnArray.toString());
    assertTrue(numberResource.contains("ERROR: The 'resource' property is not present in the icon definition."),
        numberResource.toString());
  }

  /** A value provider whose input is a named object type: a field that names it without the provider's argument is reported. */
  @Test
  void valueProviderWithANamedInputType() {
    WeaveType input = Types.reference("AccountsInput", object(field("region", new StringType(Option.empty()))));
    WeaveType provider = new SimpleReferenceType(NameIdentifier.fromFQN("ValueProvider"),
        Option.apply(JavaConverters.asScalaBuffer(List.of(input)).toSeq()), new LiteralReference(new AnyType(), Option.empty()));
    // Marks id with metadata valueProvider: {name: "accounts"}, pointing at the provider below
    // without passing its region argument.
    WeaveType accountId = new StringType(Option.empty()).withMetadata(new Metadata("valueProvider", new ObjectMetadataValue(
        JavaConverters.asScalaBuffer(List.of(new KeyValuePairMetadataValue("name",
            new LiteralMetadataValue("accounts", new StringType(Option.empty()), null), null))).toSeq(), null), null));

    List<String> messages = validate(object(field("valueProviders", object(field("accounts", provider))),
        field("operations", object(field("getAccount", operation(object(field("id", accountId)), object()))))));

    // The message names the field path input.id and region, the one field of AccountsInput.
    assertTrue(messages.contains("ERROR: Invalid value provider reference at input.id missing parameter 'region'"),
        messages.toString());
  }

  /**
   * Runs the engine with the flow configuration and a null fourth argument; the list is read after
   * run() returns.
   */
  private static List<String> validate(ObjectType connector) {
    List<String> messages = new ArrayList<>();
    IssueSink sink = new IssueSink() {
      @Override
      public void accept(Issue issue, @Nullable Validatable<?> current) {
        // The current element is ignored, so only the level and message reach the assertions.
        messages.add(issue.getLevel() + ": " + issue.getMessage());
      }
    };
    new ValidationEngine(connector, sink, new FlowValidationConfiguration(), null).run();
    // Printed only; the assertions use the returned list.
    messages.forEach(System.out::println);
    return messages;
  }

  /** An operation whose executor takes the input and returns the output in a success/failure result. */
  static ObjectType operation(ObjectType input, ObjectType output) {
    // The error is an intersection of one object whose kind is the literal "ERROR" and whose
    // description is the union of literals "a" and "b".
    WeaveType error = new IntersectionType(JavaConverters.asScalaBuffer(List.<WeaveType>of(object(
        field("value", new AnyType()), field("kind", literal("ERROR")), field("categories", new AnyType()),
        field("description", new UnionType(JavaConverters.asScalaBuffer(List.<WeaveType>of(literal("a"), literal("b"))).toSeq()))))).toSeq());
    // The result is a union of {success: true, value: output} and {success: false, error}, using
    // literal boolean types.
    WeaveType result = new UnionType(JavaConverters.asScalaBuffer(List.<WeaveType>of(
        object(field("success", new BooleanType(Option.apply(true), null)), field("value", output)),
        object(field("success", new BooleanType(Option.apply(false), null)), field("error", error)))).toSeq());
    // The executor is a function of (input, connection: Any) returning that result.
    return object(field("executor", new FunctionType(JavaConverters.asScalaBuffer(List.of(
        new FunctionTypeParameter("input", input, false), new FunctionTypeParameter("connection", new AnyType(), false))).toSeq(),
        result)));
  }

  private static ObjectType connection() {
    return object(field("authenticationType", object(field("type", literal("basic")))));
  }

  private static StringType literal(String value) {
    // Option.apply(value) gives a literal string type; Option.empty() elsewhere gives a plain
    // String.
    return new StringType(Option.apply(value));
  }

  private static ObjectType object(KeyValuePairType... fields) {
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)).toSeq(), false, false);
  }

  private static KeyValuePairType field(String name, WeaveType value) {
    KeyType key = new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
        JavaConverters.asScalaBuffer(List.of()).toSeq());
    // Fields here are never optional, since the third argument is always false.
    return new KeyValuePairType(key, value, false, false);
  }
}
