/*
 * Stand-in for the extension host's metadata type serializer: a type could not be written.
 */
package org.mule.metadata.persistence;

public class MetadataSerializingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MetadataSerializingException(String message, Throwable cause) {
    super("Failed to serialize " + message, cause);
  }
}
