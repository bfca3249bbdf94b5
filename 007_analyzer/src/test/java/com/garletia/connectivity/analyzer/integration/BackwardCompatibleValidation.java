/*
 * A Validation whose single assertion applies to both the v1 and the v2 result;
 * ValidationDeserializer builds it when the JSON has a "common" field.
 */
package com.garletia.connectivity.analyzer.integration;

public class BackwardCompatibleValidation extends Validation
{
  private final DwAssertion assertion;

  public BackwardCompatibleValidation(String valueExpression, String setupDeclarations, DwAssertion assertion)
  {
    super(valueExpression, setupDeclarations);
    this.assertion = assertion;
  }

  @Override
  public DwAssertion getV1Assertion()
  {
    return assertion;
  }

  @Override
  public DwAssertion getV2Assertion()
  {
    return assertion;
  }
}
