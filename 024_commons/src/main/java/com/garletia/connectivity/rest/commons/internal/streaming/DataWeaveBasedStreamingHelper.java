/*
 * Turns a raw InputStream into a CursorStreamProvider by binding the stream as "payload" and
 * having the injected expression language evaluate "payload" with the cursor stream provider as
 * the target data type. The conversion itself is left to the runtime. The constructor rejects a
 * null expression language.
 */
package com.garletia.connectivity.rest.commons.internal.streaming;

import com.garletia.connectivity.rest.commons.api.streaming.StreamingHelper;

import java.io.InputStream;
import java.util.Objects;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * An implementation of {@link StreamingHelper} which uses Data Weave in order to resolve a stream into a CursorStreamProvider.
 */
public class DataWeaveBasedStreamingHelper implements StreamingHelper {

  private ExpressionLanguage expressionLanguage;

  public DataWeaveBasedStreamingHelper(ExpressionLanguage expressionLanguage) {
    this.expressionLanguage = Objects.requireNonNull(expressionLanguage, "expressionLanguage cannot be null");
  }

  @Override
  public CursorStreamProvider resolveCursorStreamProvider(InputStream value) {
    // The script text and the binding name must both be "payload" for the expression to see the
    // stream.
    TypedValue<CursorStreamProvider> cursorStreamProviderTypedValue =
            expressionLanguage.evaluate("payload", DataType.CURSOR_STREAM_PROVIDER,
                                        BindingContext.builder().addBinding("payload", TypedValue.of(value)).build());

    return cursorStreamProviderTypedValue.getValue();
  }
}
