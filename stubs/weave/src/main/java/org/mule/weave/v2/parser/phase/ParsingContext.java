/*
 * Stand-in for the DataWeave parser: what a parse is run with (the message collector, the
 * annotation processors by annotation name, strict mode) and the type helper of the parse. Plain
 * data: the stand-in parses nothing.
 */
package org.mule.weave.v2.parser.phase;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.TypeHelper;

public class ParsingContext {

  private final MessageCollector messageCollector;
  private final boolean strictMode;
  private final Map<NameIdentifier, DWAnnotationProcessor> annotationProcessors;
  private final TypeHelper typeHelper = new TypeHelper(new ParsingNotificationManager());

  public ParsingContext(MessageCollector messageCollector) {
    this(messageCollector, false, new LinkedHashMap<>());
  }

  public ParsingContext(MessageCollector messageCollector, boolean strictMode, Map<NameIdentifier, DWAnnotationProcessor> annotationProcessors) {
    this.messageCollector = messageCollector;
    this.strictMode = strictMode;
    this.annotationProcessors = new LinkedHashMap<>(annotationProcessors);
  }

  public MessageCollector messageCollector() {
    return messageCollector;
  }

  public boolean strictMode() {
    return strictMode;
  }

  public TypeHelper typeHelper() {
    return typeHelper;
  }

  public Map<NameIdentifier, DWAnnotationProcessor> annotationProcessors() {
    return Collections.unmodifiableMap(annotationProcessors);
  }

  /** Registers the processor for the annotation with the given name; returns this context. */
  public ParsingContext registerAnnotationProcessor(NameIdentifier annotation, DWAnnotationProcessor processor) {
    annotationProcessors.put(annotation, processor);
    return this;
  }

  /** The same context reporting into another collector. */
  public ParsingContext withMessageCollector(MessageCollector messageCollector) {
    return new ParsingContext(messageCollector, strictMode, annotationProcessors);
  }
}
