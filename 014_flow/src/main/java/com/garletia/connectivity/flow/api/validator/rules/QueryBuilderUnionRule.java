/*
 * Validates unions annotated for result-set filtering, field selection or field ordering. Each
 * must declare a Discriminator annotation whose "key" names a field that every member carries as a
 * string literal, and those literals must not repeat. A missing annotation and each member lacking
 * the field are reported; the duplicate check runs only when every member passed. The two static
 * helpers are package-visible so other rules read the discriminator metadata the same way.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class QueryBuilderUnionRule extends Rule<UnionType> {
  public QueryBuilderUnionRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    validateDiscriminator(validatable.getElement(), ctx, validatable.stringPath());
  }

  @Override
  public boolean appliesTo(Validatable<UnionType> validatable) {
    // A union carrying none of the filter, selector or order metadata keys is left alone, whatever
    // its discriminator.
    return super.appliesTo(validatable) && Arrays.stream(validatable.getElement().getTypeMetadata())
            .anyMatch(m -> FlowMetadataKey.RESULT_SET_FILTER.getKey().equals(m.getName())
                           || FlowMetadataKey.FIELD_SELECTOR.getKey().equals(m.getName())
                           || FlowMetadataKey.FIELD_ORDER.getKey().equals(m.getName()));
  }

  private void validateDiscriminator(UnionType type, ValidationContext ctx, String path) {
    var discriminatorMetadata = getDiscriminatorMetadata(type);
    if (discriminatorMetadata.isPresent()) {
      // The annotation value is read as a property map whose "key" property must be a string; that
      // string is the field name every member must declare.
      var data = MetadataValueUtils.asProperties(discriminatorMetadata.get().getValue());
      var discriminator = MetadataValueUtils.requireStringProperty(data, "key");
      // Members are tested with an empty supported-value set, so any string literal value for the
      // field is accepted here.
      List<DWType> elementsWithoutDiscriminatorField = Arrays.stream(type.unionOf())
              .filter(t -> !hasDiscriminator(t, discriminator, Collections.emptySet()))
              .toList();
      elementsWithoutDiscriminatorField.forEach(t -> ctx.addError(t.getLocation(), "Union member " + t
                                                                                  + " doesn't contain the field '"
                                                                                  + discriminator
                                                                                  + "' which was declared with a Discriminator annotation"
                                                                                  + (path.isEmpty() ? "" : " at " + path)
                                                                                  + ": " + type, "InvalidFlowType"));
      // Duplicate checking relies on every member having a literal value, so it is skipped when
      // any member already failed.
      if (elementsWithoutDiscriminatorField.isEmpty()) {
        validateDiscriminatorValues(type, ctx);
      }
    } else {
      ctx.addError(type.getLocation(), "Union types should have a Discriminator annotation" + (path.isEmpty() ? "" : " at " + path) + ": " + type, "InvalidFlowType");
    }
  }

  private void validateDiscriminatorValues(UnionType type, ValidationContext ctx) {
    MetadataUtils.getDiscriminator(type)
            .ifPresent(d -> validateDiscriminatorDuplicatedValues(type, d.getValues(), ctx));
  }

  /**
   * Reports each repeat rather than each distinct duplicated value. With values A, B, A, A the set
   * rejects the third and fourth, so two errors are raised, both at the union's location.
   */
  private void validateDiscriminatorDuplicatedValues(UnionType type, List<ProvidedValue> values, ValidationContext ctx) {
    Set<String> seenValues = new HashSet<>();
    for (ProvidedValue providedValue : values) {
      var value = (String) providedValue.getValue();
      if (!seenValues.add(value)) {
        ctx.addError(type.getLocation(), "Discriminator has duplicate value: '" + value + "'", "InvalidFlowType");
      }
    }
  }

  static Optional<DWMetadata> getDiscriminatorMetadata(UnionType type) {
    return type.getTypeMetadata(MetadataKey.DISCRIMINATOR.getKey());
  }

  /**
   * Looks through references and into intersections, where any part may supply the field, until it
   * reaches an object; other types never match. A matching property has the discriminator's name
   * and a string literal type with a present value. When supportedValues is non-empty the value
   * must also be in it: kind: "AND" passes for {"AND"}, but kind: "OR" does not.
   */
  static boolean hasDiscriminator(DWType type, String discriminator, Set<String> supportedValues) {
    if (type instanceof ReferenceType referenceType) {
      return hasDiscriminator(referenceType.resolveType(), discriminator, supportedValues);
    } else if (type instanceof IntersectionType intersectionType) {
      return Arrays.stream(intersectionType.intersectionOf())
              .anyMatch(t -> hasDiscriminator(t, discriminator, supportedValues));
    } else if (type instanceof ObjectType objectType) {
      return Arrays.stream(objectType.getProperties())
              .anyMatch(p -> p.getKeyName().equals(discriminator)
                             && (p.getValue() instanceof StringType) && (((StringType) p.getValue()).getValue().isPresent()
                                                                         && (supportedValues.isEmpty() || supportedValues.contains(((StringType) p.getValue()).getValue().get()))));
    }
    return false;
  }
}
