package com.garletia.connectivity.fixengine.appliers;

import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.StrategySettings;

import java.util.List;
import java.util.Map;

import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;

/**
 * Allows you to define strategies of a specific strategyId and specific StrategySettings.
 * This class offers 3 methods that can be overridden:
 * <ul>
 *   <li>{@code preProcess}: a function which is executed for all the modules</li>
 *   <li>{@code process}: a function which is executed for every directive of every module</li>
 *   <li>{@code postProcess}: a function which is executed for all the modules</li>
 * </ul>
 */
public abstract class AbstractStrategyApplier<Settings extends StrategySettings> implements StrategyApplier<Settings> {

  private final Class<Settings> settingsClass;
  private final Class<? extends FixStrategy<Settings>> strategyId;

  protected <T extends FixStrategy<Settings>> AbstractStrategyApplier(Class<Settings> settingsClass, Class<T> strategiId) {
    this.settingsClass = settingsClass;
    this.strategyId = strategiId;
  }

  @Override
  public <T extends StrategySettings> Settings accept(T maybeSettings) {
    // A null or foreign settings object fails isInstance, so both cases end in the
    // IllegalArgumentException below instead of a ClassCastException later.
    if (settingsClass.isInstance(maybeSettings)) {
      return settingsClass.cast(maybeSettings);
    }
    throw new IllegalArgumentException("Unsupported strategy settings " + maybeSettings);
  }

  @Override
  public List<DirectiveNode> process(DirectiveNode directive, String moduleName, PlatformGapsContext context,
                                     Settings settings) {
    // By default the directive is kept unchanged. A one-element list means "keep as is", so
    // subclasses may return several directives or none.
    return List.of(directive);
  }

  @Override
  public Map<String, ModuleNode> preProcess(Map<String, ModuleNode> modules, PlatformGapsContext context,
                                            Settings settings) {
    return modules;
  }

  @Override
  public Map<String, ModuleNode> postProcess(PlatformGapsContext context, Settings strategySettings,
                                             Map<String, ModuleNode> modules) {
    return modules;
  }

  @Override
  public String getStrategyId() {
    // The strategy id is the fully qualified name of the strategy class given to the constructor.
    return strategyId.getName();
  }
}
