/*
 * Value object naming an authentication type and an optional sub-type, which a connector uses to
 * choose a connection. Either part may be absent. Equality, hashing and the string form all depend
 * on both parts.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.connector.AuthenticationReference;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public final class FlowAuthenticationReference implements AuthenticationReference {

  public static final String AUTH_TYPE = "authType";
  public static final String AUTH_SUB_TYPE = "authSubType";

  private final @Nullable String type;
  private final @Nullable String subType;

  public FlowAuthenticationReference(@Nullable String type, @Nullable String subType) {
    this.type = type;
    this.subType = subType;
  }

  /**
   * Reads authType and authSubType first and falls back to the plain type and subType keys that
   * ConnectionsFactory writes. A present primary key wins even when the fallback key also exists.
   * A value that is not a String fails the cast with a ClassCastException.
   */
  public static FlowAuthenticationReference fromMap(Map<String, Object> authType) {
    var type = (String) Optional.ofNullable(authType.get(AUTH_TYPE))
        .or(() -> Optional.ofNullable(authType.get("type")))
        .orElse(null);
    var subType = (String) Optional.ofNullable(authType.get(AUTH_SUB_TYPE))
        .or(() -> Optional.ofNullable(authType.get("subType")))
        .orElse(null);
    return new FlowAuthenticationReference(type, subType);
  }

  @Override
  public Optional<String> getType() {
    return Optional.ofNullable(type);
  }

  public Optional<String> getSubType() {
    return Optional.ofNullable(subType);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != this.getClass())
      return false;
    var that = (FlowAuthenticationReference) obj;
    return Objects.equals(this.type, that.type) && Objects.equals(this.subType, that.subType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, subType);
  }

  @Override
  public String toString() {
    return "AuthenticationReference[" + "type=" + type + ", " + "subType=" + subType + ']';
  }
}
