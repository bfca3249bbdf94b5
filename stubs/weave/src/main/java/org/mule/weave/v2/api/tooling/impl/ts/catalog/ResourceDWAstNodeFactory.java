/*
 * Stand-in for the DataWeave tooling API: builds the typed AST of a module found by name. The
 * module's source is looked up for real; parsing and type checking it need the DataWeave engine,
 * so a found module gives an error result that says no engine is present.
 */
package org.mule.weave.v2.api.tooling.impl.ts.catalog;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ast.DWAstNodeFactoryResult;
import org.mule.weave.v2.api.tooling.impl.message.DefaultMessageBuilder;
import org.mule.weave.v2.api.tooling.message.Message;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ModuleParsingPhasesManager;
import org.mule.weave.v2.sdk.ParsingComponentManager;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

public class ResourceDWAstNodeFactory {

  private final ModuleParsingPhasesManager parsingPhasesManager;

  public ResourceDWAstNodeFactory(ModuleParsingPhasesManager parsingPhasesManager,
                                  ParsingComponentManager componentManager) {
    this.parsingPhasesManager = parsingPhasesManager;
  }

  public DWAstNodeFactoryResult parse(NameIdentifier module) {
    Message message = parsingPhasesManager.moduleLoaderManager().loadModule(module).isEmpty()
        ? new DefaultMessageBuilder().withKind("UnresolvedModule")
            .withMessage("Unable to resolve module with identifier " + module + ".").build()
        : new DefaultMessageBuilder().withKind("NoDataWeaveEngine")
            .withMessage(NoDataWeaveEngineException.MESSAGE + "parsing and type checking module " + module).build();
    return new DWAstNodeFactoryResult(Optional.empty(), new Message[] {message});
  }
}
