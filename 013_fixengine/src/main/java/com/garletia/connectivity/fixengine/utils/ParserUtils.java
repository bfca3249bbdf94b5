package com.garletia.connectivity.fixengine.utils;

import org.mule.weave.v2.api.tooling.annotation.DWAbstractTypeAnnotationProcessor;
import org.mule.weave.v2.parser.MessageCollector;
import org.mule.weave.v2.parser.ModuleParser;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.parser.phase.TypeCheckingResult;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Option;

public class ParserUtils {

    private ParserUtils() {
    }

    /**
     * Parse a module using a custom annotation processor
     * @param script               string with the source code
     * @param connectorValidator   custom annotation processor
     * @param connectorElement     annotation to use from script to run the given processor
     * @return parsed code
     */
    public static PhaseResult<TypeCheckingResult<ModuleNode>> parseModule(String script,
                                                                          DWAbstractTypeAnnotationProcessor connectorValidator,
                                                                          String connectorElement) {
        // The processor is registered under the connectorElement name, so it only handles
        // annotations with that name. A new MessageCollector per call keeps messages from
        // different parses apart.
        ParsingContext parsingContext = ParsingContextFactory.createParsingContext(true)
                .registerAnnotationProcessor(NameIdentifier.apply(connectorElement, Option.empty()),
                        connectorValidator)
                .withMessageCollector(MessageCollector.apply());

        // Parsing runs through the type-check phase on an anonymous resource, so the source has no
        // file name attached.
        return ModuleParser.parse(
                ModuleParser.typeCheckPhase(),
                WeaveResource.anonymous(script),
                parsingContext
        );
    }

}
