/*
 * Tracks a code generation run's task queue and results: tasks are queued once per unique ID, and
 * results are stored by ID, where a null value marks a started task that has not finished and a
 * CodegenFailureException marks a failed one. Asking for a result queues the task, notifies
 * listeners and yields a value only after the task succeeded. References from one code location to
 * another become plain names, and each cross-module reference records an import of the target
 * symbol under the referring module.
 */
package com.garletia.connectivity.codegen.internal.contexts;

import static com.garletia.connectivity.codegen.internal.Helpers.seq;

import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.errors.CodegenErrorHandler;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;

import scala.Option;
import scala.collection.Seq;

/**
 * A context used by scheduled [CodegenTask]s in order to register their current status and obtain
 * the output results of other operations.
 */
public class TaskContextImpl implements TaskContext {

  /**
   * IDs ever queued or started; entries are never removed, so a task that has run is not queued
   * again.
   */
  private final Set<String> queuedElements = new LinkedHashSet<>();
  private final Queue<CodegenTask<?>> remainingTasks = new ArrayDeque<>();
  /**
   * Absent key means not started, a null value means running, and any other value is the result or
   * a CodegenFailureException.
   */
  private final Map<String, @Nullable Object> taskResults = new LinkedHashMap<>();
  /**
   * Maps the referring module name to the imported module name to symbol names, with names joined
   * by ::.
   */
  private final Map<String, Map<String, Set<String>>> imports = new LinkedHashMap<>();
  /**
   * Copy-on-write, so notifying iterates a snapshot and listeners added meanwhile do not disturb
   * it.
   */
  private final Set<Consumer<CodegenTask<?>>> taskAddedListeners =
      new CopyOnWriteArraySet<>();

  @Override
  public void addTask(CodegenTask<?> task) {
    // Set.add is false for a known ID, which also covers tasks marked started through setStarted.
    if (queuedElements.add(task.getUniqueID())) {
      remainingTasks.add(task);
    }
  }

  @Override
  public <T> T getTaskResult(CodegenTask<T> task,
                             CodegenTask<?> requiredBy,
                             String reason,
                             CodegenErrorHandler<?, ?, ?> errorHandler) {
    // The handler is consulted only when no successful result exists; the task must then have
    // failed already, since getTaskFailure throws IllegalStateException for a task that has not
    // run yet.
    return getTaskResult(task).orElseGet(() -> {
      CodegenFailureException situation =
          new CodegenFailureException(requiredBy.getElementType(),
                                      "Failed to get the required \"" + reason + "\"",
                                      getTaskFailure(task));

      try {
        T result = (T) errorHandler.onInvalidSkip(situation, task, requiredBy);
        // A null from the handler means no replacement, so the original situation is thrown.
        if (result != null) {
          return result;
        }
      } catch (ClassCastException ignored) {
        // The handler returned something invalid, so the original failure is reported
      }
      throw situation;
    });
  }

  @Override
  public <T> Optional<T> getTaskResult(CodegenTask<T> task) {
    // Asking for a result schedules the task if needed; listeners hear of every request, even for
    // tasks already queued.
    addTask(task);
    notifyTaskAdded(task);
    return tryGetTaskResult(task);
  }

  private <T> Optional<T> tryGetTaskResult(CodegenTask<T> task) {
    String key = task.getUniqueID();
    Object result = getTaskResult(key);
    if (isTaskStarted(key)) {
      // Started but without a stored result means the task is still running.
      if (result == null) {
        throw new IllegalStateException("Tried to get the result of a currently running task");
      }
      // A stored failure reads as empty, like a task not yet started; getTaskFailure tells the two
      // apart.
      return result instanceof CodegenFailureException ? Optional.empty() : Optional.of((T) result);
    }
    return Optional.empty();
  }

  @Override
  public CodegenFailureException getTaskFailure(CodegenTask<?> task) {
    String key = task.getUniqueID();
    Object result = getTaskResult(key);
    if (result instanceof CodegenFailureException e) {
      return e;
    }
    throw new IllegalStateException("Tried to get the failure description of a non-failed task");
  }

  public void addTaskAddedListener(Consumer<CodegenTask<?>> listener) {
    taskAddedListeners.add(listener);
  }

  private void notifyTaskAdded(CodegenTask<?> task) {
    for (Consumer<CodegenTask<?>> listener : taskAddedListeners) {
      listener.accept(task);
    }
  }

  @Override
  public boolean hasRemainingTasks() {
    return !remainingTasks.isEmpty();
  }

  @Override
  public @Nullable Object getTaskResult(String taskId) {
    return taskResults.get(taskId);
  }

  @Override
  public void setStarted(String taskId) {
    // Recorded as queued too, so addTask will not later queue a task that was started outside the
    // queue.
    queuedElements.add(taskId);
    // A null value marks the task as running; isTaskStarted checks containsKey, so it is true from
    // here on.
    taskResults.put(taskId, null);
  }

  @Override
  public boolean isTaskStarted(String taskId) {
    return taskResults.containsKey(taskId);
  }

  @Override
  public void addResult(String taskId, Object result) {
    taskResults.put(taskId, result);
  }

  @Override
  public CodegenTask<?> removeTask() {
    // ArrayDeque.remove throws NoSuchElementException on an empty queue, so check
    // hasRemainingTasks first.
    return remainingTasks.remove();
  }

  @Override
  public ExpressionAstNode reference(
    CodeSourceLocation from, CodeSourceLocation to) {
    return doReference(
      from,
      to,
      (ident, reference) -> Helpers.select(VariableReferenceNode.apply(ident, seq()), reference));
  }

  @Override
  public WeaveTypeNode referenceType(
    CodeSourceLocation from, CodeSourceLocation to, WeaveTypeNode... params) {
    // No parameters give Option.empty rather than an empty sequence.
    Option<Seq<WeaveTypeNode>> typeParams =
        params.length == 0 ? Option.empty() : Option.apply(seq(params));
    return doReference(
        from,
        to,
        (ident, reference) -> Helpers.select(
            TypeReferenceNode.apply(
                ident, typeParams, Option.empty(), Option.empty(), seq()),
            reference));
  }

  @Override
  public NameIdentifier identifierReference(CodeSourceLocation from, CodeSourceLocation to) {
    // Field references are rejected before doReference runs, so no import is recorded for them.
    if (to.isFieldReference()) {
      throw new IllegalArgumentException(
          "Name references cannot be done to inner fields of variables");
    } else {
      return doReference(
          from,
          to,
          (ident, reference) -> {
            assert reference.length == 0;
            return ident;
          });
    }
  }

  @Override
  public Map<String, Set<String>> getImports(String moduleName) {
    // Null for a module that was never registered and has made no cross-module reference.
    return imports.get(moduleName);
  }

  @Override
  public void registerModule(String moduleName) {
    // Keeps any existing imports; a new module starts with none.
    imports.computeIfAbsent(moduleName, unused -> new LinkedHashMap<>());
  }

  private <T> T doReference(
    CodeSourceLocation from,
    CodeSourceLocation to,
    BiFunction<NameIdentifier, String[], T> identToNode) {
    if (to.isModuleReference()) {
      // Modules are never represented as runtime values
      throw new IllegalArgumentException("Cannot reference a module as a value");
    }
    List<String> fromModule = from.getModuleParts();
    List<String> toModule = to.getModuleParts();
    String[] toReference = to.getFieldParts().toArray(String[]::new);
    String symbolName = to.getVariableName();

    if (fromModule.equals(toModule)) {
      // We are already in the same module
      return identToNode.apply(Helpers.nameNode(symbolName), toReference);
    }

    // Symbols from other modules are always imported; the fully qualified reference
    // below is currently never used.
    boolean canDoImport = true;
    if (canDoImport) {
      // Repeated references to one symbol record it once, since the innermost collection is a set.
      addImport(fromModule, toModule, symbolName);
      return identToNode.apply(Helpers.nameNode(symbolName), toReference);
    } else {
      String[] variableReference = new String[toModule.size() + 1];
      toModule.toArray(variableReference);
      variableReference[variableReference.length - 1] = symbolName;
      return identToNode.apply(NameIdentifier.fromElements(variableReference), toReference);
    }
  }

  public void addImport(List<String> fromModule, List<String> toModule, String symbolName) {
    // For example, parts [lib, http] give the key lib::http, the form getImports expects.
    String fromModuleName = String.join("::", fromModule);
    String toModuleName = String.join("::", toModule);
    imports
        .computeIfAbsent(fromModuleName, k -> new LinkedHashMap<>())
        .computeIfAbsent(toModuleName, k -> new LinkedHashSet<>())
        .add(symbolName);
  }
}
