package com.garletia.connectivity.codegen.api.transform;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Decides, field by field, how a DWType is transformed, carrying a strategy-specific context along the visited fields.
 */
public interface TypeTransformationStrategy<T extends @Nullable Object> {


  /**
   * Given the current field context, and given the current context, transforms the current field and the current
   * context into a single TransformAction.
   * <p>
   * This strategy should be careful to produce actions that continue the iteration of the algorithm, the actions
   * available
   * are:
   * - `ignore` just avoids the transformation entirely and keeps the field type as is.
   * - `mapTo` keeps the field type but renames it to the appropriate name of the mapped field, ideally from the
   * context.
   * - `open` keeps the field (if it exists) and iterates children with the field as a prefix.
   * - `always` attaches a fixed value to the field.
   *
   * @return the TransformAction to take for the field.
   */
  TransformAction<T> transformField(Field field, DWType subType, boolean isEmbedded, T context);

  /**
   * Declares the initial type transformation context used for the top-level object type of the operation.
   */
  default T getInitialContextFor(OperationModel operationModel) {
    // Null is a valid context, as T permits null.
    return null;
  }

  /**
   * Specifies if objects should all be "open" (use `additionalStructuralConstraint {}`) in the transformed type.
   */
  default boolean openObjectAsWildcard() {
    return false;
  }

  /**
   * toString gives the lowercase action names used in the error messages of getValue.
   */
  enum ActionKind {
    /**
     * Keep the field and visit its children.
     * <p>
     * Note: `Open` is a bad name, means open but also to visit children.
     */
    VISIT_CHILDREN {
      @Override
      public String toString() {
        return "open";
      }
    },
    /**
     * Rename the current type to be this field from the source location
     */
    MAP_TO {
      @Override
      public String toString() {
        return "mapTo";
      }
    },
    /**
     * Ignore the current type, doesn't affect the type nor transform it.
     */
    IGNORE {
      @Override
      public String toString() {
        return "ignore";
      }
    },

    /**
     * Always use the attached value for the field.
     */
    ALWAYS {
      @Override
      public String toString() {
        return "always";
      }
    }
  }

  /**
   * Determines an action to take when transforming a field, the strategy to choose the action for a field is written
   * by the translator that uses it.
   */
  class TransformAction<T extends @Nullable Object> {

    /**
     * Sentinel meaning "no attached value", distinct from an explicit null default:
     * mapToWithDefault(f, null) has a null value and hasValue() is true.
     */
    private static final Object NO_DEFAULT = new Object();
    /**
     * Shared by every ignore() call; it can never gain annotations because withAnnotation rejects
     * non-MAP_TO actions.
     */
    private static final TransformAction<?> IGNORE_ACTION = new TransformAction<>(ActionKind.IGNORE, null, null, null);

    private final ActionKind action;
    private final @Nullable Field field;
    private final @Nullable Object value;
    private final T context;
    /**
     * Mutable and returned directly by getAnnotations; only MAP_TO actions add to it.
     */
    private final List<CodeSourceLocation.AnnotationInfo> annotations = new ArrayList<>();

    private TransformAction(ActionKind kind, @Nullable Field field, @Nullable Object value, T context) {
      this.action = kind;
      this.field = field;
      this.value = value;
      this.context = context;
    }

    /**
     * Keeps the field and visits its children with the given context, without an attached value.
     *
     * @return action.
     */
    public static <T extends @Nullable Object> TransformAction<T> open(T context) {
      return new TransformAction<>(ActionKind.VISIT_CHILDREN, null, NO_DEFAULT, context);
    }

    /**
     * Leaves the field type as is.
     *
     * @return action.
     */
    @SuppressWarnings("unchecked")
    public static <T extends @Nullable Object> TransformAction<T> ignore() {
      // The unchecked cast holds because the shared instance has a null context and nothing else
      // of type T.
      return (TransformAction<T>) IGNORE_ACTION;
    }

    /**
     * Maps the visited field to the given field, without an attached value.
     *
     * @return action.
     */
    public static <T extends @Nullable Object> TransformAction<T> mapTo(Field field) {
      // MAP_TO actions carry no context; getContext returns null for them.
      return new TransformAction<>(ActionKind.MAP_TO, field, NO_DEFAULT, null);
    }

    public static <T extends @Nullable Object> TransformAction<T> always(Object value) {
      // The value must not be null: getValue throws for a null ALWAYS value, while hasValue still
      // reports true.
      return new TransformAction<>(ActionKind.ALWAYS, null, value, null);
    }

    /**
     * Maps the visited field to the given field, with an attached default value.
     *
     * @param valueDefinition the default value.
     * @return action.
     */
    public static <T extends @Nullable Object> TransformAction<T> mapToWithDefault(Field field,
                                                                                   @Nullable Object valueDefinition) {
      return new TransformAction<>(ActionKind.MAP_TO, field, valueDefinition, null);
    }

    /**
     * Keeps the field and visits its children with the given context, with an attached default value.
     *
     * @param valueDefinition the default value.
     * @return action.
     */
    public static <T extends @Nullable Object> TransformAction<T> openWithDefault(@Nullable Object valueDefinition,
                                                                                  T context) {
      return new TransformAction<>(ActionKind.VISIT_CHILDREN, null, valueDefinition, context);
    }

    /**
     * Adds an annotation to the current action, only valid when the action is of MAP_TO kind.
     *
     * @param annotation                 the annotation to add
     * @param parameters                 the parameters of the annotation
     * @param prefersExpressionPlacement whether the annotation prefers being placed on the expression
     * @return the same action
     */
    public TransformAction<T> withAnnotation(CodeSourceLocation annotation,
                                             Map<String, Object> parameters,
                                             boolean prefersExpressionPlacement) {
      if (action != ActionKind.MAP_TO) {
        throw new IllegalStateException("Only MAP_TO actions can carry annotations");
      }
      annotations
          .add(new CodeSourceLocation.AnnotationInfo(annotation, parameters, prefersExpressionPlacement));
      return this;
    }

    public ActionKind getAction() {
      return action;
    }

    /**
     * Only MAP_TO actions have a field; every MAP_TO factory takes one.
     */
    public Field getField() {
      if (!ActionKind.MAP_TO.equals(action))
        throw new IllegalStateException("This is not a `mapTo` action");
      return Objects.requireNonNull(field, "Should never be null on `mapTo` actions");
    }

    /**
     * Throws for IGNORE and for open or mapTo without a default, so check hasValue first. A null
     * default is returned as null.
     */
    public @Nullable Object getValue() {
      return switch (action) {
        case IGNORE -> throw new IllegalStateException("The `ignore` action doesn't have an attached value");
        case VISIT_CHILDREN, MAP_TO -> {
          if (this.value == NO_DEFAULT) {
            throw new IllegalStateException("This `" + action + "` action doesn't have an attached value");
          }
          yield this.value;
        }
        case ALWAYS -> Objects.requireNonNull(this.value, "Should never be null on `always` actions");
      };
    }

    public T getContext() {
      return context;
    }

    public List<CodeSourceLocation.AnnotationInfo> getAnnotations() {
      return annotations;
    }

    /**
     * Mirrors the IllegalStateException cases of getValue.
     */
    public boolean hasValue() {
      return switch (action) {
        case IGNORE -> false;
        case VISIT_CHILDREN, MAP_TO -> this.value != NO_DEFAULT;
        case ALWAYS -> true;
      };
    }
  }
}
