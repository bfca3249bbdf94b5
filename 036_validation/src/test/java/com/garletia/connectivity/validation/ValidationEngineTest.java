/*
 * Builds a connector type with the linkweave type helpers and runs the ValidationEngine over it
 * with a chosen set of rule classes. Each reported issue is collected as a "LEVEL path: message"
 * string. There are three operations: one whose executor returns a success-or-error result, one
 * with no executor, and one whose executor returns a plain string. Only the last two are expected
 * to be reported, in that order.
 */
package com.garletia.connectivity.validation;

import static com.garletia.connectivity.linkweave.Types.array;
import static com.garletia.connectivity.linkweave.Types.field;
import static com.garletia.connectivity.linkweave.Types.intersection;
import static com.garletia.connectivity.linkweave.Types.object;
import static com.garletia.connectivity.linkweave.Types.reference;
import static com.garletia.connectivity.linkweave.Types.string;
import static com.garletia.connectivity.linkweave.Types.union;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.validation.rules.ArrayRule;
import com.garletia.connectivity.validation.rules.ExecutorRule;
import com.garletia.connectivity.validation.rules.MessageRule;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;
import com.garletia.connectivity.validation.rules.ObjectRule;
import com.garletia.connectivity.validation.rules.OperationRule;
import com.garletia.connectivity.validation.rules.ReferenceRule;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * The validation engine run on a connector type built in code, reporting to an issue sink.
 */
class ValidationEngineTest {

  /** Queues the connector's operations, as the languages' configurations do. */
  public static class OperationsRule extends NamedComponentsRule {
    public OperationsRule() {
      // Passes the owner type CONNECTOR, the property name "operations" and the item type
      // OPERATION to NamedComponentsRule.
      super(ValidatableType.CONNECTOR, "operations", ValidatableType.OPERATION, true);
    }
  }

  /**
   * The error shape is an intersection of an object holding a "value" of any type with an object
   * holding a kind, string categories and a nullable description. result() uses it for the failure
   * branch.
   */
  private static final WeaveType ERROR = intersection(object(field("value", new AnyType())),
                                                      object(field("kind", string()), field("categories", array(string())),
                                                             field("description", union(string(), new NullType()))));

  @Test
  void reportsTheIssuesOfAConnectorToTheSink() {
    // Account is a named reference, so the well-formed operation exercises ReferenceRule on its
    // result value.
    WeaveType account = reference("Account", object(field("name", string())));
    ObjectType connector = object(field("operations", object(
        field("getAccount", object(field("executor", executor(object(field("id", string())), result(account))))),
        field("noExecutor", object(field("name", string()))),
        field("badResult", object(field("executor", executor(object(), string())))))));
    List<String> reported = new ArrayList<>();
    // The sink flattens each issue into one comparable string, for example "ERROR
    // CONNECTOR.noExecutor: Missing executor property in operation definition".
    IssueSink sink = new IssueSink() {
      @Override
      public void accept(Issue issue, @Nullable Validatable<?> current) {
        // When there is no current validatable, the path part is empty, which would give "ERROR :
        // message".
        reported.add(issue.getLevel() + " " + (current == null ? "" : current.pathDescription()) + ": " + issue.getMessage());
      }
    };

    // The rule classes listed here are the only rules the engine applies. The final argument is
    // passed as null.
    new ValidationEngine(connector, sink, ValidationConfiguration.withRuleClasses(OperationsRule.class, OperationRule.class,
        ExecutorRule.class, MessageRule.class, ObjectRule.class, ArrayRule.class, ReferenceRule.class), null).run();

    // Printing the collected issues shows them in the test output when the assertion below fails.
    reported.forEach(System.out::println);
    // List equality checks both content and order, and also confirms that getAccount produced no
    // issue at all.
    assertEquals(List.of("ERROR CONNECTOR.noExecutor: Missing executor property in operation definition",
                         "ERROR CONNECTOR.badResult.executor: " + ExecutorRule.WRONG_EXECUTOR_RETURN_TYPE_ERROR), reported);
  }

  /**
   * Builds a function type with an "input" parameter and a "connection" parameter of any type,
   * returning the given type.
   */
  private static FunctionType executor(WeaveType input, WeaveType returned) {
    return new FunctionType(JavaConverters.asScalaBuffer(List.of(new FunctionTypeParameter("input", input, false),
                                                                  new FunctionTypeParameter("connection", new AnyType(), false))), returned);
  }

  private static WeaveType result(WeaveType value) {
    // The union is told apart by literal booleans: success true carries a value, and success false
    // carries an error of the ERROR shape.
    return union(object(field("success", new BooleanType(Option.apply(true), null)), field("value", value)),
                 object(field("success", new BooleanType(Option.apply(false), null)), field("error", ERROR)));
  }
}
