/*
 * Checks that no two referenced types share a short name, which is the last '::' segment of their
 * fully qualified name. The walk starts at a message's type and recurses through references,
 * arrays, object properties, unions and intersections. The name map is never cleared, so names
 * recorded for one message are compared with every later message this rule instance checks; the
 * descended set is reset for each message.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Message;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.SimpleReferenceType;

/**
 * Rule that verifies that all reference types have unique names.
 */
public class ReferenceTypesUniqueNamesRule extends Rule<Message> {

  /**
   * Maps a short name to the first fully qualified name seen for it; later conflicting names are
   * reported but never replace it.
   */
  private final Map<String, String> namesToFQNNames = new HashMap<>();

  /**
   * Fully qualified names of the referenced types already descended into while validating the
   * current message.
   */
  private final Set<String> descendedFQNs = new HashSet<>();

  public ReferenceTypesUniqueNamesRule() {
    super(Message.class);
  }

  @Override
  protected void validate(Validatable<Message> validatable, ValidationContext ctx) {
    // Clearing here lets a type shared by several messages be descended into again for each one,
    // while the name map keeps growing across them.
    descendedFQNs.clear();
    checkUniqueNames(validatable.getElement().getType(), ctx);
  }

  /**
   * Types other than the five handled below hold no children to walk, and the method simply
   * returns for them.
   */
  private void checkUniqueNames(DWType type, ValidationContext ctx) {
    if (type instanceof SimpleReferenceType referenceType) {
      // Requires the reference to resolve to a type definition; calling get() on an empty result
      // throws.
      String fqn = referenceType.referencedTypeDef().get()._1().fullQualifiedName();

      String[] values = fqn.split("::");
      // For example, 'a::b::Address' gives 'Address', and a name without '::' is used whole.
      String name = values[values.length - 1];
      namesToFQNNames.compute(name, (k, v) -> {
        if (v == null) {
          return fqn;
        } else {
          // The two names are put in alphabetical order, so the message is the same whichever was
          // met first. For example, stored 'b::Item' and newly met 'a::Item' give 'Name Item
          // already used by a::Item for type b::Item'.
          int comp = v.compareTo(fqn);
          // Meeting the same fully qualified name again, e.g. from a second message, is not a
          // conflict.
          if (comp != 0) {
            String first;
            String second;
            if (comp < 0) {
              first = v;
              second = fqn;
            } else {
              first = fqn;
              second = v;
            }

            ctx.addError(referenceType.location(), String.format("Name %s already used by %s for type %s", name, first, second), "connector");
          }

          // The stored name is kept, so a third conflicting type is compared with the first one,
          // not the second.
          return v;
        }
      });

      // Also descends into the referenced type, once per message, so names nested inside it are checked too.
      if (descendedFQNs.add(fqn)) {
        // The once-per-message guard also stops endless recursion through types that refer back to
        // themselves.
        checkUniqueNames(TypeUtils.resolveReferenceType(referenceType), ctx);
      }
      return;
    }

    if (type instanceof ArrayType arrayType) {
      checkUniqueNames(arrayType.arrayOf(), ctx);
      return;
    }

    if (type instanceof ObjectType objectType) {
      for (KeyValuePairType keyValuePairType : objectType.getProperties()) {
        checkUniqueNames(keyValuePairType.getValue(), ctx);
      }
      return;
    }

    if (type instanceof UnionType unionType) {
      for (DWType dwType : unionType.unionOf()) {
        checkUniqueNames(dwType, ctx);
      }
      return;
    }

    if (type instanceof IntersectionType intersectionType) {
      for (DWType dwType : intersectionType.intersectionOf()) {
        checkUniqueNames(dwType, ctx);
      }
      return;
    }

  }


}
