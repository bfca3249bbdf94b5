/*
 * Validates union types that carry a result-set filter, field selector or field order annotation.
 * Such a union must have a Discriminator annotation, and its key names a field that every member
 * must declare as a literal string, looking through references and intersections. Duplicate
 * discriminator values are checked only after every member has that field. Each failure is an
 * InvalidFlowType error, with the union's path added when it is not empty.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import static com.garletia.connectivity.flow.api.metadata.FlowMetadataKey.FIELD_ORDER;
import static com.garletia.connectivity.flow.api.metadata.FlowMetadataKey.FIELD_SELECTOR;
import static com.garletia.connectivity.flow.api.metadata.FlowMetadataKey.RESULT_SET_FILTER;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.asProperties;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils.requireStringProperty;
import static com.garletia.connectivity.linkweave.api.model.MetadataKey.DISCRIMINATOR;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.getKey;
import static java.util.Arrays.stream;
import static java.util.Collections.emptySet;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * Rule that checks that a union type with special metadata from the Query Builder complies with discriminator rules.
 */
public class QueryBuilderUnionRule extends Rule<UnionType> {

  /**
   * Default constructor
   * <p>
   * The rule will be applied only on {@link UnionType}
   */
  public QueryBuilderUnionRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    validateDiscriminator(validatable.getElement(), ctx, validatable.stringPath());
  }

  @Override
  public boolean appliesTo(Validatable<UnionType> validatable) {
    // Any one of the three metadata names is enough. Unions with none of them are skipped
    // entirely, even when they lack a discriminator.
    return super.appliesTo(validatable) &&
        stream(validatable.getElement().getTypeMetadata())
            .anyMatch(m -> RESULT_SET_FILTER.getKey().equals(m.getName()) || FIELD_SELECTOR.getKey().equals(m.getName()) || FIELD_ORDER.getKey().equals(m.getName()));
  }

  private void validateDiscriminator(UnionType type, ValidationContext ctx, String path) {
    Optional<DWMetadata> discriminatorMetadata = getDiscriminatorMetadata(type);
    if (discriminatorMetadata.isPresent()) {
      // The annotation value is read as key/value pairs, and its 'key' entry must be a string. For
      // example, key 'kind' requires each member to declare a field kind with a literal string
      // type.
      List<KeyValuePairMetadataValue> data = asProperties(discriminatorMetadata.get().getValue());

      String discriminator = requireStringProperty(data, "key");
      // Passing an empty set turns off the value filter, so any literal string value satisfies a
      // member.
      List<DWType> elementsWithoutDiscriminatorField = stream(type.unionOf()).filter(t -> !hasDiscriminator(t, discriminator, emptySet())).toList();

      // One error per failing member, placed at that member's own location.
      elementsWithoutDiscriminatorField.forEach(t ->
          ctx.addError(t.getLocation(), "Union member " + t + " doesn't contain the field '" + discriminator + "' which was declared with a Discriminator annotation" + (path.isEmpty() ? "" : " at " + path) + ": " + type, "InvalidFlowType")
      );

      // A union with a member that lacks the field gets only the member errors, with no
      // duplicate-value check.
      if (elementsWithoutDiscriminatorField.isEmpty()) {
        validateDiscriminatorValues(type, ctx);
      }
    }
    else {
      // A missing discriminator gives one error on the whole union, and no member is examined.
      ctx.addError(type.getLocation(), "Union types should have a Discriminator annotation" + (path.isEmpty() ? "" : " at " + path) + ": " + type, "InvalidFlowType");
    }
  }

  private void validateDiscriminatorValues(UnionType type, ValidationContext ctx) {
    // The values come from MetadataUtils rather than from the raw annotation; when it returns no
    // discriminator, nothing is checked.
    MetadataUtils.getDiscriminator(type).ifPresent(d ->
        validateDiscriminatorDuplicatedValues(type, d.getValues(), ctx)
    );
  }

  private void validateDiscriminatorDuplicatedValues(UnionType type, List<ProvidedValue> values, ValidationContext ctx) {
    Set<String> seenValues = new HashSet<>();
    for(ProvidedValue providedValue : values) {
      // Provided values must be strings for this cast to succeed.
      String value = (String)providedValue.getValue();
      // Each repeat adds an error, e.g. values a, b, a give one error for 'a', and a, a, a give
      // two.
      if(!seenValues.add(value)) {
        ctx.addError(type.getLocation(), "Discriminator has duplicate value: '" + value + "'", "InvalidFlowType");
      }
    }
  }

  /**
   * Package-private and static, so other rules in this package can read the same annotation.
   */
  static Optional<DWMetadata> getDiscriminatorMetadata(UnionType type) {
    return type.getTypeMetadata(DISCRIMINATOR.getKey());
  }

  /**
   * Works recursively: a reference is resolved and followed, and an intersection passes if any of
   * its parts does. An object passes if a property with the discriminator key has a string type
   * with a literal value, and that value is in supportedValues unless the set is empty.
   */
  static boolean hasDiscriminator(DWType type, String discriminator, Set<String> supportedValues) {
    if (type instanceof ReferenceType referenceType) {
      return hasDiscriminator(referenceType.resolveType(), discriminator, supportedValues);
    }

    if (type instanceof IntersectionType intersectionType) {
      return stream(intersectionType.intersectionOf()).anyMatch(t -> hasDiscriminator(t, discriminator, supportedValues));
    }

    if (type instanceof ObjectType objectType) {
      return stream(objectType.getProperties()).anyMatch(p ->
          getKey(p).equals(discriminator) && p.getValue() instanceof StringType && ((StringType) p.getValue()).getValue().isPresent() && (supportedValues.isEmpty() || supportedValues.contains(((StringType) p.getValue()).getValue().get()))
      );
    }

    // Every other member type, such as a nested union, an array or a bare string, never counts as
    // having the field.
    return false;
  }

}
