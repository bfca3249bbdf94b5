/*
 * Turns the flow input modules into generated modules and, when fix strategies are configured,
 * applies mitigations to them. buildModules drives the work. getModules runs a fresh
 * FlowTranslator with an operation selector that records every offered and every kept operation,
 * and then rewrites the imports of modules that hold paginated operations. With a strategy
 * executor, the selector also records each kept operation's source location. fixModules then
 * renders every module to source and type-checks the main connector module under a context
 * classloader that serves those sources, which collects mitigation issues for the executor.
 * Failures after module generation are logged and returned inside the ModuleResult.
 */
package com.garletia.connectivity.fixengine.flow;

import com.google.common.collect.Maps;
import com.garletia.connectivity.codegen.api.flow.FlowTranslator;
import com.garletia.connectivity.codegen.api.flow.config.FlowTranslatorConfig;
import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.MitigationIssueSink;
import com.garletia.connectivity.fixengine.MitigationPlatformTranslator;
import com.garletia.connectivity.fixengine.PlatformGapsContext;
import com.garletia.connectivity.fixengine.api.FlowTranslatorMitigationConfig;
import com.garletia.connectivity.fixengine.api.ModuleResult;
import com.garletia.connectivity.fixengine.appliers.StrategyExecutor;
import com.garletia.connectivity.fixengine.utils.ConnectorTranslatorUtils;
import com.garletia.connectivity.fixengine.utils.OperationTuple;
import com.garletia.connectivity.fixengine.utils.ParserUtils;
import com.garletia.connectivity.fixengine.utils.VirtualFSClassLoader;
import com.garletia.connectivity.flow.api.validator.FlowValidationConfiguration;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.validation.ConnectorValidationAnnotationProcessor;
import com.garletia.connectivity.validation.IssueSink;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.compress.utils.Lists;
import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.annotation.DWAnnotationContext;
import org.mule.weave.v2.codegen.CodeGenerator$;
import org.mule.weave.v2.codegen.CodeGeneratorSettings;
import org.mule.weave.v2.codegen.InfixOptions;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.parser.phase.TypeCheckingResult;

import scala.collection.JavaConverters;

@Slf4j
public final class MitigationFlowTranslator implements MitigationPlatformTranslator {

  /**
   * Built from a FlowTranslatorMitigationConfig; its customization handler supplies the module
   * locations of operations and of the connector.
   */
  private final FlowTranslatorConfig config;

  /**
   * Null when the config has no fix strategies; buildModules checks this to skip mitigation
   * entirely.
   */
  private final @Nullable StrategyExecutor strategyExecutor;
  /**
   * The varargs array from the constructor, stored without copying and handed to
   * FlowTranslator.fromModules on every getModules call.
   */
  private final String[] modules;

  public MitigationFlowTranslator(FlowTranslatorMitigationConfig config, String... modules) {
    this.modules = modules;
    this.config = config;

    // A null strategy list and an empty one both leave the executor null.
    if (config.getFixStrategies() == null || config.getFixStrategies().isEmpty()) {
      this.strategyExecutor = null;
    } else {
      this.strategyExecutor = StrategyExecutor.buildInstance(this, config.getFixStrategies());
    }
  }

  /**
   * Get the modules for the provided input files
   *
   * @param operationSelector a selector that can remove operation from output modules
   * @return a map of named modules
   */
  private Map<String, ModuleNode> getModules(
      Function<List<OperationModel>, List<OperationModel>> operationSelector) {

    // A new translator on each call, so every buildModules run translates the inputs from scratch.
    FlowTranslator flowTranslator = FlowTranslator.fromModules(config, modules);

    List<OperationModel> selectedOperations = Lists.newArrayList();
    List<OperationModel> allOperations = Lists.newArrayList();

    // The selector is applied to the accumulated list of all offered operations, not only the
    // current batch. Its output goes back to the translator and is also kept for the
    // paginated-import fix.
    flowTranslator.selectOperations(
        operations -> {
          allOperations.addAll(operations);
          var filtered = operationSelector.apply(allOperations);
          selectedOperations.addAll(filtered);
          return filtered;
        });

    // Both lists are read only inside fixPaginatedOperationsTypesImports, after
    // flowTranslator.getModules() has been evaluated.
    return fixPaginatedOperationsTypesImports(
        flowTranslator.getModules(), selectedOperations, allOperations);
  }

  /**
   * This method fixes using the mapping between paginated operations the paginated operations types
   * that cannot be retrieved.
   */
  private Map<String, ModuleNode> fixPaginatedOperationsTypesImports(
      Map<String, ModuleNode> modules,
      List<OperationModel> selectedOperations,
      List<OperationModel> allOperations) {

    // Pairs each selected paginated operation with the non-paginated operation of the same name
    // from all offered operations; orElseThrow raises NoSuchElementException when none exists. The
    // key is the paginated operation's module location joined with "::", so parts [a, b, Op] give
    // "a::b::Op". Collectors.toMap throws IllegalStateException if two paginated operations share
    // a location.
    var paginatedToNotPaginatedOp =
        selectedOperations.stream()
            .filter(BaseExecutableComponentModel::isPaginated)
            .map(
                paginatedOp -> {
                  var operation =
                      allOperations.stream()
                          .filter(
                              op ->
                                  // Do not return self
                                  !op.isPaginated() && op.getName().equals(paginatedOp.getName()))
                          .findFirst()
                          .orElseThrow();
                  return new OperationTuple(operation, paginatedOp);
                })
            .collect(
                Collectors.toMap(
                    tuple -> {
                      CodeSourceLocation location =
                          config
                              .getCustomizationHandler()
                              .getLocationForOperation(tuple.paginatedOp());
                      return String.join("::", location.getModuleParts());
                    },
                    Function.identity()));

    // Modules whose name matches a paginated-operation key get their imports fixed from the pair;
    // all others pass through unchanged.
    return modules.entrySet().stream()
        .collect(
            Collectors.toMap(
                Map.Entry::getKey,
                entry ->
                    Optional.ofNullable(paginatedToNotPaginatedOp.get(entry.getKey()))
                        .map(tuple -> ConnectorTranslatorUtils.fixModuleImports(entry.getValue(), tuple))
                        .orElse(entry.getValue())));
  }

  /**
   * Does some transformations to the provided modules to fix platform incompatibilities
   *
   * @param selectedOperations a selector that can remove operation from output modules
   * @return a list of named modules WeaveKit modules
   */
  public ModuleResult buildModules(Function<List<OperationModel>, List<OperationModel>> selectedOperations) {
    // Wraps the selector with andThen so that each kept operation is stored by name with its
    // location. A later operation with the same name overwrites the earlier entry.
    if (strategyExecutor != null) {
      Map<String, CodeSourceLocation> opLocations = Maps.newHashMap();
      
      // the selected operations filter is also used to collect the operation locations
      selectedOperations = selectedOperations
        .andThen(ops -> {
            ops.forEach((op)-> 
        opLocations.put(op.getName(), config.getCustomizationHandler().getLocationForOperation(op)));
            return ops;
        });

      // getModules is evaluated first and fills opLocations through the wrapped selector before
      // fixModules reads it. Exceptions thrown by getModules are outside fixModules' catch and
      // propagate.
      return fixModules(getModules(selectedOperations), opLocations);
    }
    // Without an executor, the only change to the modules is the paginated-import fix, and an
    // empty set is passed.
    return new ModuleResult(getModules(selectedOperations), Collections.emptySet());
  }

  private ModuleResult fixModules(Map<String, ModuleNode> modules, Map<String, CodeSourceLocation> opLocations) {
    try {
      // Only reached when the executor is set. If it were null, the NullPointerException would be
      // caught below and returned as an error result.
      Objects.requireNonNull(strategyExecutor);

      // The issues come from type-checking the generated sources. The locations let the context
      // tie those issues to operations.
      PlatformGapsContext context = new PlatformGapsContext(parseModule(modules), opLocations);

      return strategyExecutor.execute(context, modules);
    } catch (Exception e) {
      log.error("Unexpected error occurred applying mitigations", e);
      return new ModuleResult(modules, e);
    }
  }

  private List<MitigationIssue> parseModule(Map<String, ModuleNode> modules) {
    // Saved so that the finally block can reinstate it on every path.
    ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();

    // Switch the thread's context classloader to the virtual filesystem classloader
    try {
      // Module name to generated source, keyed by a ".dwl" resource path.
      Map<String, String> resources = getResources(modules);

      // The loader exposes the generated sources as resources to the parser through the context
      // classloader; try-with-resources closes it after parsing.
      try (VirtualFSClassLoader loader = VirtualFSClassLoader.create(resources, currentClassLoader)) {
        Thread.currentThread().setContextClassLoader(loader);

        MitigationIssueSink mitigationIssueSink = new MitigationIssueSink();

        // Chains the parent's sink with mitigationIssueSink, so every issue the validation reports
        // is also collected here.
        ConnectorValidationAnnotationProcessor processor =
            new ConnectorValidationAnnotationProcessor(new FlowValidationConfiguration()) {
              @Override
              protected IssueSink getIssueSink(DWAnnotationContext context) {
                return super.getIssueSink(context).andThen(mitigationIssueSink);
              }
            };

        // Check that contains the same errors that mitigation issues
        String mainModuleResource =
            String.join("/", config.getCustomizationHandler().getLocationForConnector().getModuleParts())
                + ".dwl";

        // The main resource path is the connector location's parts joined with "/" plus ".dwl".
        // For example, [a, b, Conn] gives "a/b/Conn.dwl", which matches the keys built by
        // getResources.
        PhaseResult<TypeCheckingResult<ModuleNode>> result =
            ParserUtils.parseModule(
                resources.get(mainModuleResource),
                processor,
                FlowConstants.FLOW_CONNECTOR_ELEMENT);

        // Compares counts only. Every parser error must have a matching mitigation issue. Any
        // extra error, such as a syntax or import failure, aborts with all messages listed.
        if (result.errorMessages().size() != mitigationIssueSink.getMitigationIssues().size()) {
          throw new IllegalStateException(
              "Failed to parse generated modules: \n"
                  + JavaConverters.asJavaCollection(result.errorMessages()).stream()
                      .map(Objects::toString)
                      .collect(Collectors.joining("\n")));
        }

        return mitigationIssueSink.getMitigationIssues();
      }
    } catch (IOException e) {
      // An IOException from creating or closing the loader is rethrown unchecked; fixModules
      // catches it.
      throw new RuntimeException(e);
    } finally {
      // Restore original class loader
      Thread.currentThread().setContextClassLoader(currentClassLoader);
    }
  }

  private static Map<String, String> getResources(Map<String, ModuleNode> modules) {
    // Each module is rendered to source with these code generator settings.
    var settings =
        CodeGeneratorSettings.apply(InfixOptions.KEEP(), false, true, true, true, false);
    // Converts a module name to a resource path: "a::b::C" becomes "a/b/C.dwl".
    Function<Map.Entry<String, ModuleNode>, String> getKey =
        e -> String.join("/", e.getKey().split("::")).concat(".dwl");
    Function<Map.Entry<String, ModuleNode>, String> value =
        e -> CodeGenerator$.MODULE$.generate(e.getValue(), settings);

    return modules.entrySet().stream().collect(Collectors.toMap(getKey, value));
  }
}
