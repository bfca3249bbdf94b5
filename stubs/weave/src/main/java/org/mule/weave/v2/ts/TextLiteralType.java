/*
 * Stand-in for the DataWeave type system: the shared part of String and Number, which may be
 * narrowed to one literal kept as text.
 */
package org.mule.weave.v2.ts;

import java.util.Optional;

import scala.Option;

public abstract class TextLiteralType extends WeaveType {

  private final Option<String> value;

  protected TextLiteralType(Option<String> value) {
    this.value = value;
  }

  public Option<String> value() {
    return value;
  }

  public Optional<String> getValue() {
    return Optional.ofNullable(value.getOrElse(() -> null));
  }
}
