/*
 * Sets the expected DataWeave version string to "2.12" for the shared version check.
 */
package com.garletia.connectivity.flow.api.interpreter;

public class DefaultWeaveVersionTest extends AbstractDataWeaveVersionTest {

  public DefaultWeaveVersionTest() {
    super("2.12");
  }
}
