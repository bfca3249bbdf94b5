/*
 * Stand-in for the DataWeave type system: an object type.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ObjectType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ObjectType {

  private final List<KeyValuePairType> properties;
  private final boolean close;
  private final boolean ordered;

  public ObjectType(Seq<KeyValuePairType> properties, boolean close, boolean ordered) {
    this.properties = List.copyOf(JavaConverters.seqAsJavaList(properties));
    this.close = close;
    this.ordered = ordered;
  }

  public Seq<KeyValuePairType> properties() {
    return JavaConverters.asScalaBuffer(properties);
  }

  public List<KeyValuePairType> propertyList() {
    return properties;
  }

  public boolean close() {
    return close;
  }

  public boolean ordered() {
    return ordered;
  }

  @Override
  public KeyValuePairType[] getProperties() {
    return properties.toArray(KeyValuePairType[]::new);
  }

  @Override
  public boolean isClosed() {
    return close;
  }

  public boolean isOpen() {
    return !close;
  }

  @Override
  public boolean isOrdered() {
    return ordered;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitObjectType(this);
  }

  @Override
  protected WeaveType copy() {
    return new ObjectType(properties(), close, ordered);
  }

  /** {a: T}, closed {| a: T |}, ordered {- a: T -}, both {-| a: T |-}. */
  @Override
  protected String typeText() {
    String open = "{" + (ordered ? "-" : "") + (close ? "|" : "");
    String end = (close ? "|" : "") + (ordered ? "-" : "") + "}";
    if (properties.isEmpty()) {
      return open + end;
    }
    boolean marks = close || ordered;
    return open + (marks ? " " : "") + properties.stream().map(TypeWriter::write).collect(Collectors.joining(", "))
        + (marks ? " " : "") + end;
  }
}
