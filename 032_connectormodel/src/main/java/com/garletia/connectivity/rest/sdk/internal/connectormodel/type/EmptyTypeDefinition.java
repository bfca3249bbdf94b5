/*
 * A type definition with no schema. It passes null as the TypeSchema and uses TypeDefinition's
 * six-argument constructor, which takes no required flag.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import java.util.List;

import javax.ws.rs.core.MediaType;

public class EmptyTypeDefinition extends TypeDefinition {

  public EmptyTypeDefinition(MediaType mediaType, String example, List<String> enumValues,
                             String displayName, String description) {
    super(mediaType, example, enumValues, null, displayName, description);
  }
}
