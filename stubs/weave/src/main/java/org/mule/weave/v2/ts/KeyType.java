/*
 * Stand-in for the DataWeave type system: the key of a property: a name and its attributes.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.KeyType {

  private final WeaveType name;
  private final List<NameValuePairType> attrs;

  /**
   * @param attrs the attributes; every element must be a NameValuePairType
   */
  public KeyType(WeaveType name, Seq<?> attrs) {
    this.name = name;
    this.attrs = JavaConverters.seqAsJavaList(attrs).stream().map(NameValuePairType.class::cast).toList();
  }

  public WeaveType name() {
    return name;
  }

  public Seq<NameValuePairType> attrs() {
    return JavaConverters.asScalaBuffer(attrs);
  }

  @Override
  public WeaveType getName() {
    return name;
  }

  @Override
  public NameValuePairType[] getAttributes() {
    return attrs.toArray(NameValuePairType[]::new);
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitKeyType(this);
  }

  @Override
  protected WeaveType copy() {
    return new KeyType(name, attrs());
  }

  @Override
  protected String typeText() {
    return TypeWriter.write(name) + (attrs.isEmpty() ? ""
        : " @(" + attrs.stream().map(a -> TypeWriter.write(a).substring(1)).collect(Collectors.joining(", ")) + ")");
  }
}
