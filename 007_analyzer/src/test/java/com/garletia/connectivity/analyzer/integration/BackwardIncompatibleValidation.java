/*
 * A Validation with separate assertions for the v1 and v2 results, used when the expected outcome
 * differs between the versions.
 */
package com.garletia.connectivity.analyzer.integration;

import java.util.Objects;

public class BackwardIncompatibleValidation extends Validation
{
  private final DwAssertion v1;
  private final DwAssertion v2;

  public BackwardIncompatibleValidation(String valueExpression, String setupDeclarations, DwAssertion v1, DwAssertion v2)
  {
    super(valueExpression, setupDeclarations);
    // Both assertions are mandatory; a missing one fails at construction with a
    // NullPointerException naming which one it was.
    this.v1 = Objects.requireNonNull(v1, "v1 assertion is required");
    this.v2 = Objects.requireNonNull(v2, "v2 assertion is required");
  }

  @Override
  public DwAssertion getV1Assertion()
  {
    return v1;
  }

  @Override
  public DwAssertion getV2Assertion()
  {
    return v2;
  }
}
