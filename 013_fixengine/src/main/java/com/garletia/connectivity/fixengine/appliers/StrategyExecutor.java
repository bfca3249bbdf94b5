/*
 * Runs a set of strategy appliers over DataWeave modules in three passes: preProcess, process and
 * postProcess. buildInstance pairs each strategy's applier with its settings, and the insertion
 * order of that map is the order appliers run in every pass. During process, each directive flows
 * through all appliers in turn, and the list an applier returns is what the next one sees.
 * Messages gathered in the shared context form the result.
 */
package com.garletia.connectivity.fixengine.appliers;

import com.google.common.collect.ImmutableMap;
import com.garletia.connectivity.fixengine.MitigationPlatformTranslator;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.ModuleResult;
import com.garletia.connectivity.fixengine.api.StrategySettings;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;

import scala.collection.JavaConverters;

public class StrategyExecutor {

  private final Map<StrategyApplier<? extends StrategySettings>, ? extends StrategySettings> strategyAppliers;

  public StrategyExecutor(Map<StrategyApplier<? extends StrategySettings>, ? extends StrategySettings> strategiesById) {
    this.strategyAppliers = strategiesById;
  }

  public static StrategyExecutor buildInstance(MitigationPlatformTranslator platform,
                                               List<FixStrategy<? extends StrategySettings>> strategies) {
    // Two strategies resolving to the same applier instance are two equal keys, which makes
    // build() throw.
    ImmutableMap.Builder<StrategyApplier<? extends StrategySettings>, StrategySettings> strategyBuilder = ImmutableMap.builder();
    strategies.forEach(strategy -> strategyBuilder
        .put(StrategyAppliers.getApplier(platform, strategy), strategy.getSettings()));
    return new StrategyExecutor(strategyBuilder.build());
  }

  public ModuleResult execute(PlatformGapsContext context, Map<String, ModuleNode> modules) {
    // Without mitigation issues the modules are returned as given and no pass runs.
    if (context.mitigationIssues().isEmpty()) {
      return new ModuleResult(modules, Collections.emptySet());
    }
    // The passes must run in this order, and each one receives the module map produced by the
    // previous one.
    Map<String, ModuleNode> fixedModules = preProcess(context, modules);
    fixedModules = process(context, fixedModules);
    fixedModules = postProcess(context, fixedModules);
    return new ModuleResult(fixedModules, context.getMitigationMessages());
  }

  public Map<String, ModuleNode> process(PlatformGapsContext context,
                                         Map<String, ModuleNode> modules) {
    return modules.entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, entryModule -> {
          ModuleNode module = entryModule.getValue();
          List<DirectiveNode> directives = JavaConverters.seqAsJavaList(module.directives());
          List<DirectiveNode> fixedDirectives = directives.stream()
              .map(directive -> fixDirective(directive, entryModule.getKey(), context))
              .flatMap(Collection::stream)
              .toList();
          return new ModuleNode(module.name(), JavaConverters.asScalaBuffer(fixedDirectives).toSeq());
        }));
  }

  private List<DirectiveNode> fixDirective(DirectiveNode directiveNode, String moduleName,
                                           PlatformGapsContext context) {
    // Each applier maps every directive it receives to a list: empty removes it, several expand
    // it. Example: applier A turns d into [d1, d2], so applier B runs twice and its outputs are
    // concatenated in order; if A returns [], B never sees d.
    List<DirectiveNode> fixedDirectives = List.of(directiveNode);
    for (Map.Entry<StrategyApplier<? extends StrategySettings>, ? extends StrategySettings> entry : strategyAppliers.entrySet()) {
      StrategyApplier<? extends StrategySettings> applier = entry.getKey();
      StrategySettings settings = entry.getValue();
      fixedDirectives = fixedDirectives.stream()
          .map(directive -> apply(directive, moduleName, applier, context, settings))
          .flatMap(Collection::stream)
          .toList();
    }
    return fixedDirectives;
  }

  private <ApplierSettings extends StrategySettings, Settings extends StrategySettings> List<DirectiveNode> apply(DirectiveNode directiveNode, String moduleName,
                                                                                                                 StrategyApplier<ApplierSettings> applier,
                                                                                                                 PlatformGapsContext context, @Nullable Settings settings) {
    // accept casts the loosely typed settings to the applier's own settings type before process
    // runs.
    return applier.process(directiveNode, moduleName, context, applier.accept(settings));
  }

  private <S extends StrategySettings> Map<String, ModuleNode> preProcess(PlatformGapsContext context, Map<String, ModuleNode> modules) {
    for (Map.Entry<StrategyApplier<? extends StrategySettings>, ? extends StrategySettings> entry : strategyAppliers.entrySet()) {

      // The unchecked casts hold only if each applier was paired with settings of its own
      // strategy, as buildInstance does.
      @SuppressWarnings("unchecked")
      StrategyApplier<S> applier = (StrategyApplier<S>) entry.getKey();
      @SuppressWarnings("unchecked")
      S settings = (S) entry.getValue();

      modules = applier.preProcess(modules, context, settings);
    }
    return modules;
  }

  private <S extends StrategySettings> Map<String, ModuleNode> postProcess(PlatformGapsContext context,
                                                                           Map<String, ModuleNode> modules) {
    for (Map.Entry<StrategyApplier<? extends StrategySettings>, ? extends StrategySettings> entry : strategyAppliers.entrySet()) {

      @SuppressWarnings("unchecked")
      StrategyApplier<S> applier = (StrategyApplier<S>) entry.getKey();
      @SuppressWarnings("unchecked")
      S settings = (S) entry.getValue();

      modules = applier.postProcess(context, settings, modules);
    }
    return modules;
  }
}
