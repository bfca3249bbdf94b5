/*
 * Checks the field selectors of a batch model against the DataWeave input and output types, and
 * reports every problem at once. Each helper adds its message to one shared error list instead of
 * throwing. Only when all checks are done does validate throw, as a single
 * InvalidConnectorException. The checks cover the single-partition input rules and the correlation
 * keys. For equals correlation it also requires each input key to sit at or under a DISTINCT
 * partition field or a collecting field, matched by comparing selector strings.
 */
package com.garletia.connectivity.flow.api.loader;

import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.flow.api.model.batch.correlation.EqualsCorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.correlation.FieldMapping;
import com.garletia.connectivity.flow.api.model.batch.correlation.IndexCorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.SinglePartitionStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.AddCollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionDistinctStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionEqualsStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

public final class BatchFieldsValidator {

  /**
   * Nothing is thrown when every selector passes. Input strategies other than
   * SinglePartitionStrategy skip the partition and collecting checks. Correlation kinds other than
   * index and equals skip the key checks.
   */
  public void validate(BatchModel batch, DWType inputType, DWType outputType) {
    List<String> errors = new ArrayList<>();

    if (batch.inputRecords() instanceof SinglePartitionStrategy sps) {
      for (CollectStrategy cs : sps.collecting()) {
        if (cs instanceof AddCollectStrategy add) {
          // A collecting field must exist and must also resolve to an Array in the input type.
          validateArraySelector(add.field(), inputType, "inputRecords.collecting", errors);
        }
      }
      // Partition fields only need to exist, since validateSelector accepts a field of any type.
      for (PartitionStrategy ps : sps.partitioning()) {
        if (ps instanceof PartitionEqualsStrategy peq) {
          validateSelector(peq.field(), inputType, "inputRecords.partitioning", errors);
        } else if (ps instanceof PartitionDistinctStrategy pd) {
          validateSelector(pd.field(), inputType, "inputRecords.partitioning", errors);
        }
      }
    }

    if (batch.correlation() instanceof IndexCorrelationStrategy icc) {
      // Index correlation requires both sides of every key mapping to resolve to Array types.
      validateArrayMappings(icc.keys(), inputType, outputType,
          "correlation.keys.inputField", "correlation.keys.outputField", errors);
    } else if (batch.correlation() instanceof EqualsCorrelationStrategy ecc) {
      // With an empty key list the loops below do nothing, so this is the only error an empty
      // equals correlation yields.
      if (ecc.keys().isEmpty()) {
        errors.add("Invalid batch correlation: keys must not be empty");
      }
      for (FieldMapping fm : ecc.keys()) {
        validateEqualsKeySelector(fm.inputField(), inputType, "correlation.keys.inputField", errors);
        validateEqualsKeySelector(fm.outputField(), outputType, "correlation.keys.outputField", errors);
      }
      // Both sets are empty unless the input records use a single partition, so in that case every
      // equals key fails the coverage check.
      Set<ObjectFieldSelector> distinctPartitionFields =
          collectDistinctPartitionFields(batch.inputRecords());
      Set<ObjectFieldSelector> collectingFields =
          collectCollectingFields(batch.inputRecords());
      for (FieldMapping fm : ecc.keys()) {
        if (!isCoveredByDistinct(fm.inputField(), distinctPartitionFields)
            && !isInsideCollectingField(fm.inputField(), collectingFields)) {
          errors.add("Invalid batch field reference '" + fm.inputField()
              + "' in correlation.keys.inputField: must appear under a DISTINCT partition rule in inputRecords.partitioning"
              + " or be inside a collecting field");
        }
      }
    }

    if (!errors.isEmpty()) {
      // Messages are joined with newlines. The location always comes from the input type, even for
      // errors about output fields.
      throw new InvalidConnectorException(String.join("\n", errors), inputType.getLocation());
    }
  }

  private void validateArrayMappings(List<FieldMapping> mappings, DWType inputType, DWType outputType,
                                     String inputContext, String outputContext, List<String> errors) {
    for (FieldMapping fm : mappings) {
      validateArraySelector(fm.inputField(), inputType, inputContext, errors);
      validateArraySelector(fm.outputField(), outputType, outputContext, errors);
    }
  }

  /**
   * Only existence is checked: any resolved type passes.
   */
  private void validateSelector(ObjectFieldSelector selector, DWType type, String context, List<String> errors) {
    if (selector.evaluateOn(type).isEmpty()) {
      errors.add("Invalid batch field reference '" + selector + "' in " + context + ": field not found in type");
    }
  }

  /**
   * A key with a [*] marker is walked one component at a time. A plain key must resolve to an
   * Array as a whole.
   */
  private void validateEqualsKeySelector(ObjectFieldSelector selector, DWType type, String context, List<String> errors) {
    if (hasArrayElementMarker(selector)) {
      validateMarkedArrayPath(selector, type, context, errors);
    } else {
      validateArraySelector(selector, type, context, errors);
    }
  }

  /**
   * Checks each component index of the path and stops at the first marked one.
   */
  private static boolean hasArrayElementMarker(ObjectFieldSelector selector) {
    for (int i = 0; i < selector.getPath().length; i++) {
      if (selector.hasArrayMarker(i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each component is looked up on the current type. Whenever it resolves to an Array, the walk
   * steps into the element type, marked or not. It stops at the first failure, so a selector adds
   * at most one error. An unmarked last component may be of any type.
   */
  private void validateMarkedArrayPath(ObjectFieldSelector selector, DWType type, String context, List<String> errors) {
    String[] path = selector.getPath();
    DWType current = type;
    for (int i = 0; i < path.length; i++) {
      Optional<KeyValuePairType> field = DWTypeUtils.getFieldByNameResolvingStructure(current, path[i]);
      if (field.isEmpty()) {
        errors.add("Invalid batch field reference '" + selector + "' in " + context + ": field not found in type");
        return;
      }
      DWType resolved = TypeUtils.resolveReferenceType(field.get().getValue());
      if (selector.hasArrayMarker(i) && !(resolved instanceof ArrayType)) {
        errors.add("Invalid batch field reference '" + selector + "' in " + context + ": component '" + path[i]
            + "' is marked with [*] but does not resolve to Array type");
        return;
      }
      if (resolved instanceof ArrayType arrayType) {
        // Stepping into the element type lets the next component be found on array elements. For a
        // path items, sku with items marked, sku is looked up in the element type of items.
        current = TypeUtils.resolveReferenceType(arrayType.arrayOf());
      } else {
        current = resolved;
      }
    }
  }

  /**
   * The found type is resolved through references before the Array check. A missing field gets the
   * not-found message rather than the Array one.
   */
  private void validateArraySelector(ObjectFieldSelector selector, DWType type, String context, List<String> errors) {
    selector.evaluateOn(type).ifPresentOrElse(
        resolvedType -> {
          DWType resolved = TypeUtils.resolveReferenceType(resolvedType);
          if (!(resolved instanceof ArrayType)) {
            errors.add("Invalid batch field reference '" + selector + "' in " + context + ": expected Array type");
          }
        },
        () -> errors.add("Invalid batch field reference '" + selector + "' in " + context + ": field not found in type")
    );
  }

  private Set<ObjectFieldSelector> collectDistinctPartitionFields(BatchRecordsStrategy batchRecords) {
    Set<ObjectFieldSelector> result = new HashSet<>();
    if (batchRecords instanceof SinglePartitionStrategy sps) {
      for (PartitionStrategy ps : sps.partitioning()) {
        if (ps instanceof PartitionDistinctStrategy pd) {
          result.add(pd.field());
        }
      }
    }
    return result;
  }

  private Set<ObjectFieldSelector> collectCollectingFields(BatchRecordsStrategy batchRecords) {
    Set<ObjectFieldSelector> result = new HashSet<>();
    if (batchRecords instanceof SinglePartitionStrategy sps) {
      for (CollectStrategy cs : sps.collecting()) {
        if (cs instanceof AddCollectStrategy add) {
          result.add(add.field());
        }
      }
    }
    return result;
  }

  private boolean isCoveredByDistinct(ObjectFieldSelector path, Set<ObjectFieldSelector> distinctFields) {
    return isPrefixCoveredBy(path, distinctFields);
  }

  private boolean isInsideCollectingField(ObjectFieldSelector path, Set<ObjectFieldSelector> collectingFields) {
    return isPrefixCoveredBy(path, collectingFields);
  }

  /**
   * A field covers a path if their strings are equal, or if the field string is a prefix followed
   * by "/", "[" or ".". For example, field "order" covers "order/id" but not "orders/id", because
   * the remainder there is "s/id".
   */
  private static boolean isPrefixCoveredBy(ObjectFieldSelector path, Set<ObjectFieldSelector> fields) {
    String pathStr = path.toString();
    for (ObjectFieldSelector field : fields) {
      String fieldStr = field.toString();
      if (pathStr.equals(fieldStr)) {
        return true;
      }
      if (pathStr.startsWith(fieldStr)) {
        String remainder = pathStr.substring(fieldStr.length());
        if (remainder.startsWith("/") || remainder.startsWith("[") || remainder.startsWith(".")) {
          return true;
        }
      }
    }
    return false;
  }

}
