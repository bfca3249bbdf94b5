/*
 * Produces design-time sample data: the subclass fills a fresh resolver builder, ResolverProvider
 * evaluates it, and the outcome is unwrapped and re-encoded as a byte stream with its media type
 * and attributes. Each getSample call builds and evaluates anew, and any runtime failure becomes a
 * SampleDataException.
 */
package com.garletia.connectivity.rest.commons.api.data.sample;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.garletia.connectivity.rest.commons.internal.model.builder.sampledata.SampleDataResolverExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.util.ResolverProvider;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;

/**
 * Base class of generated sample data providers: the subclass builds the sample data resolver, whose result
 * (the response it asks for, or what its script makes of it) is the sample.
 */
public abstract class RestSampleDataProvider<T, A> extends ResolverProvider implements SampleDataProvider<T, A> {

  protected abstract void build(SampleDataResolverExpressionBuilder builder);

  @Override
  public String getId() {
    // The simple class name is the id, so two providers with the same simple name share an id.
    return getClass().getSimpleName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Result<T, A> getSample() throws SampleDataException {
    try {
      SampleDataResolverExpressionBuilder builder = new SampleDataResolverExpressionBuilder();
      build(builder);
      Object sample = evaluate(builder.build());
      Object attributes = null;
      // An extension Result carries both output and attributes, so it is split to pass the
      // attributes on; any other result leaves the attributes null.
      if (sample instanceof org.mule.runtime.extension.api.runtime.operation.Result) {
        attributes = ((org.mule.runtime.extension.api.runtime.operation.Result<?, ?>) sample).getAttributes().orElse(null);
        sample = ((org.mule.runtime.extension.api.runtime.operation.Result<?, ?>) sample).getOutput();
      }
      TypedValue<?> body = sample instanceof TypedValue ? (TypedValue<?>) sample : TypedValue.of(sample);
      MediaType mediaType = body.getDataType().getMediaType();
      // The value is turned into text with String.valueOf and encoded in the media type's charset,
      // or UTF-8 when there is none; a null value becomes the text null.
      byte[] bytes = String.valueOf(body.getValue()).getBytes(mediaType.getCharset().orElse(StandardCharsets.UTF_8));
      return Result.<T, A>builder().output((T) new ByteArrayInputStream(bytes)).attributes((A) attributes)
          .mediaType(mediaType).build();
    } catch (RuntimeException e) {
      // A runtime failure while building, evaluating or encoding is reported with the
      // CONNECTION_FAILURE code and keeps its cause.
      throw new SampleDataException("Failed to get sample data: " + e.getMessage(), "CONNECTION_FAILURE", e);
    }
  }
}
