/*
 * Stand-in for the DataWeave type system: a reference to a named type, with optional type arguments.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.Tuple3;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class SimpleReferenceType extends ReferenceType implements org.mule.weave.v2.api.tooling.ts.SimpleReferenceType {

  private final NameIdentifier refName;
  private final Option<Seq<WeaveType>> typeParams;
  private final TypeRef ref;

  public SimpleReferenceType(NameIdentifier refName, Option<Seq<WeaveType>> typeParams, TypeRef ref) {
    this.refName = refName;
    this.typeParams = typeParams;
    this.ref = ref;
  }

  public NameIdentifier refName() {
    return refName;
  }

  public Option<Seq<WeaveType>> typeParams() {
    return typeParams;
  }

  public TypeRef ref() {
    return ref;
  }

  public TypeRef typeRef() {
    return ref;
  }

  /** The definition referred to: its name, its type parameters and its type. */
  public Option<Tuple3<NameIdentifier, Option<Seq<WeaveType>>, WeaveType>> referencedTypeDef() {
    return Option.apply(new Tuple3<>(refName, typeParams, resolveType()));
  }

  @Override
  public WeaveType resolveType() {
    return ref.ref();
  }

  @Override
  public String getReferenceFQName() {
    return refName.name();
  }

  @Override
  public String getReferenceTypeName() {
    return refName.localName();
  }

  @Override
  public Optional<DWType[]> getTypeParameters() {
    return typeParams.isDefined()
        ? Optional.of(JavaConverters.seqAsJavaList(typeParams.get()).toArray(DWType[]::new))
        : Optional.empty();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitSimpleReferenceType(this);
  }

  @Override
  protected WeaveType copy() {
    return new SimpleReferenceType(refName, typeParams, ref);
  }

  @Override
  protected String typeText() {
    if (typeParams.isEmpty()) {
      return refName.name();
    }
    List<WeaveType> params = JavaConverters.seqAsJavaList(typeParams.get());
    return refName.name() + "<" + params.stream().map(TypeWriter::write).collect(Collectors.joining(", ")) + ">";
  }
}
