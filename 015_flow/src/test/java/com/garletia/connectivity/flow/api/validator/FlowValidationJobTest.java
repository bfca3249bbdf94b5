package com.garletia.connectivity.flow.api.validator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.IssueSink;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationEngine;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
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
    ObjectType connector = object(
        field("name", literal("Orders")),
        field("connections", object(
            field("basic", connection()),
            field("otherBasic", connection()))));
    List<String> messages = new ArrayList<>();
    IssueSink sink = new IssueSink() {
      @Override
      public void accept(Issue issue, @Nullable Validatable<?> current) {
        messages.add(issue.getLevel() + ": " + issue.getMessage());
      }
    };

    new ValidationEngine(connector, sink, new FlowValidationConfiguration(), null).run();

    messages.forEach(System.out::println);
    assertTrue(messages.contains("ERROR: Property 'connections' contains multiple connections with the same "
        + "authenticationType: basic"), messages.toString());
  }

  private static ObjectType connection() {
    return object(field("authenticationType", object(field("type", literal("basic")))));
  }

  private static StringType literal(String value) {
    return new StringType(Option.apply(value));
  }

  private static ObjectType object(KeyValuePairType... fields) {
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)).toSeq(), false, false);
  }

  private static KeyValuePairType field(String name, WeaveType value) {
    KeyType key = new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
        JavaConverters.asScalaBuffer(List.of()).toSeq());
    return new KeyValuePairType(key, value, false, false);
  }
}
