package com.garletia.connectivity.dc.maven.api.mojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.Test;

/**
 * The date formats of the connector's configuration, checked by the validate goal. The goal reaches the check
 * only after loading the connector with the DataWeave engine, so the check is called directly here.
 */
class ConnectorDateFormatValidationTest {

  private static void validate(Map<String, Object> config) throws Throwable {
    Method check = ConnectorValidationMojo.class.getDeclaredMethod("validateConfiguration", Map.class);
    check.setAccessible(true);
    try {
      check.invoke(new ConnectorValidationMojo(), config);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private static String failure(Map<String, String> formats) {
    return assertThrows(MojoExecutionException.class, () -> validate(Map.of("dateFormats", formats))).getMessage();
  }

  @Test
  void bothFormatsMustBeValidOnceAnyIsGiven() throws Throwable {
    validate(Map.of());
    validate(Map.of("dateFormats", Map.of()));
    validate(Map.of("dateFormats", Map.of("date", "yyyy-MM-dd", "date-time", "yyyy-MM-dd'T'HH:mm:ss")));

    assertEquals("Invalid configuration for date format", failure(Map.of("date", "yyyy-qq", "date-time", "HH:mm")));
    assertEquals("Invalid configuration for date-time format", failure(Map.of("date", "yyyy-MM-dd")));
    assertEquals("Invalid configuration for date format", failure(Map.of("date-time", "HH:mm")));
  }
}
