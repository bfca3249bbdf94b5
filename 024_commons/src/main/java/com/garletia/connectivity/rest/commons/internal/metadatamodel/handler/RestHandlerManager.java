/*
 * Maps an everit schema to a Mule type builder by recursive dispatch. References are followed
 * first, reusing any builder the parsing context already holds for the referred object schema.
 * Otherwise the first listed handler that accepts the schema builds it and gets this manager back,
 * so nested schemas recurse through handle. Schemas no handler accepts get a fixed type here, and
 * anything unmatched becomes any.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import java.util.Arrays;
import java.util.List;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;

import org.everit.json.schema.ArraySchema;
import org.everit.json.schema.ConstSchema;
import org.everit.json.schema.NullSchema;
import org.everit.json.schema.NumberSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.ReferenceSchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.StringSchema;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;

/**
 * Picks the handler of each schema: objects, booleans, combinations, enums and empty schemas have their own
 * handlers; strings, numbers, nulls, constants, arrays and references are read here.
 */
public class RestHandlerManager {

  /**
   * Order matters: handle asks each handler in turn and the first whose handles returns true wins,
   * so a schema that two handlers accept goes to the earlier one.
   */
  private final List<SchemaHandler> handlers = Arrays.asList(new RestObjectHandler(), new BooleanHandler(),
                                                             new CombinedHandler(), new EnumHandler(), new EmptyHandler());

  public TypeBuilder<?> handle(Schema schema, ParsingContext parsingContext) {
    BaseTypeBuilder root = BaseTypeBuilder.create(RestJsonTypeLoader.JSON);
    // A referred object schema already registered in the context returns its existing builder.
    // This stops a self-referencing schema, such as a node whose children refer back to the node,
    // from recursing without end; any other referred schema is read anew.
    if (schema instanceof ReferenceSchema) {
      Schema referred = ((ReferenceSchema) schema).getReferredSchema();
      if (referred instanceof ObjectSchema && parsingContext.getBuilder((ObjectSchema) referred).isPresent()) {
        return parsingContext.getBuilder((ObjectSchema) referred).get();
      }
      return handle(referred, parsingContext);
    }
    for (SchemaHandler handler : handlers) {
      if (handler.handles(schema)) {
        return handler.handle(schema, root, this, parsingContext);
      }
    }
    if (schema instanceof StringSchema || schema instanceof ConstSchema) {
      return root.stringType();
    }
    if (schema instanceof NumberSchema) {
      // Integer-only number schemas get the integer facet; all others stay plain numbers.
      return ((NumberSchema) schema).requiresInteger() ? root.numberType().integer() : root.numberType();
    }
    if (schema instanceof NullSchema) {
      return root.nullType();
    }
    if (schema instanceof ArraySchema) {
      ArraySchema arraySchema = (ArraySchema) schema;
      ArrayTypeBuilder array = root.arrayType();
      // Arrays skip the handler list, so the array builder records the schema location here
      // itself.
      SchemaHandler.trace(schema, array, parsingContext);
      Schema items = arraySchema.getAllItemSchema();
      // Only the one schema that applies to all items is read; when there is none, the items are
      // typed as any.
      return items != null ? array.of(handle(items, parsingContext)) : array.of(root.anyType());
    }
    return root.anyType();
  }
}
