package com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;

/**
 * An inline sample data definition: the request that fetches it and the expressions that shape the result.
 */
public class SampleDataDefinitionDescriptor extends ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor> {

  private final HttpRequestDataExpressionDescriptor request;
  private final String transform;
  private final String result;

  public SampleDataDefinitionDescriptor(HttpRequestDataExpressionDescriptor request, String transform, String result, DescriptorElementLocation location) {
    super(location);
    this.request = request;
    this.transform = transform;
    this.result = result;
  }

  public HttpRequestDataExpressionDescriptor getRequest() {
    return request;
  }

  public String getTransform() {
    return transform;
  }

  public String getResult() {
    return result;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link SampleDataDefinitionDescriptor}; unset values stay null. */
  public static class Builder {

    private HttpRequestDataExpressionDescriptor request;
    private String transform;
    private String result;
    private DescriptorElementLocation location;

    public Builder request(HttpRequestDataExpressionDescriptor request) {
      this.request = request;
      return this;
    }

    public Builder transform(String transform) {
      this.transform = transform;
      return this;
    }

    public Builder result(String result) {
      this.result = result;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    public SampleDataDefinitionDescriptor build() {
      return new SampleDataDefinitionDescriptor(request, transform, result, location);
    }
  }
}
