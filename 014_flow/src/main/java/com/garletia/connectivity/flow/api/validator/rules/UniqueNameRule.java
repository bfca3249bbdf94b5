/*
 * Enforces that no name is shared across operations, value providers, metadata providers and
 * triggers. Each call to validate records a construct's name together with its kind in maps held
 * by this rule instance, so one instance accumulates state over a whole run. runAfter must come
 * after every validate call, because it reads those maps to report each name that was used by more
 * than one kind.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import static com.garletia.connectivity.validation.ValidatableType.METADATA_PROVIDER;
import static com.garletia.connectivity.validation.ValidatableType.OPERATION;
import static com.garletia.connectivity.validation.ValidatableType.TRIGGER;
import static com.garletia.connectivity.validation.ValidatableType.VALUE_PROVIDER;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Validates that operations, value providers, metadata providers and triggers have unique names.
 * <p>
 * Names are collected during validation; duplicated construct names are reported as errors
 * in {@link #runAfter(DWType, ValidationContext)}.
 */
public class UniqueNameRule extends Rule<DWType> {

  /**
   * Passed to the superclass and also used by singleType; EnumSet iteration follows enum
   * declaration order, which fixes which kind counts as "first".
   */
  private static final EnumSet<ValidatableType> TYPE_TO_CHECK = EnumSet.of(OPERATION,
                                                                           VALUE_PROVIDER,
                                                                           METADATA_PROVIDER,
                                                                           TRIGGER);

  private final Map<String, Set<ValidatableType>> names = new HashMap<>();

  /**
   * Maps each name to the kinds that used it, each mapped to 1; a kind seen twice under one name
   * still holds a single entry.
   */
  private final Map<String, Map<ValidatableType, Integer>> components = new HashMap<>();


  public UniqueNameRule() {
    super(DWType.class, TYPE_TO_CHECK);
  }

  @Override
  protected void validate(Validatable<DWType> validatable,
                          ValidationContext ctx) {

    ValidatableType constructType = singleType(validatable);
    // Every checked construct must be named; a missing name stops validation with a
    // NullPointerException.
    final String name = validatable
        .getName()
        .orElseThrow(() -> new NullPointerException("This validatable element doesn't have a name"));
    final Set<ValidatableType> items = names.computeIfAbsent(name,
                                                             k -> new LinkedHashSet<>());
    items.add(constructType);

    Map<ValidatableType, Integer> componentNameItems =
        components.computeIfAbsent(name, k -> new LinkedHashMap<>());
    componentNameItems.put(constructType, 1);
    components.put(name, componentNameItems);
  }

  /**
   * Get the first construct type of the {@link Validatable} among the checked construct types.
   */
  private static ValidatableType singleType(Validatable<DWType> parameterValidatable) {
    // Cloned so that retainAll narrows a copy and leaves the shared static set unchanged.
    final EnumSet<ValidatableType> allTypes = TYPE_TO_CHECK.clone();
    allTypes.retainAll(parameterValidatable.getTypes());
    return allTypes.iterator().next();
  }

  @Override
  public void runAfter(DWType connector, ValidationContext ctx) {
    // The map is a HashMap, so the order in which duplicate errors are reported is not fixed.
    for (Entry<String, Map<ValidatableType, Integer>> entries : components.entrySet()) {
      if (isDuplicatedConstruct(entries.getValue())) {
        ctx.addError(connector.getLocation(),
                     "Duplicated construct name '" + entries.getKey() + "' found in: "
                         + entries.getValue().keySet(),
                     "connector");
      }
    }
  }

  /**
   * Each count is 1, so a sum above 1 means two or more kinds share the name. For example, an
   * OPERATION and a TRIGGER both named "query" give 1 + 1 = 2, which is an error; two operations
   * named "query" leave a single entry and no error.
   */
  private static boolean isDuplicatedConstruct(Map<ValidatableType, Integer> entries) {
    return entries.values().stream().mapToInt(n -> n).limit(2).sum() > 1;
  }
}
