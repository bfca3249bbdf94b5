package com.garletia.connectivity.datacloud.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class FieldOrderingConstantsTest {

  /**
   * Pins the external JSON property name {@code "_order"}.
   */
  @Test
  void orderJsonKey_isUnderscoreOrder() {
    assertEquals("_order", FieldOrderingConstants.ORDER_JSON_KEY,
      "External JSON property name is part of the public contract — "
      + "changing this is a one-way door");
  }

  /**
   * Pins the numeric range {@code [0, 200]} and the default {@code 100}.
   */
  @Test
  void rangeAndDefault_lockedTo0_200_100() {
    assertEquals(0, FieldOrderingConstants.FIELD_ORDER_MIN);
    assertEquals(200, FieldOrderingConstants.FIELD_ORDER_MAX);
    assertEquals(100, FieldOrderingConstants.FIELD_ORDER_DEFAULT,
      "Default is the integer midpoint of the locked range; changing it "
      + "re-shuffles every regenerated JSON");
  }

  /**
   * {@code DEFAULT} must be the midpoint of {@code [MIN, MAX]}.
   */
  @Test
  void defaultMatchesMidpointOfRange() {
    // This is integer division: (0 + 200) / 2 = 100. A range such as [0, 201] would also floor to
    // 100.
    int expectedMidpoint = (FieldOrderingConstants.FIELD_ORDER_MIN + FieldOrderingConstants.FIELD_ORDER_MAX) / 2;
    assertEquals(expectedMidpoint, FieldOrderingConstants.FIELD_ORDER_DEFAULT,
      "DEFAULT must always equal (MIN + MAX) / 2 — locked invariant of "
      + "the field-ordering contract");
  }

  /**
   * Verifies via reflection that the class is final, that its no-arg
   * constructor is private, and that invoking it throws
   * {@link UnsupportedOperationException} or {@link IllegalStateException}.
   */
  @Test
  void classIsFinalAndUninstantiable() throws Exception {
    Class<?> cls = FieldOrderingConstants.class;
    assertTrue(Modifier.isFinal(cls.getModifiers()),
      "FieldOrderingConstants must be final");

    Constructor<?> ctor = cls.getDeclaredConstructor();
    assertTrue(Modifier.isPrivate(ctor.getModifiers()),
      "constructor must be private");

    // The constructor is private, so without this newInstance throws IllegalAccessException
    // instead of running the constructor body.
    ctor.setAccessible(true);
    // Reflection wraps any exception thrown inside the constructor in InvocationTargetException.
    // The real exception is its cause, checked next.
    Throwable thrown = assertThrows(InvocationTargetException.class, ctor::newInstance,
      "private constructor must throw on reflective invocation");
    // Either exception type is accepted. The null check keeps the failure message from throwing
    // when there is no cause.
    assertTrue(thrown.getCause() instanceof UnsupportedOperationException
        || thrown.getCause() instanceof IllegalStateException,
      "constructor must throw UnsupportedOperationException or IllegalStateException; "
      + "got " + (thrown.getCause() == null ? "null" : thrown.getCause().getClass()));
  }
}
