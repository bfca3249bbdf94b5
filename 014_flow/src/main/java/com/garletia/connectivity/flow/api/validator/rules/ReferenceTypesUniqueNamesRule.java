/*
 * Walks a message's type tree and reports when two different named types share the same final name
 * segment. Named references are recorded in an instance-level map from short name to the first
 * fully qualified name seen. Because of this, collisions are detected across every message this
 * rule instance validates, not only within one.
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
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.SimpleReferenceType;

import scala.Tuple3;

public class ReferenceTypesUniqueNamesRule extends Rule<Message> {
  private final Map<String, String> namesToFQNNames = new HashMap<>();
  /**
   * Fully qualified names currently on the recursion stack; they stop self-referential types from
   * recursing forever.
   */
  private final Set<String> visiting = new HashSet<>();

  public ReferenceTypesUniqueNamesRule() {
    super(Message.class);
  }

  @Override
  protected void validate(Validatable<Message> validatable, ValidationContext ctx) {
    checkUniqueNames(validatable.getElement().getType(), ctx);
  }

  private void checkUniqueNames(DWType type, ValidationContext ctx) {
    if (type instanceof SimpleReferenceType referenceType) {
      var fqn = ((Tuple3<NameIdentifier,?, ?>) referenceType.referencedTypeDef().get())._1().fullQualifiedName();
      if (visiting.contains(fqn)) {
        return;
      }
      // The short name is the last "::" segment, so "a::b::Item" maps to Item.
      var values = fqn.split("::");
      var name = values[values.length - 1];
      namesToFQNNames.compute(name, (k, existingFqn) -> {
        if (existingFqn != null && !existingFqn.equals(fqn)) {
          // Ordering the two names lexically keeps the message the same whichever was met first.
          // Seeing "x::Item" then "a::Item" still reports "Name Item already used by a::Item for
          // type x::Item". The map keeps the earlier entry.
          var first = existingFqn.compareTo(fqn) < 0 ? existingFqn : fqn;
          var second = first.equals(fqn) ? existingFqn : fqn;
          ctx.addError(referenceType.location(),
                  String.format("Name %s already used by %s for type %s", name, first, second),
                  "connector");
          return existingFqn;
        } else {
          return fqn;
        }

      });
      visiting.add(fqn);
      checkUniqueNames(TypeUtils.resolveReferenceType(referenceType), ctx);
      // Removing the name after the walk lets the same type be traversed again when it is reached
      // by a different path; only cycles are cut.
      visiting.remove(fqn);
    } else if (type instanceof ArrayType arrayType) {
      checkUniqueNames(arrayType.arrayOf(), ctx);
    } else if (type instanceof ObjectType objectType) {
      for (KeyValuePairType keyValuePairType : objectType.getProperties()) {
        checkUniqueNames(keyValuePairType.getValue(), ctx);
      }
    } else if (type instanceof UnionType unionType) {
      for (DWType dwType : unionType.unionOf()) {
        checkUniqueNames(dwType, ctx);
      }
    } else if (type instanceof IntersectionType intersectionType) {
      for (DWType dwType : intersectionType.intersectionOf()) {
        checkUniqueNames(dwType, ctx);
      }
    }
  }
}
