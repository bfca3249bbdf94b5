/*
 * Checks how RestError.getErrorByCode maps status codes: a 4xx or 5xx code without an error of its
 * own gets its family's error, while 399 and 204 map to no error at all.
 */
package com.garletia.connectivity.rest.commons.api.error;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class RestErrorTest {

  @Test
  void statusesWithoutTheirOwnErrorFallBackToTheirFamily() {
    assertEquals(Optional.of(RestError.CLIENT_ERROR), RestError.getErrorByCode(418));
    assertEquals(Optional.of(RestError.SERVER_ERROR), RestError.getErrorByCode(599));
    assertEquals(Optional.empty(), RestError.getErrorByCode(399));
    assertEquals(Optional.empty(), RestError.getErrorByCode(204));
  }
}
