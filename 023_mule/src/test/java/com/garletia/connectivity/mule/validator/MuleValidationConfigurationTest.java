package com.garletia.connectivity.mule.validator;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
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
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

class MuleValidationConfigurationTest {

  private static ObjectType object(KeyValuePairType... properties) {
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(properties)), false, false);
  }

  private static KeyValuePairType property(String name, WeaveType value) {
    return new KeyValuePairType(new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
                                            JavaConverters.asScalaBuffer(List.of())), value, false, false);
  }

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

  @Test
  void reportsConnectionsThatAreNotAnObject() {
    ObjectType connector = object(property("name", new StringType(Option.empty())),
                                  property("connections", new StringType(Option.empty())));

    assertThat(validate(connector),
               contains("ERROR Invalid type for property 'connections'. Expected: Object; Actual: String"));
  }

  @Test
  void acceptsConnectionsObject() {
    assertThat(validate(object(property("connections", object()))), empty());
  }
}
