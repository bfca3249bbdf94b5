/*
 * Turns a DataWeave key-value field type into a QueryBuilderParameterBinding carrying three flags
 * (field selector, order by, result-set filter) and a list of discriminator strings. Parameters
 * and properties share the flag checks but take discriminators from different places. A property
 * reads the literals of its "discriminators" metadata arrays. A parameter that is a field selector
 * or filter collects the "kind" values of the object types in its union. A null field, or a field
 * with no value type, gives false for every flag.
 */
package com.garletia.connectivity.flow.internal.servicemodel.querybuilder;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.flow.api.metadata.FlowMetadataUtils;
import com.garletia.connectivity.flow.api.servicemodel.QueryBuilderParameterBinding;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.TypeRef;

public class QueryBuilderSupport {

    /**
     * Key name compared case-insensitively with each union member's property keys when parameter
     * discriminators are built.
     */
    private final String KIND = "kind";

    public QueryBuilderParameterBinding processParameterAnnotations(KeyValuePairType fieldType) {
        return createBinding(fieldType, false);
    }

    public QueryBuilderParameterBinding processPropertyAnnotations(KeyValuePairType fieldType) {
        return createBinding(fieldType, true);
    }

    /**
     * The three flags are computed independently and only the discriminator list depends on
     * isProperty. For a null field or value, that list is null for a property but an empty list
     * for a parameter.
     */
    private QueryBuilderParameterBinding createBinding(KeyValuePairType fieldType, boolean isProperty) {

        QueryBuilderParameterBinding queryBuilderParameterBinding = new QueryBuilderParameterBinding();
        queryBuilderParameterBinding.setFieldSelector(isAnnotationFieldSelector(fieldType));
        queryBuilderParameterBinding.setOrderBy(isQueryBuilderFieldOrderFromAnnotation(fieldType));
        queryBuilderParameterBinding.setFilter(isAnnotationResultSetFilter(fieldType));
        queryBuilderParameterBinding.setDiscriminators(isProperty ?
                makePropertyDiscriminator(fieldType) :
                makeParameterDiscriminator(fieldType));
        return queryBuilderParameterBinding;
    }

    public boolean isAnnotationResultSetFilter(KeyValuePairType fieldType) {
        if (fieldType == null || fieldType.getValue() == null) {
            return false;
        }
        // True when any metadata entry on the value type has the result-set filter key as its
        // name, ignoring case.
        return Stream.of(fieldType.getValue().getTypeMetadata())
                .anyMatch(metadata -> metadata.getName().equalsIgnoreCase(FlowMetadataKey.RESULT_SET_FILTER.getKey()));
    }

    public boolean isQueryBuilderFieldOrderFromAnnotation(KeyValuePairType fieldType) {
        if (fieldType == null || fieldType.getValue() == null) {
            return false;
        }
        return FlowMetadataUtils.isFieldOrder(fieldType);
    }

    public boolean isAnnotationFieldSelector(KeyValuePairType fieldType) {
        if (fieldType == null || fieldType.getValue() == null) {
            return false;
        }
        return FlowMetadataUtils.isFieldSelector(fieldType);
    }

    List<String> makePropertyDiscriminator(KeyValuePairType fieldType) {
        if (fieldType == null || fieldType.getValue() == null) {
            return null;
        }

        // Every metadata entry named discriminators, ignoring case, must hold an array of literal
        // values. The literals of all such entries are joined in order, so two entries holding [a,
        // b] and [c] give [a, b, c].
        return Arrays.stream(fieldType.getValue().getTypeMetadata())
                .filter(k -> k.getName().equalsIgnoreCase("discriminators"))
                .map(DWMetadata::getValue)
                .map(c -> (ArrayMetadataValue) (Object) c)
                .flatMap(v -> Arrays.stream(v.getElements()))
                .map(v -> (LiteralMetadataValue) (Object) v)
                .map(LiteralMetadataValue::getValue)
                .collect(Collectors.toList());
    }

    List<String> makeParameterDiscriminator(KeyValuePairType fieldType) {
        // Both checks return false for a null field or value, so past this branch the field and
        // its value type are non-null.
        if (!isAnnotationFieldSelector(fieldType) && !isAnnotationResultSetFilter(fieldType)) {
            return List.of();
        } else if (fieldType.getValue() instanceof UnionType) {
            return makeMetadataDiscriminator(fieldType.getValue());
        } else if (fieldType.getValue() instanceof SimpleReferenceType) {
            // A reference is resolved to its target, which yields discriminators only if that
            // target is itself a union.
            return makeMetadataDiscriminator(((SimpleReferenceType) fieldType.getValue()).typeRef().ref());
        } else {
            return List.of();
        }
    }

    private List<String> makeMetadataDiscriminator(DWType unionType) {
        // A non-union input leaves the Optional empty and gives an empty list. Each union member
        // must be a reference to an object type. Every property whose key is kind contributes the
        // string form of its value type, so members A and B that each have a kind property give
        // two strings, and a member with no kind property adds nothing.
        return Optional.of(unionType)
                .filter(value -> value instanceof UnionType)
                .map(value -> (UnionType) value)
                .map(UnionType::unionOf)
                .stream()
                .flatMap(Arrays::stream)
                .map(c -> (SimpleReferenceType) c)
                .map(SimpleReferenceType::typeRef)
                .map(TypeRef::ref)
                .map(o -> ((ObjectType) o).getProperties())
                .flatMap(properties -> Arrays.stream(properties)
                        .filter(p -> KIND.equalsIgnoreCase(p.getKeyName()))
                        .map(kv -> kv.getValue().toString())
                )
                .collect(Collectors.toList());
    }
}
