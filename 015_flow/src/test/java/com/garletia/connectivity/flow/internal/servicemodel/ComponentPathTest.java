/*
 * Exercises ComponentPath, a chain of name and type nodes linked through getNext, through its two
 * factories. fromTopDown parses slash-separated segments written as name#TYPE or as a bare TYPE,
 * and fromComponents builds the chain from a list of service-model components. Later tests walk
 * the chain with getNext or the iterator and check getTail, removeTail, to, toString, equals and
 * hashCode, and the JSON text from the nested ComponentPathTypeAdapter. The expectations show that
 * a bare segment becomes a node with a null name, and that toString prints a nameless node as just
 * #TYPE.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.garletia.connectivity.flow.api.servicemodel.ComponentType;
import com.garletia.connectivity.flow.api.servicemodel.ObjectTypeComponent;
import com.garletia.connectivity.flow.api.servicemodel.OperationComponent;
import com.garletia.connectivity.flow.api.servicemodel.OutParameterComponent;
import com.garletia.connectivity.flow.api.servicemodel.ServiceComponent;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ComponentPathTest {

  @Test
  public void testFromTopDownWithSingleComponent() {
    // A single segment yields one node with a null getNext; the text after '#' becomes the
    // ComponentType.
    ComponentPath path = ComponentPath.fromTopDown("Intercom#SERVICE");

    assertNotNull(path);
    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());
    assertNull(path.getNext());
  }

  @Test
  public void incorrectComponentType(){

    try {
      // The type text is matched case-sensitively against the enum constant names, so 'Service' is
      // rejected. The expected message below has the form Enum.valueOf uses for an unknown name,
      // so changing how the type is parsed would break this assertion.
      ComponentPath.fromTopDown("Intercom#Service");
      // fail is reached only if no exception was thrown, so a lower-case type that is silently
      // accepted fails the test instead of passing it.
      fail("Expected IllegalArgumentException for wrongly cased component type");
    } catch (IllegalArgumentException e) {
      assertEquals("No enum constant com.garletia.connectivity.flow.api.servicemodel.ComponentType.Service", e.getMessage());
    }

  }

  @Test
  public void testFromTopDownWithMultipleComponents() {
    // Segments without '#', here OUT_PARAMETER and OBJECT, are read as a type alone. This test
    // checks only their types; the next test shows their names are null.
    ComponentPath path = ComponentPath.fromTopDown("Intercom#SERVICE/CreateContact#OPERATION/OUT_PARAMETER/OBJECT/tags#PROPERTY_TYPE");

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

    // The fifth node comes from the last of five segments, so the chain must end there.
    assertNull(fifth.getNext());
  }

  @Test
  public void testComplexPathFromConnectorServiceProvider() {
    ComponentPath path = ComponentPath.fromTopDown("Intercom#SERVICE/CreateNote#OPERATION/OUT_PARAMETER/OBJECT/author#PROPERTY_TYPE/OBJECT/team_priority_level#PROPERTY_TYPE");

    assertNotNull(path);

    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());

    // Iterate through all components and assert their names and types
    String[] expectedNames = {"Intercom", "CreateNote", null, null, "author", null, "team_priority_level"};
    ComponentType[] expectedTypes = {ComponentType.SERVICE, ComponentType.OPERATION, ComponentType.OUT_PARAMETER,
        ComponentType.OBJECT, ComponentType.PROPERTY_TYPE, ComponentType.OBJECT, ComponentType.PROPERTY_TYPE};
    ComponentPath current = path;

    // Index i holds the expected name and type of the i-th node, and null names are the bare
    // segments. The loop walks exactly seven nodes and the assertNull after it rules out an
    // eighth, so a chain that is too short fails inside the loop and one that is too long fails
    // after it.
    for (int i = 0; i < expectedNames.length; i++) {
      assertNotNull(current);
      assertEquals(expectedNames[i], current.getName());
      assertEquals(expectedTypes[i], current.getComponentType());
      current = current.getNext();
    }

    assertNull(current);
  }

  @Test
  public void testComplexPathFromBackwardCheck() {
    // A named OBJECT segment sitting directly under SERVICE, with no operation or parameter
    // between them, is accepted by the parser.
    ComponentPath path = ComponentPath.fromTopDown("Qualtrics#SERVICE/T_SingleDirectory#OBJECT/deduplicationCriteria#PROPERTY_TYPE");

    assertNotNull(path);

    assertEquals("Qualtrics", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());

    // Iterate through all components and assert their names and types
    String[] expectedNames = {"Qualtrics", "T_SingleDirectory", "deduplicationCriteria"};
    ComponentType[] expectedTypes = {ComponentType.SERVICE, ComponentType.OBJECT, ComponentType.PROPERTY_TYPE};
    ComponentPath current = path;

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
    // ServiceName#SERVICE/OperationB#OPERATION/OUT_PARAMETER/ARRAY
    ComponentPath componentPath = ComponentPath.fromTopDown("ServiceName#SERVICE/OperationB#OPERATION/OUT_PARAMETER/ARRAY");
    assertNotNull(componentPath);
    assertEquals("ServiceName", componentPath.getName());
    assertEquals(ComponentType.SERVICE, componentPath.getComponentType());
    assertEquals("OperationB", componentPath.getNext().getName());
    assertEquals(ComponentType.OPERATION, componentPath.getNext().getComponentType());
    assertEquals(ComponentType.OUT_PARAMETER, componentPath.getNext().getNext().getComponentType());
    // A bare ARRAY as the final segment becomes the fourth node, reached by chaining getNext three
    // times from the head.
    assertEquals(ComponentType.ARRAY, componentPath.getNext().getNext().getNext().getComponentType());
  }

  @Test
  @DisplayName("Given a list of three components, When calling fromComponents, Then the path is created correctly")
  public void testFromComponentsWithThreeComponents() {
    // Each node's ComponentType comes from the component's class, not from its name. The
    // OutParameterComponent here happens to be named with the text OUT_PARAMETER, and testGetTail
    // shows that name is kept as the node's name.
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("OUT_PARAMETER").build()));

    assertNotNull(path);
    assertEquals("Intercom", path.getName());
    assertEquals(ComponentType.SERVICE, path.getComponentType());
    assertEquals("OperationB", path.getNext().getName());
    assertEquals(ComponentType.OPERATION, path.getNext().getComponentType());
    assertEquals(ComponentType.OUT_PARAMETER, path.getNext().getNext().getComponentType());
    // Three components give exactly three nodes.
    assertNull(path.getNext().getNext().getNext());
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling getTail, then the tail is returned")
  public void testGetTail() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("OUT_PARAMETER").build()));

    // getTail returns the last node of the chain, the one whose getNext is null.
    ComponentPath tail = path.getTail();

    // Unlike a bare OUT_PARAMETER segment parsed by fromTopDown, a node built from a named
    // OutParameterComponent keeps that name.
    assertEquals("OUT_PARAMETER", tail.getName());
    assertEquals(ComponentType.OUT_PARAMETER, tail.getComponentType());
    assertNull(tail.getNext());
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling removeTail, then the tail is removed")
  public void testRemoveTail() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("OUT_PARAMETER").build()));

    ComponentPath tail = path.getTail();
    // removeTail returns a new path and leaves the original as it was. Its result equals
    // path.to(path.getNext()), which is the service and operation nodes, while the original still
    // ends at the out-parameter node.
    ComponentPath newPath = path.removeTail();

    // The tails differ because the new path ends at the operation node and the original still ends
    // at the out-parameter node.
    assertNotEquals(path.getTail(), newPath.getTail());
    assertEquals(path.to(path.getNext()), newPath);
    // The original's tail is the same node as before the call, so removeTail did not shorten the
    // chain in place.
    assertEquals(tail, path.getTail());
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling to(another ComponentPath), then the path is created correctly")
  public void testTo() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));
    ComponentPath expectedPath = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build()));

    // to(node) gives the prefix from the head through the given node, inclusive. Passing the third
    // node drops only the trailing OBJECT node, and the result equals a separately built
    // three-component path, so equality compares content, not identity.
    assertEquals(expectedPath, path.to(path.getNext().getNext()));
  }

  @Test
  @DisplayName("Given a ComponentPath with just one component, when calling to(another ComponentPath), then the head is returned")
  public void testToWithOneComponent() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build()));
    ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build()));

    // With one node getNext is null, and to(null) returns a path equal to the whole one-node path.
    assertEquals(path, path.to(path.getNext()));
  }

  @Test
  @DisplayName("Given a ComponentPath with just one component, when calling removeTail, then the path is unchanged")
  public void testRemoveTailWithOneComponent() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build()));
    // removeTail on a single node does not produce an empty path; it returns a path equal to the
    // original.
    ComponentPath newPath = path.removeTail();

    assertEquals(path, newPath);
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling toString, then the String representation is returned")
  public void testToString() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));

    // Nodes are joined by '/' as name#TYPE, and the nameless ObjectTypeComponent prints as
    // '#OBJECT' with nothing before the '#'. This differs from the fromTopDown input form, where a
    // nameless segment has no '#' at all.
    assertEquals("Intercom#SERVICE/OperationB#OPERATION/outName#OUT_PARAMETER/#OBJECT", path.toString());
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling iterator, then returns a correct iterator")
  public void testIterator() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));

    // The iterator returns the head first and then each following node in order, and hasNext turns
    // false after the tail.
    Iterator<ComponentPath> iterator = path.iterator();
    assertTrue(iterator.hasNext());
    assertEquals("Intercom", iterator.next().getName());
    assertTrue(iterator.hasNext());
    assertEquals("OperationB", iterator.next().getName());
    assertTrue(iterator.hasNext());
    assertEquals("outName", iterator.next().getName());
    assertTrue(iterator.hasNext());
    // The fourth node has no name, so its type is checked instead.
    assertEquals(ComponentType.OBJECT, iterator.next().getComponentType());
    assertFalse(iterator.hasNext());
  }

  @Test
  @DisplayName("Given a ComponentPath, when calling iterator#next with the empty iterator, then throws NoSuchElementException")
  public void testIteratorThrowsExceptionWhenNextOnEmpty() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));

    Iterator<ComponentPath> iterator = path.iterator();
    assertEquals("Intercom", iterator.next().getName());
    assertEquals("OperationB", iterator.next().getName());
    assertEquals("outName", iterator.next().getName());
    assertEquals(ComponentType.OBJECT, iterator.next().getComponentType());
    // After the last node, next throws NoSuchElementException, as the Iterator contract requires,
    // rather than returning null.
    assertThrows(NoSuchElementException.class, () -> iterator.next());
  }

  @Test
  @DisplayName("Given a set of ComponentPath, when trying to get them, the equals and hashCode are correct")
  public void testEqualsAndHashCode() {
    // Each get builds a fresh instance, so the contains checks below pass only if equals and
    // hashCode compare content and not identity.
    Supplier<ComponentPath> path1 = () -> ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));

    Supplier<ComponentPath> path2 = () -> ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Netsuite").build(),
        OperationComponent.builder().name("OperationNetsuite").build(),
        OutParameterComponent.builder().name("outNetsuite").build(),
        ObjectTypeComponent.builder().build()));

    Supplier<ComponentPath> path3 = () -> ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Salesforce").build(),
        OperationComponent.builder().name("OperationSalesforce").build(),
        OutParameterComponent.builder().name("outSalesforce").build(),
        ObjectTypeComponent.builder().build()));

    // Set.of throws on duplicate elements, so building this set also shows that the three paths
    // are unequal to one another.
    Set<ComponentPath> paths = Set.of(path1.get(), path2.get(), path3.get());

    assertTrue(paths.contains(path1.get()));
    assertTrue(paths.contains(path2.get()));
    assertTrue(paths.contains(path3.get()));
  }

  @Test
  @DisplayName("Given a ComponentPath, When serializing with ComponentPathTypeAdapter, then it is serialized correctly")
  public void testSerialize() {
    ComponentPath path = ComponentPath.fromComponents(List.of(
        ServiceComponent.builder().name("Intercom").build(),
        OperationComponent.builder().name("OperationB").build(),
        OutParameterComponent.builder().name("outName").build(),
        ObjectTypeComponent.builder().build()));
    // The adapter is nested in ComponentPath. toJson writes the path as a single JSON string
    // holding the same text that toString produces, which is why the expected literal is wrapped
    // in escaped quotes.
    ComponentPath.ComponentPathTypeAdapter componentPathTypeAdapter = new ComponentPath.ComponentPathTypeAdapter();

    assertEquals("\"Intercom#SERVICE/OperationB#OPERATION/outName#OUT_PARAMETER/#OBJECT\"", componentPathTypeAdapter.toJson(path));
  }

}
