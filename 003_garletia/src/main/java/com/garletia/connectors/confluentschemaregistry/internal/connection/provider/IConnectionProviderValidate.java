package com.garletia.connectors.confluentschemaregistry.internal.connection.provider;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;

/**
 * interface for rest connection provider validation, consists of default function with implementation
 *
 */
public interface IConnectionProviderValidate {
  /**
   * validates the provided rest connection
   * 
   * @param restConnection to validate
   * @param expressionLanguage expression language used to validate
   * @return validation result, ConnectionValidationResult.success() if valid otherwise
   *         ConnectionValidationResult.failure(message, exception)
   */
  default ConnectionValidationResult validateConn(RestConnection restConnection, ExpressionLanguage expressionLanguage) {
    // A connection counts as valid only when /config answers 200 with a non-null payload. Any
    // other status, or a null payload, gives a failure result.
    ConnectionValidationSettings settings = ConnectionValidationSettings.builder("/config", expressionLanguage)
        .validStatusCodes(200).addValidation("#[payload != null]").build();
    // 6000 is passed to validate together with the settings, so all providers share it.
    return restConnection.validate(settings, 6000);
  }
}
