/*
 * Holds an inline value provider: a request, three item-related expression strings, a script
 * string, an fqn string and the source location. It fills the type parameter of
 * ResolverDefinitionDescriptor with itself. TriggerParameterDescriptor can therefore hold it
 * directly, or hold a ResolverReferenceDescriptor whose declaration contains it. The nested
 * Builder collects the seven values and passes them in order to the constructor in build().
 * Nothing is checked or defaulted.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;

/**
 * An inline value provider: the request that fetches values and the expressions that read them.
 */
public class ValueProviderDefinitionDescriptor extends ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor> {

  /**
   * Shares the HttpRequestDataExpressionDescriptor type used by sample data, so the path, method,
   * output media type and bindings come from that class.
   */
  private final HttpRequestDataExpressionDescriptor request;
  /**
   * The three item expressions are plain strings. Nothing here checks that they are set together,
   * or parses them.
   */
  private final String itemsExtractionExpression;
  private final String itemValueExpression;
  private final String itemDisplayNameExpression;
  /**
   * Stored separately from the three item expressions. Neither the constructor nor the Builder
   * requires it or relates it to them.
   */
  private final String script;
  /**
   * Taken as given, with no format check.
   */
  private final String fqn;

  public ValueProviderDefinitionDescriptor(HttpRequestDataExpressionDescriptor request, String itemsExtractionExpression, String itemValueExpression, String itemDisplayNameExpression, String script, String fqn, DescriptorElementLocation location) {
    super(location);
    this.request = request;
    this.itemsExtractionExpression = itemsExtractionExpression;
    this.itemValueExpression = itemValueExpression;
    this.itemDisplayNameExpression = itemDisplayNameExpression;
    this.script = script;
    this.fqn = fqn;
  }

  public HttpRequestDataExpressionDescriptor getRequest() {
    return request;
  }

  public String getItemsExtractionExpression() {
    return itemsExtractionExpression;
  }

  public String getItemValueExpression() {
    return itemValueExpression;
  }

  public String getItemDisplayNameExpression() {
    return itemDisplayNameExpression;
  }

  public String getScript() {
    return script;
  }

  public String getFqn() {
    return fqn;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link ValueProviderDefinitionDescriptor}; unset values stay null. */
  public static class Builder {

    private HttpRequestDataExpressionDescriptor request;
    private String itemsExtractionExpression;
    private String itemValueExpression;
    private String itemDisplayNameExpression;
    private String script;
    private String fqn;
    private DescriptorElementLocation location;

    public Builder request(HttpRequestDataExpressionDescriptor request) {
      this.request = request;
      return this;
    }

    public Builder itemsExtractionExpression(String itemsExtractionExpression) {
      this.itemsExtractionExpression = itemsExtractionExpression;
      return this;
    }

    public Builder itemValueExpression(String itemValueExpression) {
      this.itemValueExpression = itemValueExpression;
      return this;
    }

    public Builder itemDisplayNameExpression(String itemDisplayNameExpression) {
      this.itemDisplayNameExpression = itemDisplayNameExpression;
      return this;
    }

    public Builder script(String script) {
      this.script = script;
      return this;
    }

    public Builder fqn(String fqn) {
      this.fqn = fqn;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * The five String parameters after request share one type, so the compiler cannot catch a
     * swapped pair. build() passes them in the order the constructor declares them.
     */
    public ValueProviderDefinitionDescriptor build() {
      return new ValueProviderDefinitionDescriptor(request, itemsExtractionExpression, itemValueExpression, itemDisplayNameExpression, script, fqn, location);
    }
  }
}
