/*
 * Adds to TypeDefinition which primitive kind a value has, chosen from the nested PrimitiveType
 * enum. The base class keeps the media type, example, enum values and schema alongside it.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import java.util.List;
import javax.ws.rs.core.MediaType;

/**
 * A primitive type (string, number, date, ...).
 */
public class PrimitiveTypeDefinition extends TypeDefinition {

  private final PrimitiveType primitiveType;

  public PrimitiveTypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema, PrimitiveType primitiveType, String displayName, String description, Boolean required) {
    super(mediaType, example, enumValues, typeSchema, displayName, description, required);
    this.primitiveType = primitiveType;
  }

  public PrimitiveType getPrimitiveType() {
    return primitiveType;
  }

  /** Primitive types of connector values. */
  public enum PrimitiveType {
    /**
     * Fourteen kinds, several of them date and time variants from date-only to zoned date-time.
     * Adding a constant widens the set that any switch on this enum must cover.
     */
    STRING, NUMBER, INTEGER, LONG, BOOLEAN, DATE, DATE_ONLY, DATE_TIME, DATE_TIME_ONLY, TIME_ONLY, LOCAL_DATE_TIME,
    ZONED_DATE_TIME, BINARY, FILE
  }
}
