/*
 * Verifies that DataWeaveVersion.apply() with no arguments yields a version whose string form is
 * exactly "2.12", the default the linked DataWeave library reports.
 */
package com.garletia.connectivity.mule.internal;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.utils.DataWeaveVersion;

public class DataWeaveVersionTest {

  @Test
  public void DefaultWeaveVersionTest() {
    final DataWeaveVersion version = DataWeaveVersion.apply();
    assertThat(version.toString(), equalTo("2.12"));
  }
}
