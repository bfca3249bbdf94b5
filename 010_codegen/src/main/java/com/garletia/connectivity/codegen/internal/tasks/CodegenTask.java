/*
 * Unit of code generation that turns a CodegenContext into a result of type T. A task names the
 * contexts and configurations it needs (by default only TaskContext and none), an ID, the kind of
 * element it builds, and a fallback for failures. Its source location gives the module it works
 * in. getUniqueID joins the class name and ID, e.g. a ModuleTask with ID "utils" yields
 * "com.garletia.connectivity.codegen.internal.tasks.ModuleTask:utils", so tasks of different
 * classes may reuse an ID.
 */
package com.garletia.connectivity.codegen.internal.tasks;

import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public interface CodegenTask<T> {

  default Set<Class<?>> getRequiredContexts() {
    return Set.of(TaskContext.class);
  }

  default Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of();
  }

  T doTranslate(CodegenContext context);

  String getID();

  String getElementType();

  default String getUniqueID() {
    return getClass().getName() + ":" + getID();
  }

  /**
   * Returns a substitute result for a failed translation, or empty when the task has none.
   */
  Optional<T> handleFailure(CodegenContext context, CodegenFailureException failure);

  default List<String> getCurrentModule(CodegenContext context) {
    // Throws NullPointerException with this message when the task reports no location; otherwise
    // the module is the location's module parts.
    return Objects.requireNonNull(getLocation(context), "This task does not define on which module it operates!")
        .getModuleParts();
  }

  @Nullable
  CodeSourceLocation getLocation(CodegenContext context);

}
