/*
 * Holds one rate-limit setting: an id, an optional id-provider description, enabled and
 * tenant-scoped flags, a rate, and a request part made of permits and a timeout. The nested
 * Builder starts with enabled and tenantScoped true and a request of one permit with a one-hour
 * timeout, so only id and rate must be supplied. It keeps the request as three separate fields and
 * builds a fresh RequestModel from them in createInstance.
 */
package com.garletia.connectivity.datacloud.api.model;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.salesforce.dataconnectors.api.service.RateLimiter.RateIntervalUnit;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

@Getter
public class RateLimitConfigurationModel extends Model {

  private final String id;
  private final @Nullable IdProviderModel idProviderModel;
  private final boolean enabled;
  private final boolean tenantScoped;
  private final RateModel rate;
  private final RequestModel request;

  public RateLimitConfigurationModel(
      String id,
      @Nullable IdProviderModel idProviderModel,
      boolean enabled,
      boolean tenantScoped,
      RateModel rate,
      RequestModel request,
      @Nullable String modelReference) {
    super(modelReference);
    this.id = id;
    this.idProviderModel = idProviderModel;
    this.enabled = enabled;
    this.tenantScoped = tenantScoped;
    this.rate = rate;
    this.request = request;
  }

  public record InputSelector(String key, boolean secured) {}

  public record IdProviderModel(
      @Nullable List<InputSelector> inputSelectors,
      @Nullable Map<String, String> additionalKeyValues) {}

  public record RequestModel(long permits, long timeoutValue, TimeUnit timeoutUnit) {}

  public record RateModel(
      long value, long interval, RateIntervalUnit intervalUnit) {}

  public static class Builder extends Model.Builder<RateLimitConfigurationModel, Builder> {

    private @Nullable String id;
    private @Nullable IdProviderModel idProviderModel;
    private boolean enabled = true;
    private boolean tenantScoped = true;
    private @Nullable RateModel rate;
    private long permits = 1;
    private long timeoutValue = 1;
    private TimeUnit timeoutUnit = TimeUnit.HOURS;

    public Builder withId(String id) {
      this.id = id;
      return getThis();
    }

    public Builder withRateLimiterIdProvider(IdProviderModel idProviderModel) {
      this.idProviderModel = idProviderModel;
      return getThis();
    }

    public Builder withEnabled(boolean enabled) {
      this.enabled = enabled;
      return getThis();
    }

    public Builder withTenantScoped(boolean tenantScoped) {
      this.tenantScoped = tenantScoped;
      return getThis();
    }

    public Builder withRate(RateModel rate) {
      this.rate = rate;
      return getThis();
    }

    /**
     * Copies the three parts into separate fields instead of keeping the record, so later
     * withPermits, withTimeout or withTimeoutUnit calls override one part; calls apply in order,
     * e.g. withPermits(5) then withRequest(new RequestModel(2, 30, SECONDS)) builds 2 permits with
     * a 30 second timeout. A null request throws NullPointerException here.
     */
    public Builder withRequest(RequestModel request) {
      this.permits = request.permits();
      this.timeoutValue = request.timeoutValue();
      this.timeoutUnit = request.timeoutUnit();
      return getThis();
    }

    public Builder withPermits(long permits) {
      this.permits = permits;
      return getThis();
    }

    /**
     * Sets only the number; the unit stays at its current value, hours by default, so
     * withTimeout(30) alone means 30 hours.
     */
    public Builder withTimeout(long timeout) {
      this.timeoutValue = timeout;
      return getThis();
    }

    public Builder withTimeoutUnit(TimeUnit timeoutUnit) {
      this.timeoutUnit = timeoutUnit;
      return getThis();
    }

    /**
     * Throws NullPointerException if withId or withRate was never called; modelReference is passed
     * last here, unlike DataCloudObjectModel's constructor where it comes first.
     */
    @Override
    protected RateLimitConfigurationModel createInstance() {
      return new RateLimitConfigurationModel(
          Objects.requireNonNull(id, "id cannot be null"),
          idProviderModel,
          enabled,
          tenantScoped,
          Objects.requireNonNull(rate, "rate cannot be null"),
          new RequestModel(permits, timeoutValue, timeoutUnit),
          modelReference);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }
}
