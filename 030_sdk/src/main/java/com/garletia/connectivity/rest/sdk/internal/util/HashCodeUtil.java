/*
 * Combines several values into one hash code, starting from 7 and multiplying by 31 per value.
 */
package com.garletia.connectivity.rest.sdk.internal.util;

/**
 * {@link java.lang.Object#hashCode()} utilities
 */
public class HashCodeUtil {

  public static int generateHashCode(final Object... properties) {
    int hash = 7;
    for (final Object property : properties) {
      // Null values are skipped, so a call with no values returns 7.
      if (property != null) {
        hash = 31 * hash + property.hashCode();
      }
    }
    return hash;
  }
}
