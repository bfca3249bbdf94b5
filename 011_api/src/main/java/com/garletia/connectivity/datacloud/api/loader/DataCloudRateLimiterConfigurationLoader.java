/*
 * Builds a RateLimitConfigurationModel from one DataWeave rate limiter entry, using the entry's
 * key as the model id. configureBuilder fills the optional id provider, the enabled and
 * tenantScoped flags, the required rate and the optional request settings. It rejects non-positive
 * counts and unknown unit names.
 */
package com.garletia.connectivity.datacloud.api.loader;

import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.salesforce.dataconnectors.api.service.RateLimiter.RateIntervalUnit;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.jspecify.annotations.Nullable;

public class DataCloudRateLimiterConfigurationLoader
    extends
    ModelLoader<RateLimitConfigurationModel, RateLimitConfigurationModel.Builder, DataWeaveObjectReference> {

  @Override
  protected RateLimitConfigurationModel.Builder createBuilder() {
    return new RateLimitConfigurationModel.Builder();
  }

  @Override
  protected RateLimitConfigurationModel.Builder configureBuilder(RateLimitConfigurationModel.Builder builder,
                                                                 DataWeaveObjectReference dwObject, @Nullable String name) {
    // The key is required because DataCloudObjectsLoader indexes configurations by this id.
    builder.withId(Objects.requireNonNull(name, "Rate limiter key cannot be null"));

    buildIdProvider(builder, dwObject);
    dwObject.getProperty("enabled").ifPresent(prop -> builder.withEnabled(prop.asBoolean()));
    dwObject.getProperty("tenantScoped").ifPresent(prop -> builder.withTenantScoped(prop.asBoolean()));

    buildRateModel(builder, dwObject);
    buildRequestModel(builder, dwObject);

    return builder;
  }

  private void buildIdProvider(RateLimitConfigurationModel.Builder builder, DataWeaveObjectReference dwObject) {
    Optional<DataWeaveReference<?>> maybeIdProviderObj = dwObject.getProperty("idProvider");
    if(maybeIdProviderObj.isEmpty()) {
      return;
    }
    DataWeaveObjectReference idProviderObj = maybeIdProviderObj.get().asObjectReference();

    // Each selector map yields its key and secured flag via String.valueOf. A missing secured
    // reads as "null" and parses to false, and a missing key becomes the string "null".
    List<RateLimitConfigurationModel.InputSelector> inputSelectors = idProviderObj.getProperty("inputSelectors")
        .map(DataWeaveReference::getValue)
        .map(arr -> (List<Map<String, Object>>) arr)
        .map(arr -> arr.stream().map(obj -> {
          String key = String.valueOf(obj.get("key"));
          boolean secured = Boolean.parseBoolean(String.valueOf(obj.get("secured")));
          return new RateLimitConfigurationModel.InputSelector(key, secured);
        }).toList()).orElse(Collections.emptyList());

    // Unchecked cast; when absent, the id provider is built with null extra values.
    Map<String, String> additionalKeyValues = (Map<String, String>) idProviderObj.getProperty("additionalKeyValues")
        .map(DataWeaveReference::getValue)
        .orElse(null);

    // Without input selectors no id provider is set, even if additional key values exist.
    if (!inputSelectors.isEmpty()) {
      builder.withRateLimiterIdProvider(new RateLimitConfigurationModel.IdProviderModel(inputSelectors, additionalKeyValues));
    }
  }

  private void buildRequestModel(RateLimitConfigurationModel.Builder builder, DataWeaveObjectReference dwObject) {
    Optional<DataWeaveReference<?>> maybeRequestObj = dwObject.getProperty("request");

    if(maybeRequestObj.isEmpty()) {
      return;
    }

    DataWeaveObjectReference requestObj = maybeRequestObj.get().asObjectReference();

    requestObj.getProperty("permits").ifPresent(prop -> {
      // Values are parsed from their string form, so 5 passes while 5.5 throws
      // NumberFormatException, which is not caught here.
      long permitsValue = Long.parseLong(String.valueOf(prop.getValue()));
      if(permitsValue <= 0) throw new IllegalStateException("Permits value must be a positive number greater than 0");
      builder.withPermits(permitsValue);
    });

    requestObj.getProperty("timeout").ifPresent(prop -> {
      long timeoutValue = Long.parseLong(String.valueOf(prop.getValue()));
      if(timeoutValue <= 0) throw new IllegalStateException("Timeout value must be a positive number greater than 0");
      builder.withTimeout(timeoutValue);
    });

    // TimeUnit.valueOf needs an exact constant name such as SECONDS and throws
    // IllegalArgumentException otherwise.
    requestObj.getProperty("timeoutUnit")
        .ifPresent(prop -> builder.withTimeoutUnit(TimeUnit.valueOf(prop.asString())));
  }

  private static void buildRateModel(RateLimitConfigurationModel.Builder builder, DataWeaveObjectReference dwObject) {
    // The rate block and its value, interval and intervalUnit are all required.
    try {
      DataWeaveObjectReference rateObj = dwObject.requireObjectProperty("rate");
      long value = Long.parseLong(String.valueOf(rateObj.requireProperty("value").getValue()));
      long interval = Long.parseLong(String.valueOf(rateObj.requireProperty("interval").getValue()));

      // Both numbers must be at least 1, e.g. value 10 with interval 1 passes while 0 or -1 in
      // either fails.
      if(value <= 0 || interval <= 0) {
        throw new IllegalStateException("Rate configuration values must be positive numbers greater than 0");
      }

      String intervalUnit = rateObj.requireProperty("intervalUnit").asString();
      RateLimitConfigurationModel.RateModel rateModel = new RateLimitConfigurationModel.RateModel(value, interval, RateIntervalUnit.valueOf(intervalUnit));

      builder.withRate(rateModel);
    }catch (NumberFormatException e) {
      throw new IllegalStateException("Rate configuration values must be positive numbers greater than 0");
    }
  }
}
