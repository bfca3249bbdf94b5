package com.garletia.connectivity.codegen.internal;

import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContextImpl;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.codegen.internal.tasks.ModuleTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.module.ModuleNode;

/**
 * Runs codegen tasks at most once per unique ID and groups the AST definitions they produce by
 * module.
 */
public class CodegenEngine {

  /**
   * Module name to definitions keyed by location, both in insertion order.
   */
  private final Map<String, Map<CodeSourceLocation, AstNode>> definitions = new LinkedHashMap<>();

  private final CodegenContext codegenContext;

  public CodegenEngine(CodegenContext codegenContext) {
    this.codegenContext = codegenContext;
    TaskContextImpl taskContext = new TaskContextImpl();
    // Lets a task run as soon as it is added, not only when the queue is drained.
    taskContext.addTaskAddedListener(this::onTaskAdded);
    this.codegenContext.addContext(taskContext);
  }

  public void executeRemainingTasks() {
    var taskContext = codegenContext.getContext(TaskContext.class);

    while (taskContext.hasRemainingTasks()) {
      var task = taskContext.removeTask();
      // Use the unique ID of the task for all the lookups
      String key = task.getUniqueID();
      // Skip the task if it was already started
      if (!taskContext.isTaskStarted(key)) {
        executeTask(task, taskContext);
      }
    }
  }

  /**
   * Adds a task to the engine's queue
   *
   * @param task the task to add
   */
  public void addTask(CodegenTask<?> task) {
    var taskContext = codegenContext.getContext(TaskContext.class);
    taskContext.addTask(task);
  }

  /**
   * Obtains the translation result for a task from the task context.
   *
   * @return The result of the task, if any.
   */
  public <T> Optional<T> getTaskResult(CodegenTask<T> task) {
    var taskContext = codegenContext.getContext(TaskContext.class);
    return taskContext.getTaskResult(task);
  }

  /**
   * Obtains the abstract syntax tree for all the available modules.
   * <p>
   * This function will execute all the available tasks on the queue and skip any task id that is already started
   *
   * @return A mapping from modules to their ast
   */
  public Map<String, ModuleNode> getModules() {
    // Drains the queue first so every definition is present before modules are built.
    executeRemainingTasks();

    var modules = new LinkedHashMap<String, ModuleNode>();
    for (var entry : definitions.entrySet()) {
      var moduleName = entry.getKey();
      var moduleDefinitions = entry.getValue();
      ModuleTask task = new ModuleTask(moduleName, moduleDefinitions);
      var module = codegenContext.getContext(TaskContext.class).getTaskResult(task)
          .orElseThrow(() -> new CodegenFailureException(moduleName,
              "Failed to generate module",
              getTaskFailure(task)));
      modules.put(moduleName, module);
    }
    return modules;
  }

  /**
   * @param task the task to find errors for
   * @return The failures for this operation if any
   */
  public CodegenFailureException getTaskFailure(CodegenTask<?> task) {
    var taskContext = codegenContext.getContext(TaskContext.class);
    return taskContext.getTaskFailure(task);
  }

  private void executeTask(CodegenTask<?> task, TaskContext taskContext) {
    Set<Class<?>> requiredContexts = task.getRequiredContexts();
    Set<Class<? extends TranslatorConfig<?, ?, ?>>> requiredConfigurations = task.getRequiredConfigurations();

    Set<Class<?>> availableContexts = this.codegenContext.getAvailableContexts();
    Set<Class<?>> availableConfigurations = this.codegenContext.getAvailableConfigurations();

    String key = task.getUniqueID();

    // A requirement is met by any available class that is a subtype of it.
    Set<Class<?>> missingContexts = requiredContexts.stream()
        .filter(rc -> availableContexts.stream().noneMatch(rc::isAssignableFrom)).collect(Collectors.toSet());
    if (!missingContexts.isEmpty()) {
      throw new IllegalStateException(
          "Missing required contexts: " + missingContexts + " for task: " + key);
    }

    Set<Class<?>> missingConfigurations = requiredConfigurations.stream()
        .filter(rc -> availableConfigurations.stream().noneMatch(rc::isAssignableFrom))
        .collect(Collectors.toSet());
    if (!missingConfigurations.isEmpty()) {
      throw new IllegalStateException(
          "Missing required configurations: " + missingConfigurations + " for task: " + key);
    }

    // Marked started before translating, so if the task is added again while it runs, onTaskAdded
    // skips it instead of recursing.
    taskContext.setStarted(key);

    Object result;
    try {
      // A null result becomes a failure through the catch below.
      result = Objects.requireNonNull(task.doTranslate(this.codegenContext), "Translation result was null!");
    } catch (Exception e) {
      // handleFailure may supply a fallback result; otherwise the failure itself is stored as the
      // result.
      CodegenFailureException situation = e instanceof CodegenFailureException cfe ? cfe
          : new CodegenFailureException(task.getElementType(), e);
      result =
          task.handleFailure(this.codegenContext, situation)
              .map(Object.class::cast)
              .orElse(situation);
    }
    CodeSourceLocation location = task.getLocation(this.codegenContext);
    // If we have a location (might not be available for all tasks)
    // and we got a valid result we will add the task to the modules definition
    if (location != null && !(result instanceof CodegenFailureException)) {
      addDefinition(location, (AstNode) result);
    }
    // Store the task result
    taskContext.addResult(key, result);
  }

  private void onTaskAdded(CodegenTask<?> task) {
    // Find the execution unique identifier of this task
    var taskContext = codegenContext.getContext(TaskContext.class);
    String key = task.getUniqueID();

    // Skip tasks that were already started
    if (taskContext.isTaskStarted(key)) {
      return;
    }

    executeTask(task, taskContext);
  }

  private void addDefinition(CodeSourceLocation location, AstNode node) {
    // The module key joins the location's module parts with "::".
    String module = String.join("::", location.getModuleParts());
    Map<CodeSourceLocation, AstNode> moduleDefinitions =
        definitions.computeIfAbsent(module, k -> new LinkedHashMap<>());

    var loc = location;
    // Rejects the location if it, or any ancestor below the module, already has a definition.
    while (!loc.isModuleReference()) {
      if (moduleDefinitions.containsKey(loc)) {
        String errorMessage = "There's already a definition for " + loc + " (while trying to define "
            + location + ")";
        throw new IllegalArgumentException(errorMessage);
      }
      loc = loc.getParent();
    }

    moduleDefinitions.put(location, node);
  }
}
