/*
 * Holds an inline sample data definition: an HttpRequestDataExpressionDescriptor in the result
 * field, a transform string and the source location. It fills the type parameter of
 * ResolverDefinitionDescriptor with itself, so declarations and references for sample data are
 * typed to this class. The nested Builder collects the three values and passes them to the
 * constructor in build().
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;

/**
 * An inline sample data definition: the request whose result is the sample, and the script that shapes it.
 */
public class SampleDataDefinitionDescriptor extends ResolverDefinitionDescriptor<SampleDataDefinitionDescriptor> {

  /**
   * Can be null. SampleDataSameOperationDefinitionDescriptor always passes null here, so code
   * reading getResult() must handle that case.
   */
  private final HttpRequestDataExpressionDescriptor result;
  /**
   * Kept as an unparsed string, unlike argument values, which are wrapped in
   * WeaveExpressionDescriptor.
   */
  private final String transform;

  public SampleDataDefinitionDescriptor(HttpRequestDataExpressionDescriptor result, String transform, DescriptorElementLocation location) {
    super(location);
    this.result = result;
    this.transform = transform;
  }

  public HttpRequestDataExpressionDescriptor getResult() {
    return result;
  }

  public String getTransform() {
    return transform;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link SampleDataDefinitionDescriptor}; unset values stay null. */
  public static class Builder {

    private HttpRequestDataExpressionDescriptor result;
    private String transform;
    private DescriptorElementLocation location;

    public Builder result(HttpRequestDataExpressionDescriptor result) {
      this.result = result;
      return this;
    }

    public Builder transform(String transform) {
      this.transform = transform;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    public SampleDataDefinitionDescriptor build() {
      return new SampleDataDefinitionDescriptor(result, transform, location);
    }
  }
}
