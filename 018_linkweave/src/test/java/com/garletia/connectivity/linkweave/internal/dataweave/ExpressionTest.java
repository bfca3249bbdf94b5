/*
 * Tests that Expression compiles selection scripts and evaluates them against fixed bindings plus
 * an execResult variable built from hand-made DataWeave values. The text, array, object and result
 * helpers wrap Java strings, arrays and maps as DW values. eval compiles a script and converts its
 * result to Java with BINDINGS and the execResult map. The tests cover field, index and sizeOf
 * selection, null or false for missing parts, the error messages for unknown variables and
 * non-numeric values, and which scripts supported accepts.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.values.StringValue;
import org.mule.weave.v2.model.values.Value;
import org.mule.weave.v2.runtime.SimpleDataWeaveValue;
import org.mule.weave.v2.runtime.api.ArrayDWValue;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWNameValue;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWValue;
import org.mule.weave.v2.runtime.api.ObjectDWValue;

/**
 * The selection expressions evaluated on an execute result and scripting bindings.
 */
class ExpressionTest {

  /** {items: [{name: "a"}, {name: "b"}], nextPage: "p2"} */
  private static final DWExecuteResult EXEC_RESULT = result(object(Map.of(
      "items", array(object(Map.of("name", text("a"))), object(Map.of("name", text("b")))),
      "nextPage", text("p2"))));

  /**
   * i is 1, so items[i] picks the second item; s is a string, which lets a test reach the
   * non-numeric variable error.
   */
  private static final DWScriptingBindings BINDINGS = DWScriptingBindings.builder().addBinding("i", 1).addBinding("s", "x").build();

  private static Object eval(String script) {
    // Each call compiles the script again; the map names the execute results that a script can
    // select from, beside the scripting bindings.
    return Expression.compile(script).toJava(BINDINGS, Map.of("execResult", EXEC_RESULT));
  }

  @Test
  void selectsFieldsItemsAndSizesOnBindings() {
    // Indexing is zero-based, so i = 1 selects {name: "b"}.
    assertEquals("b", eval("execResult.items[i].name"));
    assertEquals(2, eval("sizeOf(execResult.items)"));
    assertEquals("p2", eval("execResult.nextPage"));
    // A whole array converts to a Java list of maps whose values are plain Java strings.
    assertEquals(List.of(Map.of("name", "a"), Map.of("name", "b")), eval("execResult.items"));
    assertEquals(1, eval("i"));
  }

  @Test
  void missingFieldsAndItemsGiveNullOrFalse() {
    // Selecting through a missing field gives null instead of throwing.
    assertNull(eval("execResult.missing.name"));
    assertTrue((Boolean) eval("execResult.items[i]?"));
    // With i bound to 5 the index is past the two items, so plain selection gives null and the ?
    // form gives false.
    assertNull(Expression.compile("execResult.items[i]").toJava(DWScriptingBindings.builder().addBinding("i", 5).build(),
                                                                 Map.of("execResult", EXEC_RESULT)));
    assertFalse((Boolean) Expression.compile("execResult.items[i]?").toJava(DWScriptingBindings.builder().addBinding("i", 5).build(),
                                                                             Map.of("execResult", EXEC_RESULT)));
  }

  @Test
  void rejectsUnknownAndNonNumericVariablesAndBadTargets() {
    assertEquals("Unknown variable: other", assertThrows(IllegalArgumentException.class, () -> eval("other.x")).getMessage());
    // The message carries the bound value "x", not the variable name s.
    assertEquals("Unknown variable type x", assertThrows(IllegalArgumentException.class, () -> eval("s")).getMessage());
    assertThrows(IllegalArgumentException.class, () -> eval("sizeOf(execResult.nextPage)"));
    assertThrows(IllegalArgumentException.class, () -> eval("execResult.nextPage.x"));
  }

  @Test
  void supportsSelectionsOnly() {
    assertTrue(Expression.supported("sizeOf(execResult.items)"));
    // supported accepts a root named result and the ?. form, so it does not require the root
    // execResult.
    assertTrue(Expression.supported("result.items[i]?.name"));
    // Both an indexed selection like items[0] and a write call are refused by supported.
    assertFalse(Expression.supported("items[0]"));
    assertFalse(Expression.supported("write(result, 'application/json')"));
  }

  private static DWValue text(String text) {
    Value<String> value = new StringValue(text);
    return new SimpleDataWeaveValue(value, null, null);
  }

  private static ArrayDWValue array(DWValue... elements) {
    // ArrayDWValue is built as a lambda that hands back the given elements.
    return () -> elements;
  }

  private static ObjectDWValue object(Map<String, DWValue> entries) {
    // Each map entry becomes a name-value pair whose qualified name is a lambda returning the key;
    // Map.of has no fixed order, so no test depends on field order.
    return () -> entries.entrySet().stream().map(e -> new DWNameValue() {
      @Override
      public org.mule.weave.v2.runtime.api.DWQualifiedName getName() {
        return e::getKey;
      }

      @Override
      public DWValue getValue() {
        return e.getValue();
      }
    }).toArray(DWNameValue[]::new);
  }

  private static DWExecuteResult result(DWValue value) {
    return new DWExecuteResult() {
      @Override
      public DWValue toDWValue() {
        return value;
      }

      @Override
      public Value<?> getMaterializedValue() {
        // Throws, so the tests pass only while Expression reads values through toDWValue.
        throw new UnsupportedOperationException();
      }
    };
  }
}
