/*
 * Stand-in for the DataWeave parser entry point. Parsing needs the DataWeave engine, so parse
 * answers with a failed phase result that says so.
 */
package org.mule.weave.v2.parser;

import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

public final class MappingParser {

  /** The phase that parses a mapping into its document AST. */
  public static final class ParsingPhase {
    private ParsingPhase() {}
  }

  private static final ParsingPhase PARSING_PHASE = new ParsingPhase();

  private MappingParser() {}

  public static ParsingPhase parsingPhase() {
    return PARSING_PHASE;
  }

  public static PhaseResult<ParsingResult<DocumentNode>> parse(ParsingPhase phase, WeaveResource resource,
                                                               ParsingContext context) {
    return PhaseResult.failure(NoDataWeaveEngineException.MESSAGE + "parsing " + resource.url());
  }
}
