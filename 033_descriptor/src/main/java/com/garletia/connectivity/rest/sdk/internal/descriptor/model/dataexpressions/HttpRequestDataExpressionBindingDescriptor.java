/*
 * Groups the arguments supplied for the URI parameters, query parameters and headers of a data
 * request, each as a list of ArgumentDescriptor, together with a source location. The nested
 * Builder gathers the three lists and the location and passes them to the constructor in build().
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import java.util.List;

/**
 * Arguments bound to the parameters of a data request.
 */
public class HttpRequestDataExpressionBindingDescriptor extends DescriptorElement {

  /**
   * Each list keeps the order it was given in. A null list is possible as well as an empty one,
   * since nothing here replaces null.
   */
  private final List<ArgumentDescriptor> uriParameters;
  private final List<ArgumentDescriptor> queryParameters;
  private final List<ArgumentDescriptor> headers;

  /**
   * The lists are stored by reference, not copied. Later changes the caller makes to a passed list
   * therefore show through the getters.
   */
  public HttpRequestDataExpressionBindingDescriptor(List<ArgumentDescriptor> uriParameters, List<ArgumentDescriptor> queryParameters, List<ArgumentDescriptor> headers, DescriptorElementLocation location) {
    super(location);
    this.uriParameters = uriParameters;
    this.queryParameters = queryParameters;
    this.headers = headers;
  }

  public List<ArgumentDescriptor> getUriParameters() {
    return uriParameters;
  }

  public List<ArgumentDescriptor> getQueryParameters() {
    return queryParameters;
  }

  public List<ArgumentDescriptor> getHeaders() {
    return headers;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link HttpRequestDataExpressionBindingDescriptor}; unset values stay null. */
  public static class Builder {

    private List<ArgumentDescriptor> uriParameters;
    private List<ArgumentDescriptor> queryParameters;
    private List<ArgumentDescriptor> headers;
    private DescriptorElementLocation location;

    /**
     * Replaces any list set earlier rather than appending to it. Calling this twice keeps only the
     * second list.
     */
    public Builder uriParameters(List<ArgumentDescriptor> uriParameters) {
      this.uriParameters = uriParameters;
      return this;
    }

    public Builder queryParameters(List<ArgumentDescriptor> queryParameters) {
      this.queryParameters = queryParameters;
      return this;
    }

    public Builder headers(List<ArgumentDescriptor> headers) {
      this.headers = headers;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    public HttpRequestDataExpressionBindingDescriptor build() {
      return new HttpRequestDataExpressionBindingDescriptor(uriParameters, queryParameters, headers, location);
    }
  }
}
