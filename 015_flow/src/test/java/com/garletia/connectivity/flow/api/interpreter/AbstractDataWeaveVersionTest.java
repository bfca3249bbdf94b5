/*
 * Checks the version the DataWeave runtime reports: each subclass passes the expected text to the
 * constructor, and the shared test compares it with the string form of DataWeaveVersion.apply().
 */
package com.garletia.connectivity.flow.api.interpreter;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.utils.DataWeaveVersion;

public abstract class AbstractDataWeaveVersionTest {

  private final String expectedVersion;

  public AbstractDataWeaveVersionTest(String expectedVersion) {
    this.expectedVersion = expectedVersion;
  }

  @Test
  void verifyDataWeaveVersion() {
    final DataWeaveVersion version = DataWeaveVersion.apply();
    assertThat(version.toString(), equalTo(expectedVersion));
  }

}
