/*
 * Runs the shared interpreter suite against a connector loaded from a DataWeave module, and adds a
 * query-builder test. Both models come from LanguageModelLoader using the factory's loader and the
 * same element type name; the extra test loads a second module. unpojoObject and unpojo use
 * reflection to turn the query model objects into nested maps, lists and simple values so they can
 * be passed as operation parameters. Each query result is checked with assertRecord against the
 * expected query text.
 */
package com.garletia.connectivity.flow.api.interpreter;

import static com.garletia.connectivity.flow.api.model.ReleaseStatus.PILOT;
import static com.garletia.connectivity.flow.api.model.query.QueryOrder.ASC;
import static com.garletia.connectivity.flow.api.model.query.QueryOrder.DESC;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.garletia.connectivity.flow.api.loader.FlowConnectorLoader;
import com.garletia.connectivity.flow.api.loader.FlowModelLoaderFactory;
import com.garletia.connectivity.flow.api.model.FlowConnectionProviderModel;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.model.ReleaseStatus;
import com.garletia.connectivity.flow.api.model.query.AndQueryFilter;
import com.garletia.connectivity.flow.api.model.query.BinaryQueryCondition;
import com.garletia.connectivity.flow.api.model.query.CustomQueryFieldSelection;
import com.garletia.connectivity.flow.api.model.query.NAryQueryCondition;
import com.garletia.connectivity.flow.api.model.query.QueryFieldNoOrder;
import com.garletia.connectivity.flow.api.model.query.QueryFieldOrderPair;
import com.garletia.connectivity.flow.api.model.query.QueryManyFieldsManySortingOrder;
import com.garletia.connectivity.flow.api.model.query.QueryManyFieldsSingleSortingOrder;
import com.garletia.connectivity.flow.api.model.query.QuerySingleFieldOrder;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * The per-class lifecycle makes JUnit build one instance, so the base constructor loads the model
 * once for all tests in this class.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class GeneratedFlowConnectorModelInterpreterTest extends AbstractFlowModelInterpreterTest {

  /**
   * Loads the module at version 1.0.0 with GA status; the base constructor calls this before this
   * class's fields exist, so it uses only the inherited engine.
   */
  @Override
  protected FlowConnectorModel generateConnectorModel() {
    final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new FlowModelLoaderFactory().create(),
            "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement");
    return modelLoader.loadModule("twilio::Connector",
        new FlowConnectorLoader.ExtraData("1.0.0", ReleaseStatus.GA));
  }

  /**
   * Loads a separate module instead of the suite's model and runs one operation four times,
   * changing only the ordering clause each time.
   */
  @Test
  public void testExecuteQueryBuilderOperation() {
    final LanguageModelLoader<FlowConnectorModel, FlowConnectorModel.Builder> modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new FlowModelLoaderFactory().create(),
            "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement");
    final FlowConnectorModel flowConnectorModel =
        modelLoader.loadModule("querybuilder::Connector",
            new FlowConnectorLoader.ExtraData("0.0.1", PILOT));

    final FlowConnectionProviderModel connectionProvider =
        (FlowConnectionProviderModel) flowConnectorModel.getConnections().get(0);
    OperationModel operation = flowConnectorModel.getOperation("queryBuilder");

    // A conjunction of three conditions; the expected text shows them joined with AND in list
    // order, with isNull written as name = null.
    AndQueryFilter filter = new AndQueryFilter(
        List.of(new BinaryQueryCondition("name", "isNull", true),
            new BinaryQueryCondition("description", "equals", "desc1"),
            new NAryQueryCondition("age", "between", new Object[] {18, 60})));
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("objectType", "Accounts");
    // The interpreter receives plain maps built by reflection, not the query objects themselves.
    parameters.put("projectedFields",
        unpojoObject(new CustomQueryFieldSelection(List.of("name", "description"))));
    parameters.put("filter", unpojoObject(filter));
    parameters.put("limit", 2);
    parameters.put("offset", 0);
    // singleOrderParams and the later aliases are the same map as parameters, so each put of
    // orderBy replaces the previous clause while the other keys carry over.
    Map<String, Object> singleOrderParams = parameters;
    singleOrderParams.put("orderBy",
        unpojoObject(new QuerySingleFieldOrder(new QueryFieldOrderPair("id", DESC))));
    OperationResult<Object> operationResult =
        modelInterpreter.executeOperation(connectionProvider, getConnectionInfo(), operation,
            singleOrderParams);

    assertThat(operationResult, not(nullValue()));
    // Expected text: projection, source and filter, then ORDER BY id DESC, then LIMIT 2 OFFSET 0
    // from the limit and offset parameters.
    assertRecord((Map<?, ?>) operationResult.getValue(),
        "SELECT name, description FROM Accounts WHERE name = null AND description = 'desc1' AND age between 18 and 60 "
            + "ORDER BY id DESC LIMIT 2 OFFSET 0");

    // No order
    Map<String, Object> noOrderParams = parameters;
    // A no-order selection drops the ORDER BY clause from the expected text altogether.
    noOrderParams.put("orderBy", unpojoObject(new QueryFieldNoOrder()));
    OperationResult<Object> operationResultNoOrder =
        modelInterpreter.executeOperation(connectionProvider, getConnectionInfo(), operation,
            noOrderParams);

    assertThat(operationResultNoOrder, not(nullValue()));
    assertRecord((Map<?, ?>) operationResultNoOrder.getValue(),
        "SELECT name, description FROM Accounts WHERE name = null AND description = 'desc1' AND age between 18 and 60 "
            + "LIMIT 2 OFFSET 0");

    // Many fields by many different order
    Map<String, Object> manyFieldsManyOrderParams = parameters;
    // Each pair keeps its own direction, so the expected clause reads id DESC, name ASC.
    ArrayList<QueryFieldOrderPair> fields = new ArrayList<>();
    fields.add(new QueryFieldOrderPair("id", DESC));
    fields.add(new QueryFieldOrderPair("name", ASC));
    manyFieldsManyOrderParams.put("orderBy",
        unpojoObject(new QueryManyFieldsManySortingOrder(fields)));
    OperationResult<Object> operationResultManyFieldsManyOrder =
        modelInterpreter.executeOperation(connectionProvider, getConnectionInfo(), operation,
            manyFieldsManyOrderParams);

    assertThat(operationResultManyFieldsManyOrder, not(nullValue()));
    assertRecord((Map<?, ?>) operationResultManyFieldsManyOrder.getValue(),
        "SELECT name, description FROM Accounts WHERE name = null AND description = 'desc1' AND age between 18 and 60 "
            + "ORDER BY id DESC, name ASC LIMIT 2 OFFSET 0");

    // Many fields by same order
    Map<String, Object> manyFieldsSingleOrderParams = parameters;
    // A single direction for several fields appears only once, after the last field, as in id,
    // name ASC.
    manyFieldsSingleOrderParams.put("orderBy",
        unpojoObject(new QueryManyFieldsSingleSortingOrder(new ArrayList<>(List.of("id", "name")), ASC)));
    OperationResult<Object> operationResultManyFieldsSingleOrder =
        modelInterpreter.executeOperation(connectionProvider, getConnectionInfo(), operation,
            manyFieldsSingleOrderParams);

    assertThat(operationResultManyFieldsSingleOrder, not(nullValue()));
    assertRecord((Map<?, ?>) operationResultManyFieldsSingleOrder.getValue(),
        "SELECT name, description FROM Accounts WHERE name = null AND description = 'desc1' AND age between 18 and 60 "
            + "ORDER BY id, name ASC LIMIT 2 OFFSET 0");
  }

  /**
   * Requires exactly one record in the result's records list, with name equal to the literal
   * "query" and description equal to the expected query text; assertInstanceOf fails the test when
   * either value has the wrong type.
   */
  private static void assertRecord(Map<?, ?> result, String query) {
    List<?> records = assertInstanceOf(List.class, result.get("records"));
    assertThat(records, hasSize(1));
    Map<?, ?> firstRecord = assertInstanceOf(Map.class, records.get(0));
    assertThat(firstRecord, hasEntry("name", "query"));
    assertThat(firstRecord, hasEntry("description", query));
  }

  /**
   * Builds a map from every public get method not declared by Object. Each key is the method name
   * without get and with its first letter lowercased, so getProjectedFields becomes
   * projectedFields. Values pass through unpojo, so nested objects are converted recursively.
   */
  private Map<?, ?> unpojoObject(Object object) {
    HashMap<String, Object> map = new HashMap<>();

    for (Method method : object.getClass().getMethods()) {
      // Skips getClass, which Object declares and which would otherwise add a class entry.
      if (method.getDeclaringClass() != Object.class) {
        String methodName = method.getName();

        if (methodName.startsWith("get")) {
          String name = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
          Object value;

          try {
            // The method is invoked with no arguments, so a get method that takes parameters fails
            // here and is rethrown with the method named in the message.
            value = method.invoke(object);
          } catch (Exception e) {
            throw new RuntimeException("calling: " + method, e);
          }

          map.put(name, unpojo(value));
        } else if (methodName.startsWith("is")) {
          throw new UnsupportedOperationException();
        }
      }
    }

    return map;
  }

  /**
   * Collections become lists of converted elements and enums become their toString text. Strings,
   * numbers, booleans and null are returned unchanged, and any other object becomes a map through
   * unpojoObject.
   */
  private @Nullable Object unpojo(@Nullable Object value) {
    if (value instanceof Collection) {
      return ((Collection<?>) value).stream().map(this::unpojo).toList();
    } else if (value instanceof Enum) {
      return value.toString();
    } else if (value instanceof String || value instanceof Number || value instanceof Boolean
        || value == null) {
      return value;
    } else {
      return unpojoObject(value);
    }
  }
}
