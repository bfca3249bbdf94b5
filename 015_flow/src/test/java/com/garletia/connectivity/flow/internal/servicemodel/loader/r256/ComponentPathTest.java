/*
 * Exercises ComponentPath, a singly linked chain of nodes, each holding an optional name and a
 * ComponentType, walked from the head through getNext until it returns null. Paths are built two
 * ways: fromTopDown parses a slash-separated string of name#TYPE segments, and fromComponents
 * takes an ordered list of model components and reads each one's name and type. The other tests
 * check the operations on a built path: getTail, removeTail, to, iteration, toString, value
 * equality and the JSON adapter. Several of them also check that these operations leave the
 * original path unchanged.
 */
package com.garletia.connectivity.flow.internal.servicemodel.loader.r256;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType;
import com.garletia.connectivity.flow.internal.servicemodel.model.ObjectTypeComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OperationComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.OutParameterComponent;
import com.garletia.connectivity.flow.internal.servicemodel.model.ServiceComponent;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its own paths, so no state is shared between tests and they can run in any
 * order.
 */
public class ComponentPathTest {

  @Test
  public void testFromTopDownWithSingleComponent() {
    ComponentPath path =
        ComponentPath.fromTopDown("Intercom#SERVICE");
    assertNotNull(path);
    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());
    assertNull(path.getNext());
  }

  @Test
  public void incorrectComponentType() {
    // The type after '#' is resolved by an exact, case-sensitive enum lookup, so 'Service' does
    // not match SERVICE. The IllegalArgumentException from Enum.valueOf reaches the caller
    // unchanged, which is why its message names the enum's fully qualified class.
    try {
      ComponentPath.fromTopDown("Intercom#Service");
      // Reached only if parsing wrongly accepted the mixed-case type, so a missing exception fails
      // the test instead of passing silently.
      fail("Expected IllegalArgumentException for an unknown component type");
    } catch (IllegalArgumentException e) {
      assertEquals(
          "No enum constant com.garletia.connectivity.flow.internal.servicemodel.model.ComponentType.Service",
          e.getMessage());
    }
  }

  @Test
  public void testFromTopDownWithMultipleComponents() {
    ComponentPath path =
        ComponentPath.fromTopDown(
            "Intercom#SERVICE/CreateContact#OPERATION/OUT_PARAMETER/OBJECT/tags#PROPERTY_TYPE");
    assertNotNull(path);

    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());
    assertNotNull(path.getNext());

    ComponentPath second = path.getNext();
    assertEquals("CreateContact", second.getName());
    assertEquals(ComponentType.OPERATION, second.getComponentType());
    assertNotNull(second.getNext());

    ComponentPath third = second.getNext();
    assertEquals(ComponentType.OUT_PARAMETER, third.getComponentType());
    assertNotNull(third.getNext());

    ComponentPath fourth = third.getNext();
    assertEquals(ComponentType.OBJECT, fourth.getComponentType());
    assertNotNull(fourth.getNext());

    ComponentPath fifth = fourth.getNext();
    assertEquals("tags", fifth.getName());
    assertEquals(ComponentType.PROPERTY_TYPE, fifth.getComponentType());
    assertNull(fifth.getNext());
  }

  @Test
  public void testComplexPathFromConnectorServiceProvider() {
    ComponentPath path =
        ComponentPath.fromTopDown(
            "Intercom#SERVICE/CreateNote#OPERATION/OUT_PARAMETER/OBJECT/author#PROPERTY_TYPE/OBJECT/team_priority_level#PROPERTY_TYPE");
    assertNotNull(path);

    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());

    ComponentPath current = path;
    // A null entry stands for a type-only segment; assertEquals with a null expected value passes
    // only if getName really returns null for that node.
    String[] expectedNames = {
      "Intercom", "CreateNote", null, null, "author", null, "team_priority_level"
    };
    ComponentType[] expectedTypes = {
      ComponentType.SERVICE,
      ComponentType.OPERATION,
      ComponentType.OUT_PARAMETER,
      ComponentType.OBJECT,
      ComponentType.PROPERTY_TYPE,
      ComponentType.OBJECT,
      ComponentType.PROPERTY_TYPE
    };

    // Walks the chain in step with both arrays; for seven segments, seven nodes are visited and
    // current ends as the last node's null next.
    for (int i = 0; i < expectedNames.length; i++) {
      assertNotNull(current);
      assertEquals(expectedNames[i], current.getName());
      assertEquals(expectedTypes[i], current.getComponentType());
      current = current.getNext();
    }

    assertNull(current); // Asegurarse de que no hay más componentes después de los 7 esperados
  }

  @Test
  public void testComplexPathFromBackwardCheck() {
    // A SERVICE followed directly by an OBJECT, with no OPERATION between them, still parses, so
    // fromTopDown does not require an operation after the service.
    ComponentPath path =
        ComponentPath.fromTopDown(
            "Qualtrics#SERVICE/T_SingleDirectory#OBJECT/deduplicationCriteria#PROPERTY_TYPE");
    assertNotNull(path);

    assertEquals("Qualtrics", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());

    ComponentPath current = path;
    String[] expectedNames = {"Qualtrics", "T_SingleDirectory", "deduplicationCriteria"};
    ComponentType[] expectedTypes = {
      ComponentType.SERVICE, ComponentType.OBJECT, ComponentType.PROPERTY_TYPE
    };

    for (int i = 0; i < expectedNames.length; i++) {
      assertNotNull(current);
      assertEquals(expectedNames[i], current.getName());
      assertEquals(expectedTypes[i], current.getComponentType());
      current = current.getNext();
    }

    assertNull(current);
  }

  @Test
  public void testOutParameterEndingInArray() {
    // A path may end on a type-only ARRAY node; the chained getNext calls reach the fourth and
    // final node.
    var componentPath =
        ComponentPath.fromTopDown("ServiceName#SERVICE/OperationB#OPERATION/OUT_PARAMETER/ARRAY");

    assertNotNull(componentPath);

    assertEquals("ServiceName", componentPath.getName());
    assertEquals(ComponentType.SERVICE, componentPath.getComponentType());

    assertEquals("OperationB", componentPath.getNext().getName());
    assertEquals(ComponentType.OPERATION, componentPath.getNext().getComponentType());

    assertEquals(
        ComponentType.OUT_PARAMETER, componentPath.getNext().getNext().getComponentType());
    assertEquals(
        ComponentType.ARRAY, componentPath.getNext().getNext().getNext().getComponentType());
  }

  @DisplayName("Given a list of three components, When calling fromComponents, Then the path is created correctly")
  @Test
  public void testFromComponentsWithThreeComponents() {
    // fromComponents keeps list order and takes each node's type from the component's class and
    // its name from the builder. This gives the same shape as parsing
    // 'Intercom#SERVICE/OperationB#OPERATION/OUT_PARAMETER', except that the third node here
    // carries the name OUT_PARAMETER.
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("OUT_PARAMETER").build()));
    assertNotNull(path);
    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());
    assertEquals("OperationB", path.getNext().getName());
    assertEquals(ComponentType.OPERATION, path.getNext().getComponentType());
    assertEquals(ComponentType.OUT_PARAMETER, path.getNext().getNext().getComponentType());
    assertNull(path.getNext().getNext().getNext());
  }

  @DisplayName("Given a ComponentPath, when calling getTail, then the tail is returned")
  @Test
  public void testGetTail() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("OUT_PARAMETER").build()));
    // getTail follows next links to the node whose next is null; for this three-node path that is
    // the out-parameter node, whose name was set to OUT_PARAMETER in the builder.
    ComponentPath tail = path.getTail();
    assertEquals("OUT_PARAMETER", tail.getName());
    assertEquals(ComponentType.OUT_PARAMETER, tail.getComponentType());
    assertNull(tail.getNext());
  }

  @DisplayName("Given a ComponentPath, when calling removeTail, then the tail is removed")
  @Test
  public void testRemoveTail() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("OUT_PARAMETER").build()));
    ComponentPath tail = path.getTail();
    // removeTail builds a new path rather than cutting the last link: afterwards the original
    // still ends in the same tail, while the new path ends one node earlier.
    ComponentPath newPath = path.removeTail();
    assertNotEquals(path.getTail(), newPath.getTail());
    // to(node) returns the prefix from the head through the given node inclusive, so to(second
    // node) on a three-node path equals the two-node result of removeTail.
    assertEquals(path.to(path.getNext()), newPath);
    assertEquals(tail, path.getTail());
  }

  @DisplayName("Given a ComponentPath, when calling to(another ComponentPath), then the path is created correctly")
  @Test
  public void testTo() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build(),
                ObjectTypeComponent.builder().build()));
    ComponentPath expectedPath =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build()));
    // path.getNext().getNext() is the third node, so the expected prefix has three components and
    // drops the trailing OBJECT. The comparison is by value because expectedPath is a separately
    // built instance.
    assertEquals(expectedPath, path.to(path.getNext().getNext()));
  }

  @DisplayName("Given a ComponentPath with just one component, when calling to(another ComponentPath), then the head is returned")
  @Test
  public void testToWithOneComponent() {
    ComponentPath path =
        ComponentPath.fromComponents(List.of(ServiceComponent.builder().name("Intercom").build()));
    ComponentPath.fromComponents(
        List.of(ServiceComponent.builder().name("Intercom").build()));
    // With one node, getNext() is null, and to(null) yields a path equal to the single-node path.
    assertEquals(path, path.to(path.getNext()));
  }

  @DisplayName("Given a ComponentPath with just one component, when calling removeTail, then the path is unchanged")
  @Test
  public void testRemoveTailWithOneComponent() {
    ComponentPath path =
        ComponentPath.fromComponents(List.of(ServiceComponent.builder().name("Intercom").build()));
    // Removing the tail of a one-node path neither empties it nor throws; the result equals the
    // original.
    ComponentPath newPath = path.removeTail();
    assertEquals(path, newPath);
  }

  @DisplayName("Given a ComponentPath, when calling toString, then the String representation is returned")
  @Test
  public void testToString() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build(),
                ObjectTypeComponent.builder().build()));
    // toString joins name#TYPE segments with '/'. The ObjectTypeComponent has no name set, so its
    // segment renders as '#OBJECT' with nothing before the '#'. The out parameter shows its
    // builder name here, unlike the type-only form fromTopDown accepts.
    assertEquals(
        "Intercom#SERVICE/OperationB#OPERATION/outName#OUT_PARAMETER/#OBJECT", path.toString());
  }

  @DisplayName("Given a ComponentPath, when calling iterator, then returns a correct iterator")
  @Test
  public void testIterator() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build(),
                ObjectTypeComponent.builder().build()));
    // The iterator yields nodes rather than names, starting at the head and following next links;
    // hasNext turns false after the fourth node.
    Iterator<ComponentPath> iterator = path.iterator();
    assertTrue(iterator.hasNext());
    assertEquals("Intercom", iterator.next().getName());
    assertTrue(iterator.hasNext());
    assertEquals("OperationB", iterator.next().getName());
    assertTrue(iterator.hasNext());
    assertEquals("outName", iterator.next().getName());
    assertTrue(iterator.hasNext());
    assertEquals(ComponentType.OBJECT, iterator.next().getComponentType());
    assertFalse(iterator.hasNext());
  }

  @DisplayName("Given a ComponentPath, when calling iterator#next with the empty iterator, then throws NoSuchElementException")
  @Test
  public void testIteratorThrowsExceptionWhenNextOnEmpty() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build(),
                ObjectTypeComponent.builder().build()));
    Iterator<ComponentPath> iterator = path.iterator();
    assertEquals("Intercom", iterator.next().getName());
    assertEquals("OperationB", iterator.next().getName());
    assertEquals("outName", iterator.next().getName());
    assertEquals(ComponentType.OBJECT, iterator.next().getComponentType());
    // After the last node, next throws NoSuchElementException instead of returning null, as the
    // Iterator contract requires.
    assertThrows(NoSuchElementException.class, () -> iterator.next());
  }

  @DisplayName("Given a set of ComponentPath, when trying to get them, the equals and hashCode are correct")
  @Test
  public void testEqualsAndHashCode() {
    // Each supplier builds a fresh, separate instance on every get, so the contains checks succeed
    // only if equals and hashCode compare paths by content rather than identity.
    var path1 =
        (Supplier<ComponentPath>)
            () ->
                ComponentPath.fromComponents(
                    List.of(
                        ServiceComponent.builder().name("Intercom").build(),
                        OperationComponent.builder().name("OperationB").build(),
                        OutParameterComponent.builder().name("outName").build(),
                        ObjectTypeComponent.builder().build()));
    var path2 =
        (Supplier<ComponentPath>)
            () ->
                ComponentPath.fromComponents(
                    List.of(
                        ServiceComponent.builder().name("Netsuite").build(),
                        OperationComponent.builder().name("OperationNetsuite").build(),
                        OutParameterComponent.builder().name("outNetsuite").build(),
                        ObjectTypeComponent.builder().build()));
    var path3 =
        (Supplier<ComponentPath>)
            () ->
                ComponentPath.fromComponents(
                    List.of(
                        ServiceComponent.builder().name("Salesforce").build(),
                        OperationComponent.builder().name("OperationSalesforce").build(),
                        OutParameterComponent.builder().name("outSalesforce").build(),
                        ObjectTypeComponent.builder().build()));

    // Set.of rejects duplicate elements with IllegalArgumentException, so this line also requires
    // the three paths with different names to be unequal to one another.
    var paths = Set.of(path1.get(), path2.get(), path3.get());
    assertTrue(paths.contains(path1.get()));
    assertTrue(paths.contains(path2.get()));
    assertTrue(paths.contains(path3.get()));
  }

  @DisplayName("Given a ComponentPath, When serializing with ComponentPathTypeAdapter, then it is serialized correctly")
  @Test
  public void testSerialize() {
    ComponentPath path =
        ComponentPath.fromComponents(
            List.of(
                ServiceComponent.builder().name("Intercom").build(),
                OperationComponent.builder().name("OperationB").build(),
                OutParameterComponent.builder().name("outName").build(),
                ObjectTypeComponent.builder().build()));
    // The nested adapter writes a path as a single JSON string holding its toString form, hence
    // the escaped quotes around the expected value.
    ComponentPath.ComponentPathTypeAdapter componentPathTypeAdapter =
        new ComponentPath.ComponentPathTypeAdapter();

    assertEquals(
        "\"Intercom#SERVICE/OperationB#OPERATION/outName#OUT_PARAMETER/#OBJECT\"",
        componentPathTypeAdapter.toJson(path));
  }
}
