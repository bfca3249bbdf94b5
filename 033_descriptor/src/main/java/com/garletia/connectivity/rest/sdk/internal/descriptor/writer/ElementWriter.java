/*
 * Base for writers that each render one DescriptorElement into a shared YamlWriter. It carries the
 * element, the WriterOptions and the writer, so nested writers can be built with the same two and
 * continue at the current indentation. Subclasses implement write() and use the helpers for
 * optional $location lines, key blocks and DataWeave expressions nested as key, then value, then
 * expression.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

import static java.util.Objects.isNull;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.io.IOException;

public abstract class ElementWriter<T extends DescriptorElement> {

  protected final T element;
  protected final WriterOptions options;
  protected final YamlWriter yamlWriter;

  public ElementWriter(final T element,
                       final YamlWriter yamlWriter,
                       final WriterOptions options) {
    this.element = element;
    this.options = options;
    this.yamlWriter = yamlWriter;
  }

  public abstract void write() throws IOException;

  protected void writeLocation() throws IOException {
    writeLocation(element.getLocation());
  }

  /**
   * Writes nothing unless the options flag is on and the location is non-null, non-empty and has a
   * file. The value has the form file:start end, so file api.raml with start 3 and end 9 gives
   * api.raml:3 9.
   */
  protected void writeLocation(final DescriptorElementLocation location) throws IOException {
    if (!options.writeLocation) {
      return;
    }
    if (location == null || location.isEmpty()) {
      return;
    }
    final String file = location.getFile();
    if (file == null) {
      return;
    }
    yamlWriter.addKeyValueLine("$location", file + ':' + location.getStart() + ' ' + location.getEnd());
  }

  /**
   * The location line goes inside the value block, just above expression.
   */
  protected void addElementWithDWExpressionValue(String element, WeaveExpressionDescriptor expression) throws IOException {
    block(element, () -> {
      block("value", () -> {
        writeLocation(expression.getLocation());
        yamlWriter.addKeyValueLine("expression", expression.getExpression());
      });
    });
  }

  protected void addElementWithDWExpressionValueIfNotEmpty(String element, WeaveExpressionDescriptor expression)
      throws IOException {
    if (isNull(expression) || isNull(expression.getExpression()) || expression.getExpression().isEmpty()) {
      return;
    }
    addElementWithDWExpressionValue(element, expression);
  }

  /**
   * Only null is skipped here, so an empty string still yields the three nested lines. This
   * differs from the WeaveExpressionDescriptor overload, which also skips empty expressions; this
   * overload also writes no location.
   */
  protected void addElementWithDWExpressionValueIfNotEmpty(String element, String expression) throws IOException {
    if (expression == null) {
      return;
    }
    block(element, () -> {
      block("value", () -> yamlWriter.addKeyValueLine("expression", expression));
    });
  }

  protected void block(String key, YamlWriter.ThrowingRunnable runnable) throws IOException {
    yamlWriter.block(key, runnable);
  }

  protected void keyValue(String key, String value) throws IOException {
    yamlWriter.addKeyValueLine(key, value);
  }
}
