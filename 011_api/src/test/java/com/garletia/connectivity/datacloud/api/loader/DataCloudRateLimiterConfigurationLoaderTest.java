/*
 * Loads connector descriptions written in DataWeave into DataCloudConnectorModel objects and
 * checks the rate limiter configurations they carry, at both connection and object level. Each
 * test asks the LanguageModelLoader built in setUp to load one connector by its fully qualified
 * name, then either walks the resulting model or inspects the exception the load throws. Valid
 * connectors check the enabled and tenant-scoped flags, ID provider selectors and key values, and
 * rate and request values. Invalid ones check that a validation failure arrives as the cause of a
 * RuntimeException.
 */
package com.garletia.connectivity.datacloud.api.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.salesforce.dataconnectors.api.service.RateLimiter.RateIntervalUnit;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

class DataCloudRateLimiterConfigurationLoaderTest {

  /**
   * Scripting engine the loader evaluates DataWeave modules with; replaced before every test.
   */
  private DataWeaveScriptingEngine dataWeaveEngine;
  /**
   * Loader typed on both the model and its builder; every test goes through this one instance's
   * loadConnector.
   */
  private LanguageModelLoader<DataCloudConnectorModel, DataCloudConnectorModel.Builder> modelLoader;

  /**
   * Runs before each test, so every load starts from a new engine and loader and no state from an
   * earlier load carries over.
   */
  @BeforeEach
  void setUp() {
    dataWeaveEngine = new DataWeaveScriptingEngine(SimpleModuleComponentFactory.apply());
    // The third argument names the DataWeave element type connectors are read as, while the
    // factory's create() result supplies how that data becomes DataCloud models.
    modelLoader =
        new LanguageModelLoader<>(dataWeaveEngine, new DataCloudModelLoaderFactory().create(),
                                  NameIdentifier.fromFQN("com::mulesoft::connectivity::datacloud::Metadata::DataCloudConnectorElement"));
  }

  @Test
  void rateLimiterConfigurationsLoadTest() {
    // The cast holds only if the loader, built from this factory, returns a
    // DataCloudConnectorModel; anything else fails here with a ClassCastException.
    var connectorModel =
        (DataCloudConnectorModel) modelLoader.loadConnector("connectors::ratelimits::Connector::connector");

    // Test connection-level rate limiter configurations
    var connectionModel = connectorModel.getConnections().get(0);
    // Connection-level configurations form a map keyed by configuration name, as the lookups by
    // "user" and "cityAndRegion" below show.
    var rateLimitConfigurationModels = connectionModel.getRateLimitConfigurationModels();

    // Test that the connection-level rate limiters were loaded
    assertNotNull(rateLimitConfigurationModels);
    // Exactly two configurations are expected, so an extra or dropped entry fails here before any
    // per-entry check.
    assertEquals(2, rateLimitConfigurationModels.size());

    // Test 'user' config
    var userRateConfig = rateLimitConfigurationModels.get("user");
    assertNotNull(userRateConfig);
    assertTrue(userRateConfig.isEnabled());
    assertTrue(userRateConfig.isTenantScoped());
    // Checking the ID provider for null first makes a missing provider fail as an assertion rather
    // than as a NullPointerException on the next dereference.
    assertNotNull(userRateConfig.getIdProviderModel());

    // Test 'user' config ID provider - inputSelectors
    var inputSelectors = userRateConfig.getIdProviderModel().inputSelectors();
    assertNotNull(inputSelectors);
    assertEquals(2, inputSelectors.size());
    // Selectors come back as a list whose order is checked: index 0 is clientId, index 1 is
    // refreshToken.
    assertEquals("clientId", inputSelectors.get(0).key());
    assertFalse(inputSelectors.get(0).secured());
    assertEquals("refreshToken", inputSelectors.get(1).key());
    // The secured flag is kept per selector, false for clientId and true for refreshToken.
    assertTrue(inputSelectors.get(1).secured());

    // Test 'user' config ID provider - additionalKeyValues (should be null)
    assertNull(userRateConfig.getIdProviderModel().additionalKeyValues());

    // Test 'user' config rate
    var userRate = userRateConfig.getRate();
    assertNotNull(userRate);
    // The rate reads as 500 per 1 HOURS, with the count, interval and unit kept as three separate
    // values.
    assertEquals(500, userRate.value());
    assertEquals(1, userRate.interval());
    assertEquals(RateIntervalUnit.HOURS, userRate.intervalUnit());

    // Test 'user' config request
    var userRequest = userRateConfig.getRequest();
    assertNotNull(userRequest);
    // The request values 1 permit and 1 HOURS timeout match the defaults checked in
    // testDefaultValuesWhenOptionalPropertiesAreMissing, so this case alone cannot tell explicit
    // values from defaulted ones.
    assertEquals(1, userRequest.permits());
    assertEquals(1, userRequest.timeoutValue());
    assertEquals(TimeUnit.HOURS, userRequest.timeoutUnit());

    // Test 'cityAndRegion' config
    var siteAndRegionRateConfig = rateLimitConfigurationModels.get("cityAndRegion");
    assertNotNull(siteAndRegionRateConfig);
    assertTrue(siteAndRegionRateConfig.isEnabled());
    // Unlike 'user', this configuration is not tenant scoped, so both flag values are covered.
    assertFalse(siteAndRegionRateConfig.isTenantScoped());
    assertNotNull(siteAndRegionRateConfig.getIdProviderModel());

    // Test 'cityAndRegion' config ID provider - inputSelectors
    inputSelectors = siteAndRegionRateConfig.getIdProviderModel().inputSelectors();
    assertNotNull(inputSelectors);
    assertEquals(1, inputSelectors.size());
    assertEquals("city", inputSelectors.get(0).key());

    // Test 'cityAndRegion' config ID provider - additionalKeyValues
    var additionalKeyValues = siteAndRegionRateConfig.getIdProviderModel().additionalKeyValues();
    assertNotNull(additionalKeyValues);
    assertEquals(1, additionalKeyValues.size());
    // Additional key values are a map from key to value, here regionId to uswest, in contrast to
    // the null map of 'user'.
    assertEquals("uswest", additionalKeyValues.get("regionId"));

    // Test 'cityAndRegion' config rate
    var siteAndRegionRate = siteAndRegionRateConfig.getRate();
    assertNotNull(siteAndRegionRate);
    // The rate is 10000 per 60 MINUTES; the interval is kept as given rather than being converted
    // to 1 HOURS.
    assertEquals(10000, siteAndRegionRate.value());
    assertEquals(60, siteAndRegionRate.interval());
    assertEquals(RateIntervalUnit.MINUTES, siteAndRegionRate.intervalUnit());

    // Test 'cityAndRegion' config request
    var request = siteAndRegionRateConfig.getRequest();
    assertNotNull(request);
    // Request timeouts use java.util.concurrent.TimeUnit, while rates use RateIntervalUnit, so the
    // two unit types are compared with different enums.
    assertEquals(2, request.permits());
    assertEquals(60, request.timeoutValue());
    assertEquals(TimeUnit.MINUTES, request.timeoutUnit());

    // Test object-level resolvedBy rate limiter configurations
    var objectModel = connectorModel.getObjects().get("WeatherStation");
    assertNotNull(objectModel);
    // Object-level limits come from getResolvedByRateLimiterConfigs, a map separate from the
    // connection-level one and keyed by its own names.
    var rateLimiterConfigs = objectModel.getResolvedByRateLimiterConfigs();
    assertNotNull(rateLimiterConfigs);
    assertEquals(1, rateLimiterConfigs.size());

    var rateLimiterConfig = rateLimiterConfigs.get("stationRateLimit");
    assertNotNull(rateLimiterConfig);
    assertTrue(rateLimiterConfig.isEnabled());
    assertTrue(rateLimiterConfig.isTenantScoped());

    var stationRate = rateLimiterConfig.getRate();
    assertNotNull(stationRate);
    assertEquals(1000, stationRate.value());
    // 1000 per 5000 SECONDS is kept as written, with no reduction to a larger unit.
    assertEquals(5000, stationRate.interval());
    assertEquals(RateIntervalUnit.SECONDS, stationRate.intervalUnit());

    // 'WeatherStation' object - no content provider rate limiter configs
    assertNull(objectModel.getContentProviderRateLimiterConfigs());

    // Test 'Measurement' object's rate limiter configs
    objectModel = connectorModel.getObjects().get("Measurement");
    assertNotNull(objectModel);

    // Test 'Measurement' object-level resolvedBy rate limiter configs
    rateLimiterConfigs = objectModel.getResolvedByRateLimiterConfigs();
    assertNotNull(rateLimiterConfigs);
    assertEquals(1, rateLimiterConfigs.size());

    rateLimiterConfig = rateLimiterConfigs.get("measurementRateLimit");
    assertNotNull(rateLimiterConfig);
    assertTrue(rateLimiterConfig.isEnabled());
    assertTrue(rateLimiterConfig.isTenantScoped());

    var measurementRate = rateLimiterConfig.getRate();
    assertNotNull(measurementRate);
    assertEquals(500, measurementRate.value());
    assertEquals(1, measurementRate.interval());
    assertEquals(RateIntervalUnit.MINUTES, measurementRate.intervalUnit());

    // Test 'Measurement' object-level content provider rate limiter configs - not present
    assertNull(objectModel.getContentProviderRateLimiterConfigs());

    // Test 'Alert' object's rate limiter configs
    objectModel = connectorModel.getObjects().get("Alert");
    assertNotNull(objectModel);

    // Test 'Alert' object-level resolvedBy rate limiter configs
    rateLimiterConfigs = objectModel.getResolvedByRateLimiterConfigs();
    assertNotNull(rateLimiterConfigs);
    assertEquals(1, rateLimiterConfigs.size());

    rateLimiterConfig = rateLimiterConfigs.get("alertRateLimit");
    assertNotNull(rateLimiterConfig);
    assertTrue(rateLimiterConfig.isEnabled());
    assertTrue(rateLimiterConfig.isTenantScoped());

    var alertResolvedByRate = rateLimiterConfig.getRate();
    assertNotNull(alertResolvedByRate);
    assertEquals(2000, alertResolvedByRate.value());
    assertEquals(1, alertResolvedByRate.interval());
    assertEquals(RateIntervalUnit.HOURS, alertResolvedByRate.intervalUnit());

    // Test 'Alert' object-level content provider rate limiter configs
    rateLimiterConfigs = objectModel.getContentProviderRateLimiterConfigs();
    assertNotNull(rateLimiterConfigs);
    assertEquals(1, rateLimiterConfigs.size());

    rateLimiterConfig = rateLimiterConfigs.get("alertProviderRateLimit");
    assertNotNull(rateLimiterConfig);
    assertTrue(rateLimiterConfig.isEnabled());
    assertTrue(rateLimiterConfig.isTenantScoped());

    var alertContentProviderRate = rateLimiterConfig.getRate();
    assertNotNull(alertContentProviderRate);
    assertEquals(500, alertContentProviderRate.value());
    assertEquals(2, alertContentProviderRate.interval());
    // 500 per 2 HOURS differs from the resolvedBy rate of 2000 per 1 HOURS, so it shows the two
    // maps are filled independently.
    assertEquals(RateIntervalUnit.HOURS, alertContentProviderRate.intervalUnit());
  }

  @Test
  void testNegativeRateValues() {
    // Test negative rate
    var exception = assertThrows(RuntimeException.class,
                                 () -> modelLoader
                                     .loadConnector("connectors::ratelimits::InvalidRates::connectorWithNegativeRate::connector"));

    // The loader wraps the validation failure, so the type and message are read from getCause()
    // rather than from the outer exception.
    assertEquals(IllegalStateException.class, exception.getCause().getClass());
    assertEquals("Rate configuration values must be positive numbers greater than 0",
                 exception.getCause().getMessage());
  }

  @Test
  void testNegativeRequestValues() {
    // Test invalid permits
    var exception = assertThrows(RuntimeException.class,
                                 () -> modelLoader
                                     .loadConnector("connectors::ratelimits::InvalidRequests::connectorWithNegativePermits::connector"));

    // Permit validation raises IllegalStateException as the cause, with a message separate from
    // the rate message.
    assertEquals(IllegalStateException.class, exception.getCause().getClass());
    assertEquals("Permits value must be a positive number greater than 0",
                 exception.getCause().getMessage());

    // Test invalid timeout
    exception = assertThrows(RuntimeException.class,
                             () -> modelLoader
                                 .loadConnector("connectors::ratelimits::InvalidRequests::connectorWithNegativeTimeout::connector"));

    // For the timeout case only the cause's message is compared; its class is not checked.
    assertEquals("Timeout value must be a positive number greater than 0",
                 exception.getCause().getMessage());
  }

  @Test
  void testDefaultValuesWhenOptionalPropertiesAreMissing() {
    var connectorModel =
        (DataCloudConnectorModel) modelLoader
            .loadConnector("connectors::ratelimits::DefaultValues::connectorWithMinimalConfig::connector");

    var connectionModel = connectorModel.getConnections().get(0);
    var rateLimitConfigurationModels = connectionModel.getRateLimitConfigurationModels();
    // This map is read without null checks, so a missing 'minimal' entry fails with a
    // NullPointerException rather than an assertion.
    var config = rateLimitConfigurationModels.get("minimal");

    // Both flags come out true for this minimal configuration, the same as when they are set
    // explicitly.
    assertTrue(config.isEnabled());
    assertTrue(config.isTenantScoped());

    // Test default request values
    var request = config.getRequest();
    assertNotNull(request);
    // With the request left out, the defaults are 1 permit and a timeout of 1 HOURS.
    assertEquals(1, request.permits());
    assertEquals(1, request.timeoutValue());
    assertEquals(TimeUnit.HOURS, request.timeoutUnit());
  }

  @Test
  void testMissingRequiredProperties() {
    var runtimeException =
        assertThrows(RuntimeException.class,
                     () -> modelLoader.loadConnector("connectors::ratelimits::MissingProps::connectorWithoutRate::connector"));

    // A missing required property is reported as InvalidConnectorException, not
    // IllegalStateException as in the value checks above.
    assertEquals(InvalidConnectorException.class, runtimeException.getCause().getClass());
    // contains() is used, so any text around the quoted sentence in the message is allowed.
    assertTrue(runtimeException.getCause().getMessage().contains("A required property 'rate' is missing."));
  }

  @Test
  void testIdProviderWithEmptyInputSelectors() {
    var connectorModel =
        (DataCloudConnectorModel) modelLoader
            .loadConnector("connectors::ratelimits::EmptyValues::connectorWithEmptyInputSelectors::connector");

    var connectionModel = connectorModel.getConnections().get(0);
    var rateLimitConfigurationModels = connectionModel.getRateLimitConfigurationModels();
    var config = rateLimitConfigurationModels.get("emptySelectors");

    // IdProvider should be null
    assertNull(config.getIdProviderModel());
  }
}
