/*
 * Builds DataWeave type-checker types in code for the tests. Java arrays and lists are wrapped
 * into Scala buffers with JavaConverters, and literal values go in as Scala Options. Each helper
 * returns a fresh type, except withMetadata, which changes the type passed in and returns that
 * same instance.
 */
package com.garletia.connectivity.linkweave;

import java.util.List;

import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.LiteralReference;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * Builds DataWeave types in code for the tests.
 */
public final class Types {

  private Types() {
  }

  public static StringType string() {
    // An empty Option means no literal, so any string matches.
    return new StringType(Option.empty());
  }

  public static StringType string(String literal) {
    return new StringType(Option.apply(literal));
  }

  public static NumberType number() {
    return new NumberType(Option.empty());
  }

  public static KeyValuePairType field(String name, WeaveType value) {
    // The third argument is false here and true in optionalField; that flag is the only difference
    // between the two helpers.
    return new KeyValuePairType(key(name), value, false, false);
  }

  public static KeyValuePairType optionalField(String name, WeaveType value) {
    return new KeyValuePairType(key(name), value, true, false);
  }

  public static ObjectType object(KeyValuePairType... fields) {
    // An object built with no fields is valid, as in object().
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)), false, false);
  }

  public static ArrayType array(WeaveType of) {
    return new ArrayType(of);
  }

  public static UnionType union(WeaveType... members) {
    return new UnionType(JavaConverters.asScalaBuffer(List.of(members)));
  }

  public static IntersectionType intersection(WeaveType... members) {
    return new IntersectionType(JavaConverters.asScalaBuffer(List.of(members)));
  }

  public static SimpleReferenceType reference(String name, WeaveType target) {
    // The target is wrapped in a LiteralReference, so the reference resolves to the given type
    // under the given qualified name.
    return new SimpleReferenceType(NameIdentifier.fromFQN(name), Option.empty(), new LiteralReference(target, Option.empty()));
  }

  public static <T extends WeaveType> T withMetadata(T type, String name, String value) {
    // The metadata value is typed as a plain string. The type is changed in place, so passing a
    // shared instance changes it for every caller.
    type.withMetadata(new Metadata(name, new LiteralMetadataValue(value, string(), null), null));
    return type;
  }

  private static KeyType key(String name) {
    // Builds the key from a QName with no namespace.
    return new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))), JavaConverters.asScalaBuffer(List.of()));
  }
}
