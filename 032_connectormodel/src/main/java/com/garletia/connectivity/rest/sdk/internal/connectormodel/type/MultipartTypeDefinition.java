/*
 * Models a multipart body as a TypeDefinition with the media type fixed to multipart/form-data,
 * plus the list of PartParameter parts.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import java.util.List;
import javax.ws.rs.core.MediaType;

/**
 * A multipart/form-data body, with its parts.
 */
public class MultipartTypeDefinition extends TypeDefinition {

  private final List<PartParameter> parts;

  public MultipartTypeDefinition(String example, List<String> enumValues, TypeSchema typeSchema, List<PartParameter> parts, String displayName, String description, Boolean required) {
    // The media type is not a constructor argument. Every instance reports
    // MULTIPART_FORM_DATA_TYPE, unlike the array and primitive definitions, which take one.
    super(MediaType.MULTIPART_FORM_DATA_TYPE, example, enumValues, typeSchema, displayName, description, required);
    this.parts = parts;
  }

  public List<PartParameter> getParts() {
    return parts;
  }
}
