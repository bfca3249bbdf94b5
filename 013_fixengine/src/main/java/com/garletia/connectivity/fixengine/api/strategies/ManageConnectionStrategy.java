/*
 * Fix strategy that carries connection-management settings: a cap on connections, an ordered list
 * of connection types and a platform string. Each ConnectionType maps to a provider type name and
 * matches given types by substring.
 */
package com.garletia.connectivity.fixengine.api.strategies;

import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.StrategySettings;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor
public class ManageConnectionStrategy implements FixStrategy<ManageConnectionStrategy.ManageConnectionSettings> {

  @Getter
  private ManageConnectionSettings settings;

  /**
   * Fields left unset on the builder stay null, for example maxConnections.
   */
  @Builder
  @Getter
  public static class ManageConnectionSettings implements StrategySettings {

    private final Integer maxConnections;
    private final List<ConnectionType> connectionPriority;
    private final String connectorAnnotationPlatform;

    public enum ConnectionType {
      api_key("ApiKeyHttpConnectionProvider"),
      oauth2("OAuth2HttpConnection"),
      basic_auth("BasicHttpConnectionProvider"),
      bearer("BearerHttpConnectionProvider"),
      any("HttpConnection");

      @Getter
      private final String dwlConnectionProviderType;

      ConnectionType(String dwlConnectionProviderType) {
        this.dwlConnectionProviderType = dwlConnectionProviderType;
      }

      /**
       * Matching uses substring, so any accepts every type containing HttpConnection, such as
       * ApiKeyHttpConnectionProvider, which api_key also accepts; a null type throws
       * NullPointerException.
       */
      public boolean accept(String type) {
        return type.contains(getDwlConnectionProviderType());
      }
    }
  }
}
