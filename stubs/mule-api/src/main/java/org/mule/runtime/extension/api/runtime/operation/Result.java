/* Stand-in for the extension host API type Result: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.operation;

import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.api.metadata.MediaType;

/**
 * The output of an operation or source, with its attributes and media types.
 */
public class Result<T, A> {

  private T output;
  private A attributes;
  private MediaType mediaType;
  private MediaType attributesMediaType;
  private OptionalLong length = OptionalLong.empty();

  protected Result() {}

  public static <T, A> Builder<T, A> builder() {
    return new Builder<>();
  }

  public Builder<T, A> copy() {
    Builder<T, A> builder = new Builder<T, A>().output(output).attributes(attributes).mediaType(mediaType)
        .attributesMediaType(attributesMediaType);
    builder.product.length = length;
    return builder;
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

  public Optional<MediaType> getAttributesMediaType() {
    return Optional.ofNullable(attributesMediaType);
  }

  public OptionalLong getByteLength() {
    return length;
  }

  @Override
  public String toString() {
    return "Result{output=" + output + ", attributes=" + attributes + ", mediaType=" + mediaType + "}";
  }

  /**
   * Builds a {@link Result}.
   */
  public static class Builder<T, A> {

    private final Result<T, A> product = new Result<>();

    protected Builder() {}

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

    public Builder<T, A> attributesMediaType(MediaType mediaType) {
      product.attributesMediaType = mediaType;
      return this;
    }

    public Builder<T, A> length(long length) {
      product.length = OptionalLong.of(length);
      return this;
    }

    public Result<T, A> build() {
      return product;
    }
  }
}
