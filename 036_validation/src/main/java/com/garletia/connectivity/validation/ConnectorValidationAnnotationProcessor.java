/*
 * Runs connector validation over DataWeave elements that carry a chosen annotation. The static
 * factory maps that annotation name to a processor holding the shared configuration. When the
 * parser calls run, the processor looks up the declared type of the annotated element. If that
 * type is an object type, it starts one ValidationEngine on it and sends the issues to the sink
 * from getIssueSink.
 */
package com.garletia.connectivity.validation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.mule.weave.v2.api.tooling.annotation.DWAbstractTypeAnnotationProcessor;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationContext;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeHelper;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.parser.phase.DefaultAnnotationContext;
import org.mule.weave.v2.ts.TypeHelper;

/**
 * Annotation processor that runs the connector validation on the object type of every annotated element.
 */
public class ConnectorValidationAnnotationProcessor extends DWAbstractTypeAnnotationProcessor {

    private final ValidationConfiguration validationConfiguration;

    public ConnectorValidationAnnotationProcessor(ValidationConfiguration validationConfiguration) {
        // The configuration is checked here so that a missing one fails when the processor is
        // built, not when an annotation is processed.
        this.validationConfiguration = Objects.requireNonNull(validationConfiguration, "validationConfiguration can't be null");
    }

    /**
     * The returned map has one entry, keyed by the annotation name in connectorElement. Each call
     * makes a new map and a new processor.
     */
    public static Map<String, DWAnnotationProcessor> getParserConfigurationForValidation(String connectorElement, ValidationConfiguration validationConfiguration) {
        final Map<String, DWAnnotationProcessor> annotationProcessorMap = new HashMap<>();
        annotationProcessorMap.put(connectorElement, new ConnectorValidationAnnotationProcessor(validationConfiguration));
        return annotationProcessorMap;
    }

    @Override
    public void run(DWAstNode annotatedNode, DWAstNode annotation, DWAnnotationContext annotationContext) {

        // Only the first NAME_IDENTIFIER child is used. If there is none, or it has no type, or
        // the type is not an ObjectType, the element is skipped with no issue reported.
        Arrays.stream(DWAstNodeHelper.getChildrenByKind(annotatedNode, DWAstNodeKind.NAME_IDENTIFIER()))
                .findFirst()
                .flatMap(DWAstNode::getTypeOf)
                .filter(ObjectType.class::isInstance)
                .ifPresent(targetWeaveType -> {
                    // A TypeHelper is only available from a DefaultAnnotationContext. In any other
                    // case null is passed, and the engine builds its own helper.
                    final TypeHelper typeHelper = (annotationContext instanceof DefaultAnnotationContext ctx) ? ctx.parsingContext().typeHelper(): null;
                    // A fresh engine runs for each annotated element, so registered providers are
                    // not shared between elements.
                    new ValidationEngine((ObjectType) targetWeaveType, getIssueSink(annotationContext), validationConfiguration, typeHelper).run();
                });
    }

    /**
     * Subclasses can override this to report validation issues somewhere other than the message collector
     * @param annotationContext the annotation context
     * @return the listener for validation issues
     */
    protected IssueSink getIssueSink(DWAnnotationContext annotationContext) {
        // The collector is taken from each run's own context, so issues go to the parse that is in
        // progress.
        return new MessageCollectorIssueSink(annotationContext.getMessageCollector());
    }

}
