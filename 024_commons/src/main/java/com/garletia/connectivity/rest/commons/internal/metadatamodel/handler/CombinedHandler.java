/*
 * Converts a combined JSON schema (anyOf, oneOf or allOf) into a Mule union, intersection or any
 * type. Each kept subschema is sent back through the RestHandlerManager, so nested combinations
 * recurse. For anyOf and oneOf, null subschemas are dropped and the rest form a union, marked
 * exclusive for oneOf. For allOf, some two-member pairs involving an enum are trimmed, and the
 * rest form an intersection labelled with the schema title. When one subschema survives, its own
 * type is returned instead of a single-member combination.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.EnumSchema;
import org.everit.json.schema.NullSchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.StringSchema;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.IntersectionTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;

public class CombinedHandler implements SchemaHandler {

    @Override
    public boolean handles(Schema schema) {
        return schema instanceof CombinedSchema;
    }

    @Override
    public TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager, ParsingContext parsingContext) {
        CombinedSchema combinedSchema = (CombinedSchema) schema;
        Collection<Schema> subschemas = combinedSchema.getSubschemas();

        if (combinedSchema.getCriterion() == CombinedSchema.ANY_CRITERION ||
            combinedSchema.getCriterion() == CombinedSchema.ONE_CRITERION) {
            List<Schema> uniqueSubSchemas = new ArrayList<>();
            // A lone subschema is handled directly, before null filtering, so anyOf containing
            // only null still reaches whatever handler accepts NullSchema.
            if (subschemas.size() == 1) {
                return handlerManager.handle(subschemas.stream().findFirst().get(), parsingContext);
            }
            for (Schema subschema : subschemas) {
                // Null subschemas only mark the union as nullable, so they are skipped
                if (!(subschema instanceof NullSchema)) {
                    uniqueSubSchemas.add(subschema);
                }
            }
            // For example anyOf [string, null] keeps only string, which is returned as a plain
            // string type rather than a one-member union.
            if (uniqueSubSchemas.size() == 1) {
                return handlerManager.handle(uniqueSubSchemas.get(0), parsingContext);
            }
            UnionTypeBuilder unionTypeBuilder = root.unionType();
            for (Schema uniqueSubSchema : uniqueSubSchemas) {
                unionTypeBuilder.of(handlerManager.handle(uniqueSubSchema, parsingContext));
            }
            Map<String, String> formatProperties = new HashMap<>();
            // Only oneOf adds the property exclusive=true; for anyOf the map stays empty and no
            // annotation is attached.
            if (CombinedSchema.ONE_CRITERION == combinedSchema.getCriterion()) {
                formatProperties.put("exclusive", "true");
            }
            if (!formatProperties.isEmpty()) {
                unionTypeBuilder.with(new MetadataFormatPropertiesAnnotation(formatProperties));
            }
            return unionTypeBuilder;
        } else if (combinedSchema.getCriterion() == CombinedSchema.ALL_CRITERION) {
            List<Schema> uniqueSubSchemas = new ArrayList<>();
            // Trimming applies only to exactly two subschemas. For [enum, string] the enum is
            // kept; for [enum, object] the object is kept; for [string, object] or [enum, enum]
            // neither rule matches.
            if (subschemas.size() == 2) {
                // With an enum and a string only the enum is kept; with an enum and anything else only the other one
                boolean hasEnum = subschemas.stream().anyMatch(subSchema -> subSchema instanceof EnumSchema);
                boolean hasString = subschemas.stream().anyMatch(subSchema -> subSchema instanceof StringSchema);
                for (Schema subSchema : subschemas) {
                    if (hasEnum && hasString && subSchema instanceof EnumSchema) {
                        uniqueSubSchemas.add(subSchema);
                        continue;
                    }
                    if (hasEnum && !hasString && !(subSchema instanceof EnumSchema)) {
                        uniqueSubSchemas.add(subSchema);
                    }
                }

                // When no rule kept anything, both original subschemas are restored so the pair
                // becomes an intersection.
                if (uniqueSubSchemas.isEmpty()) {
                    uniqueSubSchemas.addAll(subschemas);
                }
            } else {
                uniqueSubSchemas.addAll(subschemas);
            }

            if (uniqueSubSchemas.size() == 1) {
                return handlerManager.handle(uniqueSubSchemas.iterator().next(), parsingContext);
            } else if (uniqueSubSchemas.size() == 0) {
                return root.anyType();
            }

            IntersectionTypeBuilder intersectionTypeBuilder = root.intersectionType();
            // The label is attached only when the title is non-blank.
            RestObjectHandler.nonBlank(schema.getTitle()).ifPresent(title -> intersectionTypeBuilder.with(new LabelAnnotation(title)));
            for (Schema subschema : uniqueSubSchemas) {
                intersectionTypeBuilder.of(handlerManager.handle(subschema, parsingContext));
            }
            return intersectionTypeBuilder;
        }
        // Any criterion other than the three handled above falls back to an any type.
        return root.anyType();
    }
}
