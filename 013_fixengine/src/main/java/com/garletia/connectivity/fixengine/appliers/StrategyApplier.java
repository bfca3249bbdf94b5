package com.garletia.connectivity.fixengine.appliers;

import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.StrategySettings;

import java.util.List;
import java.util.Map;

import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;

public interface StrategyApplier<Settings extends StrategySettings> {

  /**
   * This id is attached to the mitigation messages an applier records.
   */
  String getStrategyId();

  /**
   * The goal is to downcast it to know if we can apply the given strategy settings
   *
   * @return Settings properly casted.
   */
  <T extends StrategySettings> Settings accept(T settings);

  /**
   * @return an empty list if we need to remove the whole directive
   */
  List<DirectiveNode> process(DirectiveNode directive, String moduleName, PlatformGapsContext context, Settings settings);


  /**
   * Returns the module map that the next applier's preProcess receives, so an applier may replace
   * or drop modules.
   */
  Map<String, ModuleNode> preProcess(Map<String, ModuleNode> modules, PlatformGapsContext context, Settings settings);

  /**
   * Like preProcess, the returned map is passed to the next applier in turn.
   */
  Map<String, ModuleNode> postProcess(PlatformGapsContext context, Settings settings, Map<String, ModuleNode> modules);
}
