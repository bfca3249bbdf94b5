package com.garletia.connectivity.datacloud.internal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** Utility class for consistent hashing operations across the connector. */
public class HashingUtils {

  private static final String HASHING_SALT_PROPERTY =
      "com.garletia.connectivity.datacloud.hashing.salt";
  private static final String DEFAULT_HASHING_SALT =
      "<default-hashing-salt>";

  private HashingUtils() {}

  /**
   * Create a secure hash of a string value for use in cache names. Combines SHA-256 with base64
   * encoding.
   *
   * @param value the value to hash
   * @return secure hash as string with "hash_" prefix
   */
  public static String secureStringHash(String value) {
    // Empty input is returned unchanged, without the "hash_" prefix.
    if (value.isEmpty()) return value;
    try {
      // Get encryption key (with salt) - use config property if available, otherwise use fallback
      String encryptionKey = getHashingSalt();

      // Create SHA-256 hash with the encryption key
      MessageDigest digest = MessageDigest.getInstance("SHA-256");

      // Add the encryption key to the digest
      digest.update(encryptionKey.getBytes(StandardCharsets.UTF_8));

      // Hash the value
      byte[] hashBytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));

      // Encode the hash as base64
      String base64Hash = Base64.getEncoder().encodeToString(hashBytes);

      // SHA-256 yields 32 bytes, so the result is "hash_" plus 44 base64 characters.
      return "hash_" + base64Hash;
    } catch (Exception ex) {
      // Fallback to hashCode if security algorithm fails
      return "fallback_" + Integer.toHexString(value.hashCode());
    }
  }

  /**
   * Get encryption key (with salt) - use config property if available, otherwise use fallback
   *
   * @return encryption salt key
   */
  private static String getHashingSalt() {
    try {
      // Only the generic property is read, never a connector-specific one. Changing the salt
      // changes every hash, so previously derived names stop matching.
      String configuredSalt = HierarchicalPropertyResolver.getDirectConfigValue(HASHING_SALT_PROPERTY);

      // A whitespace-only salt counts as absent.
      if (configuredSalt == null || configuredSalt.trim().isEmpty()) {
        return DEFAULT_HASHING_SALT;
      } else {
        return configuredSalt;
      }
    } catch (Exception e) {
      return DEFAULT_HASHING_SALT;
    }
  }
}
