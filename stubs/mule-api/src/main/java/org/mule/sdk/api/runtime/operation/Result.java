/* Stand-in for the extension host API type (sdk) Result: only the members this project calls, written from its callers. */
package org.mule.sdk.api.runtime.operation;

import java.util.Optional;

import org.mule.runtime.api.metadata.MediaType;

/**
 * The output of a component of the newer extension API, with its attributes and media type.
 */
public class Result<T, A> {

  private T output;
  private A attributes;
  private MediaType mediaType;

  public static <T, A> Builder<T, A> builder() {
    return new Builder<>();
  }

  public T getOutput() {
    return output;
  }

  public Optional<A> getAttributes() {
    return Optional.ofNullable(attributes);
  }

  public Optional<MediaType> getMediaType() {
    return Optional.ofNullable(mediaType);
  }

  /**
   * Builds a {@link Result}.
   */
  public static class Builder<T, A> {

    private final Result<T, A> product = new Result<>();

    public Builder<T, A> output(T output) {
      product.output = output;
      return this;
    }

    public Builder<T, A> attributes(A attributes) {
      product.attributes = attributes;
      return this;
    }

    public Builder<T, A> mediaType(MediaType mediaType) {
      product.mediaType = mediaType;
      return this;
    }

    public Result<T, A> build() {
      return product;
    }
  }
}
