/*
 * Stand-in for the DataWeave parser entry point of modules. Parsing and type checking need the
 * DataWeave engine, so parse answers with a failed phase result that says so.
 */
package org.mule.weave.v2.parser;

import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.parser.phase.TypeCheckingResult;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

public final class ModuleParser {

  /** The phase that parses a module and type checks it. */
  public static final class TypeCheckPhase {
    private TypeCheckPhase() {}
  }

  private static final TypeCheckPhase TYPE_CHECK_PHASE = new TypeCheckPhase();

  private ModuleParser() {}

  public static TypeCheckPhase typeCheckPhase() {
    return TYPE_CHECK_PHASE;
  }

  public static PhaseResult<TypeCheckingResult<ModuleNode>> parse(TypeCheckPhase phase, WeaveResource resource,
                                                                  ParsingContext context) {
    return PhaseResult.failure(NoDataWeaveEngineException.MESSAGE + "type checking " + resource.url());
  }
}
