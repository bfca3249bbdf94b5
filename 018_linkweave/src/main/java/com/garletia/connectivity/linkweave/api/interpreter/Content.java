package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.structure.schema.Schema;
import org.mule.weave.v2.model.values.StringValue;

import scala.Option;

/**
 * A result holding a single value, backed by a live DataWeave value.
 */
public non-sealed class Content implements Result {

  private final DataWeaveLiveValue liveValue;
  private final boolean serialize;

  Content(DataWeaveLiveValue liveValue) {
    this(liveValue, false);
  }

  Content(DataWeaveLiveValue liveValue, boolean serialize) {
    this.liveValue = liveValue;
    this.serialize = serialize;
  }

  /**
   * @return The value held by this {@code Content}.
   */
  public @Nullable Object get() {
    // Each call evaluates the script again against the live value.
    return liveValue.evalToNullableJava("result");
  }

  /**
   * Returns the raw content of this result, if available.
   * <p>
   * When serialization is enabled, the result is written using its mime type, defaulting to JSON; otherwise the
   * raw data of the result is returned.
   *
   * @return An Optional containing the raw InputStream if available, Optional.empty() otherwise
   */
  public Optional<InputStream> raw() {
    // With serialization on, the result is written with its own mime type, falling back to JSON.
    // Otherwise the raw data is used as-is.
    var rawScript = serialize
                       ? "write(result, result.^mimeType default 'application/json') as Binary"
                       : "result.^raw";
    // Anything that is not an InputStream, including null, gives empty.
    return Optional.ofNullable(liveValue.evalToNullableJava(rawScript))
        .filter(InputStream.class::isInstance)
        .map(InputStream.class::cast);
  }

  /**
   * Returns the content type of the raw content, if one is known.
   * <p>
   * If the result has no mime type and serialization is enabled, {@code application/json} is returned.
   *
   * @return An Optional containing the content type if one is known, Optional.empty() otherwise
   */
  public Optional<String> rawContentType() {
    var ct = contentType();
    // A declared mime type wins over the JSON default; without serialization and without a mime
    // type, the result is empty.
    return ct == null ? Optional.ofNullable(serialize ? "application/json" : null) : Optional.of(ct);
  }

  private @Nullable String contentType() {
    // The materialized value may have no schema, which means no mime type.
    Schema resultMetadata = getResultMetadata().getOrElse(() -> null);
    if (resultMetadata == null) {
      return null;
    }

    // Only a string mime type property counts; any other value kind is treated as absent.
    return resultMetadata.valueOf(Schema.MIME_TYPE_PROPERTY_NAME(), null).getOrElse(() -> null) instanceof StringValue sv
      ? sv.evaluate_2(null)
      : null;
  }

  /**
   * Returns the transport attributes associated with this result, if any.
   * <p>
   * Transport attributes provide additional metadata about the transport layer of the result.
   *
   * @return An Optional containing the transport attributes as a Map if available, Optional.empty() otherwise
   */
  public Optional<Map<String, Object>> getTransportAttributes() {
    return Optional.ofNullable(liveValue.evalToNullableJava("result.^transportAttributes"))
        .filter(Map.class::isInstance)
        .map(Map.class::cast);
  }

  @Override
  public void close() {
    liveValue.close();
  }

  @Override
  public boolean isPage() {
    return false;
  }

  @Override
  public boolean isContent() {
    return true;
  }

  @Override
  public Page<Object> asPage() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Content asContent() {
    return this;
  }

  private Option<Schema> getResultMetadata() {
    return liveValue.getExecuteResult().getMaterializedValue().schema(null);
  }
}
