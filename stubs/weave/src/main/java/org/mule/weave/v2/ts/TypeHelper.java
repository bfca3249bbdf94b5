/*
 * Stand-in for the DataWeave type system: the type operations the project relies on, done for
 * real on the stand-in types (intersection merging, union flattening, array item types and
 * assignability).
 */
package org.mule.weave.v2.ts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class TypeHelper {

  private final ParsingNotificationManager notificationManager;

  public TypeHelper(ParsingNotificationManager notificationManager) {
    this.notificationManager = notificationManager;
  }

  public ParsingNotificationManager notificationManager() {
    return notificationManager;
  }

  /**
   * Merges the members into one type. Objects merge into one object (a key in several members gets
   * the intersection of their values; closed only if all are closed, ordered if any is), a union
   * member is distributed ((A | B) & C gives (A & C) | (B & C)), Any members drop out and Nothing
   * wins. Anything else stays an intersection.
   */
  public WeaveType resolveIntersection(Seq<WeaveType> types) {
    return resolveIntersection(JavaConverters.seqAsJavaList(types));
  }

  public WeaveType resolveIntersection(List<WeaveType> types) {
    List<WeaveType> members = new ArrayList<>();
    for (WeaveType type : types) {
      WeaveType resolved = dereference(type);
      if (resolved instanceof IntersectionType nested) {
        members.addAll(nested.members());
      } else if (!(resolved instanceof AnyType)) {
        members.add(resolved);
      }
    }
    if (members.isEmpty()) {
      return new AnyType();
    }
    if (members.size() == 1) {
      return members.get(0);
    }
    for (int i = 0; i < members.size(); i++) {
      WeaveType member = members.get(i);
      if (member instanceof NothingType) {
        return member;
      }
      if (member instanceof UnionType union) {
        List<WeaveType> alternatives = new ArrayList<>();
        for (WeaveType alternative : union.members()) {
          List<WeaveType> replaced = new ArrayList<>(members);
          replaced.set(i, alternative);
          alternatives.add(resolveIntersection(replaced));
        }
        return resolveUnion(new UnionType(seq(alternatives)));
      }
    }
    if (members.stream().allMatch(ObjectType.class::isInstance)) {
      return mergeObjects(members);
    }
    return new IntersectionType(seq(members));
  }

  private WeaveType mergeObjects(List<WeaveType> members) {
    Map<String, List<KeyValuePairType>> byName = new LinkedHashMap<>();
    boolean closed = true;
    boolean ordered = false;
    for (WeaveType member : members) {
      ObjectType object = (ObjectType) member;
      closed &= object.close();
      ordered |= object.ordered();
      for (KeyValuePairType property : object.propertyList()) {
        byName.computeIfAbsent(property.getKeyName(), k -> new ArrayList<>()).add(property);
      }
    }
    List<KeyValuePairType> properties = new ArrayList<>();
    for (List<KeyValuePairType> same : byName.values()) {
      KeyValuePairType first = same.get(0);
      if (same.size() == 1) {
        properties.add(first);
      } else {
        WeaveType value = resolveIntersection(same.stream().map(KeyValuePairType::value).toList());
        boolean optional = same.stream().allMatch(KeyValuePairType::optional);
        properties.add(new KeyValuePairType(first.key(), value, optional, first.repeated()));
      }
    }
    WeaveType result = new ObjectType(seq(properties), closed, ordered);
    for (WeaveType member : members) {
      for (Metadata metadata : member.metadataList()) {
        if (result.metadataList().stream().noneMatch(m -> m.getName().equals(metadata.getName()))) {
          result.withMetadata(metadata);
        }
      }
    }
    return result;
  }

  /** The union of the types (not simplified; see {@link #resolveUnion}). */
  public WeaveType unify(Seq<WeaveType> types) {
    return new UnionType(types);
  }

  /**
   * Flattens nested unions and drops repeated members; a union left with one member gives that
   * member. Any other type is returned as it is.
   */
  public WeaveType resolveUnion(WeaveType type) {
    if (!(type instanceof UnionType union)) {
      return type;
    }
    LinkedHashSet<WeaveType> members = new LinkedHashSet<>();
    collectUnion(union, members);
    if (members.size() == 1) {
      return members.iterator().next();
    }
    return new UnionType(seq(new ArrayList<>(members)));
  }

  private void collectUnion(UnionType union, LinkedHashSet<WeaveType> into) {
    for (WeaveType member : union.members()) {
      if (member instanceof UnionType nested && nested.metadataList().isEmpty()) {
        collectUnion(nested, into);
      } else {
        into.add(member);
      }
    }
  }

  /**
   * The item type of an array type (references resolved); for a union of arrays the union of
   * their item types. Empty for anything else.
   */
  public Option<WeaveType> getArrayType(WeaveType type) {
    WeaveType resolved = dereference(type);
    if (resolved instanceof ArrayType array) {
      return Option.apply(array.of());
    }
    if (resolved instanceof UnionType union) {
      List<WeaveType> items = new ArrayList<>();
      for (WeaveType member : union.members()) {
        Option<WeaveType> item = getArrayType(member);
        if (item.isEmpty()) {
          return Option.empty();
        }
        items.add(item.get());
      }
      return Option.apply(resolveUnion(new UnionType(seq(items))));
    }
    return Option.empty();
  }

  /**
   * Whether a value of the actual type fits where the expected type is asked for: references are
   * resolved, Any takes everything and Nothing fits everywhere, a literal fits its base type, a
   * union must fit as a whole, objects need every required expected key (and no other key when
   * the expected object is closed), arrays compare their items and functions their return types.
   *
   * @param context not used by the stand-in
   * @param strict when true, an open actual object does not fit a closed expected one
   * @param collector receives a warning describing the first mismatch, when one is given
   */
  public boolean canBeAssignedTo(WeaveType actual, WeaveType expected, Object context, boolean strict,
                                 MessageCollector collector) {
    boolean result = assignable(dereference(actual), dereference(expected), strict);
    if (!result && collector != null) {
      collector.addWarningValidationMessage(new org.mule.weave.v2.api.tooling.message.ValidationMessage(
          new org.mule.weave.v2.api.tooling.impl.message.DefaultMessageBuilder()
              .withKind("TypeMismatch")
              .withMessage("Expected " + expected + " but got " + actual)
              .build(),
          actual.location()));
    }
    return result;
  }

  private boolean assignable(WeaveType actual, WeaveType expected, boolean strict) {
    if (expected instanceof AnyType || actual instanceof NothingType) {
      return true;
    }
    if (actual instanceof UnionType union) {
      return union.members().stream().allMatch(m -> assignable(dereference(m), expected, strict));
    }
    if (expected instanceof UnionType union) {
      return union.members().stream().anyMatch(m -> assignable(actual, dereference(m), strict));
    }
    if (expected instanceof IntersectionType || actual instanceof IntersectionType) {
      WeaveType a = actual instanceof IntersectionType i ? resolveIntersection(i.members()) : actual;
      WeaveType e = expected instanceof IntersectionType i ? resolveIntersection(i.members()) : expected;
      return !(a instanceof IntersectionType) && !(e instanceof IntersectionType) && assignable(a, e, strict);
    }
    if (expected instanceof TypeParameter parameter) {
      return parameter.top().isEmpty() || assignable(actual, dereference(parameter.top().get()), strict);
    }
    if (actual.getClass() != expected.getClass()) {
      return false;
    }
    if (expected instanceof StringType e) {
      return e.value().isEmpty() || e.value().equals(((StringType) actual).value());
    }
    if (expected instanceof NumberType e) {
      return e.value().isEmpty() || e.value().equals(((NumberType) actual).value());
    }
    if (expected instanceof BooleanType e) {
      return e.value().isEmpty() || e.value().equals(((BooleanType) actual).value());
    }
    if (expected instanceof ArrayType e) {
      return assignable(dereference(((ArrayType) actual).of()), dereference(e.of()), strict);
    }
    if (expected instanceof FunctionType e) {
      return assignable(dereference(((FunctionType) actual).returnType()), dereference(e.returnType()), strict);
    }
    if (expected instanceof ObjectType e) {
      ObjectType a = (ObjectType) actual;
      for (KeyValuePairType property : e.propertyList()) {
        KeyValuePairType match = find(a, property.getKeyName());
        if (match == null) {
          if (!property.optional() && !"_".equals(property.getKeyName())) {
            return false;
          }
        } else if (!assignable(dereference(match.value()), dereference(property.value()), strict)) {
          return false;
        }
      }
      if (e.close()) {
        if (strict && !a.close()) {
          return false;
        }
        return a.propertyList().stream().allMatch(p -> find(e, p.getKeyName()) != null);
      }
      return true;
    }
    return true;
  }

  private static KeyValuePairType find(ObjectType object, String name) {
    for (KeyValuePairType property : object.propertyList()) {
      if (property.getKeyName().equals(name) || "_".equals(property.getKeyName())) {
        return property;
      }
    }
    return null;
  }

  private static WeaveType dereference(WeaveType type) {
    WeaveType current = type;
    while (current instanceof ReferenceType reference) {
      current = reference.resolveType();
    }
    return current;
  }

  private static <T> Seq<T> seq(List<T> list) {
    return JavaConverters.asScalaBuffer(new ArrayList<>(list));
  }
}
