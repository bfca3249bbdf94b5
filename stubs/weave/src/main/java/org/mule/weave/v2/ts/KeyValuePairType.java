/*
 * Stand-in for the DataWeave type system: a property of an object type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class KeyValuePairType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.KeyValuePairType {

  private final WeaveType key;
  private final WeaveType value;
  private final boolean optional;
  private final boolean repeated;

  public KeyValuePairType(WeaveType key, WeaveType value, boolean optional, boolean repeated) {
    this.key = key;
    this.value = value;
    this.optional = optional;
    this.repeated = repeated;
  }

  public WeaveType key() {
    return key;
  }

  public WeaveType value() {
    return value;
  }

  public boolean optional() {
    return optional;
  }

  @Override
  public boolean repeated() {
    return repeated;
  }

  @Override
  public WeaveType getKey() {
    return key;
  }

  @Override
  public WeaveType getValue() {
    return value;
  }

  @Override
  public boolean isOptionalKey() {
    return optional;
  }

  /** The local name of a named key, or "_" for a key that accepts any name. */
  @Override
  public String getKeyName() {
    if (key instanceof KeyType keyType && keyType.name() instanceof NameType nameType && nameType.value().isDefined()) {
      return nameType.value().get().name();
    }
    return "_";
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitKeyValuePairType(this);
  }

  @Override
  protected WeaveType copy() {
    return new KeyValuePairType(key, value, optional, repeated);
  }

  @Override
  protected String typeText() {
    return TypeWriter.write(key) + (optional ? "?" : "") + (repeated ? "*" : "") + ": " + TypeWriter.write(value);
  }
}
