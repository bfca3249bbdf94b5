/*
 * Translates an AMF shape into a Weave type node. It recurses through scalar, object, array,
 * union, nil and recursive shapes, then merges and/or/xone and unsupported not/if-then-else
 * constraints into an intersection. Shapes the API declares are not expanded where they are used:
 * translateShapeInline queues a separate task for each one and returns a reference to that task's
 * location, while undeclared shapes are translated in place. The static inline entry point builds
 * a child task that keeps the parent's ID and module when its shape is undeclared. getLocation,
 * getCurrentModule and getFromModule decide which module references are resolved from: the shape's
 * own location for declared shapes, or the parent's module for inlined ones.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.ANY_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.BINARY_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.BOOLEAN_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.FAILED_TO_TRANSLATE_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.NULL_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.NUMBER_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.PASSWORD_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.STRING_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.UNION_COLLECTOR;
import static com.garletia.connectivity.codegen.internal.Helpers.WILDCARD_FIELD;
import static com.garletia.connectivity.codegen.internal.Helpers.annotateNode;
import static com.garletia.connectivity.codegen.internal.Helpers.asSeq;
import static com.garletia.connectivity.codegen.internal.Helpers.failToTranslateType;
import static com.garletia.connectivity.codegen.internal.Helpers.keyType;
import static com.garletia.connectivity.codegen.internal.Helpers.literalNumberType;
import static com.garletia.connectivity.codegen.internal.Helpers.literalStringType;
import static com.garletia.connectivity.codegen.internal.Helpers.nameNode;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;

import amf.core.client.platform.model.domain.DataNode;
import amf.core.client.platform.model.domain.RecursiveShape;
import amf.core.client.platform.model.domain.ScalarNode;
import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.AnyShape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.NilShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.ApiContext;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.annotation.EnclosedMarkAnnotation;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.structure.BooleanNode;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.LiteralTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.UnionTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNodeWithSchema;
import org.mule.weave.v2.parser.location.UnknownLocation$;

import scala.Option;

/**
 * A {@link CodegenTask} which translates an AMF {@link Shape} into a Weave type.
 */
public class TranslateShapeTask
    implements CodegenTask<WeaveTypeNode> {

  /**
   * Null only when created through inline; the public constructor rejects null.
   */
  private final @Nullable Shape shape;
  /**
   * Non-null only for tasks made by inline for a null or undeclared shape; it is appended to the
   * ID and, together with parentModule, suppresses this task's own location.
   */
  private final @Nullable String parentId;
  /**
   * Module of the parent task, used as this task's module when the type is inlined into the
   * parent.
   */
  private final @Nullable List<String> parentModule;

  /**
   * Constructor
   *
   * @param shape The AMF data-type `shape` to translate.
   */
  public TranslateShapeTask(@Nullable Shape shape) {
    // A null shape has no ID or location of its own, so it is only accepted through inline, where
    // the parent's ID and module stand in for them.
    if (shape == null) {
      throw new IllegalArgumentException("Use TranslateShapeTask.inline for inline types!");
    }
    this.shape = shape;
    this.parentId = null;
    this.parentModule = null;
  }

  private TranslateShapeTask(@Nullable Shape shape, boolean isDeclared, String parentId,
                             List<String> parentModule) {
    this.shape = shape;
    // A declared shape drops the parent link so its ID is just the shape ID and it keeps its own
    // location, whatever parent first reached it; null or undeclared shapes stay bound to the
    // parent.
    if (shape == null || !isDeclared) {
      this.parentId = parentId;
      this.parentModule = parentModule;
    } else {
      this.parentId = null;
      this.parentModule = null;
    }
  }

  /**
   * Translates a data-type into an inline type node.
   *
   * @param parent The parent task.
   * @param context The task context.
   * @param shape The shape to process.
   * @param params Optional type parameters.
   * @return The reference to the created type.
   */
  public static WeaveTypeNode inline(CodegenTask<?> parent, CodegenContext context, @Nullable Shape shape,
                                     WeaveTypeNode... params) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    ApiContext apiContext = context.getContext(ApiContext.class);
    TranslateShapeTask task = new TranslateShapeTask(shape,
        shape != null && apiContext.wasDeclared(shape.id()), parent.getUniqueID(), parent.getCurrentModule(context));
    // The task is queued before its location or result is read.
    taskContext.addTask(task);
    // A child with a location (a declared shape) yields a type reference from the parent's
    // location to the child's, carrying `params`; otherwise the child's translated node is fetched
    // from the task context and embedded directly, with "Uses this type" naming the dependency.
    // The declared path requires the parent to have a location, or requireNonNull throws.
    return Optional.ofNullable(task.getLocation(context))
        .map(location -> taskContext
            .referenceType(Objects.requireNonNull(parent.getLocation(context), "Parent location cannot be null"),
                Objects.requireNonNull(task.getLocation(context), "Task target location cannot be null"), params)
        )
        .orElseGet(() -> (WeaveTypeNode)
            taskContext.getTaskResult(task,
                parent,
                "Uses this type",
                context.getConfiguration(CcmTranslatorConfig.class).getErrorHandler()
            ));
  }

  @Override
  public Set<Class<?>> getRequiredContexts() {
    return Set.of(TaskContext.class, ApiContext.class);
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public WeaveTypeNode doTranslate(CodegenContext context) {
    return translateShape(context, shape);
  }

  @Override
  public String getID() {
    // Every null-shape task gets the same fixed ID.
    if (shape == null) {
      return "$$NULL-SHAPE$$";
    } else if (parentId != null) {
      // An inlined shape's ID is suffixed with the parent ID. For example, shape "s1" under parent
      // "p" becomes "s1#p", so the same undeclared shape used by two parents gives two distinct
      // tasks.
      return shape.id() + "#" + parentId;
    } else {
      return shape.id();
    }
  }

  @Override
  public String getElementType() {
    return "data-type";
  }

  @Override
  public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // The configured error handler may return a substitute type for this shape; an empty result
    // means no substitute.
    return context.getConfiguration(CcmTranslatorConfig.class).getErrorHandler()
        .onDataTypeError(failure, shape);
  }

  private WeaveTypeNode translateShape(CodegenContext context, @Nullable Shape schema) {
    if (schema == null) {
      // A missing schema (for example absent array items or property range) becomes the any type.
      return ANY_TYPE;
    } else {
      // Enum values take precedence over the shape's kind, and in this branch no and/or/xone
      // constraints are applied.
      if (!schema.values().isEmpty()) {
        return translateEnum(schema.values());
      } else {
        WeaveTypeNode result;
        if (schema instanceof ScalarShape) {
          result = translateScalarShape(context, (ScalarShape) schema);
        } else if (schema instanceof NodeShape) {
          result = translateNodeShape(context, (NodeShape) schema);
        } else if (schema instanceof ArrayShape) {
          result = translateArrayShape(context, (ArrayShape) schema);
        } else if (schema instanceof UnionShape) {
          result = translateUnionShape(context, (UnionShape) schema);
        } else if (schema instanceof NilShape) {
          result = NULL_TYPE;
        } else if (schema instanceof RecursiveShape) {
          // The fixpoint is looked up by ID and translated again. If it is declared, this yields a
          // reference rather than a nested copy. A fixpoint that is undeclared or cannot be found
          // becomes a failure type.
          String fixpoint = ((RecursiveShape) schema).fixpoint().value();
          result = context.getContext(ApiContext.class)
              .findById(fixpoint)
              .filter(Shape.class::isInstance)
              .map(Shape.class::cast)
              .map(s -> context.getContext(ApiContext.class).wasDeclared(s.id()) ? translateShapeInline(context, s) :
                  failToTranslateType("Fixpoint '" + fixpoint + "' of recursive shape '" + schema.id()
                      + "' is not declared"))
              .orElseGet(() -> failToTranslateType(
                  "Could not find fixpoint '" + fixpoint + "' of recursive shape '" + schema.id() + "'"));
        } else if (schema.getClass() == AnyShape.class) {
          // The exact-class check excludes subclasses such as the scalar, node and array shapes
          // above. A plain any shape has no kind of its own, so only its constraints are
          // translated, and none gives ANY_TYPE.
          return applyShapeConstraints(context, null, schema);
        } else {
          // Unrecognised shape kinds become the failure type, but their constraints are still
          // added below.
          result = FAILED_TO_TRANSLATE_TYPE;
        }
        // The kind result becomes the first member of a possible intersection with the shape's
        // constraints.
        return applyShapeConstraints(context, result, schema);
      }
    }
  }

  private static WeaveTypeNode translateEnum(List<DataNode> values) {
    // Each enum value becomes a literal type and all of them are joined into one union, so string
    // values "a" and "b" give a union of two string literals. Non-scalar values and unknown
    // datatypes contribute the failure type, and an empty list gives the failure type.
    return values.stream()
        .map(v -> {
          if (v instanceof ScalarNode) {
            ScalarNode scalar = (ScalarNode) v;
            String value = scalar.value().value();
            WeaveTypeNode node;
            // The value's datatype IRI chooses the literal kind; byte, date and dateTime values
            // are kept as string literals, not library date types.
            switch (scalar.dataType().value()) {
              case "http://a.ml/vocabularies/shapes#number":
              case "http://www.w3.org/2001/XMLSchema#double":
              case "http://www.w3.org/2001/XMLSchema#integer":
              case "http://www.w3.org/2001/XMLSchema#long": {
                node = literalNumberType(value);
                break;
              }
              case "http://www.w3.org/2001/XMLSchema#string":
              case "http://www.w3.org/2001/XMLSchema#byte":
              case "http://www.w3.org/2001/XMLSchema#date":
              case "http://www.w3.org/2001/XMLSchema#dateTime": {
                node = literalStringType(value);
                break;
              }
              case "http://www.w3.org/2001/XMLSchema#boolean": {
                node =
                    LiteralTypeNode.apply(BooleanNode.apply(value, seq()), Option.empty(),
                        Option.empty(), seq());
                break;
              }
              default:
                node = FAILED_TO_TRANSLATE_TYPE;
                break;
            }
            return node;
          } else {
            return FAILED_TO_TRANSLATE_TYPE;
          }
        })
        .collect(UNION_COLLECTOR)
        .orElse(FAILED_TO_TRANSLATE_TYPE);
  }

  private WeaveTypeNode translateScalarShape(CodegenContext context, ScalarShape schema) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    // Scalar types are mapped to the library's own named definitions where one exists.
    WeaveTypeNode node;
    // Library-backed types are referenced relative to getFromModule, so the import is resolved
    // from this task's or its parent's module.
    switch (schema.dataType().value()) {
      case "http://www.w3.org/2001/XMLSchema#string": {
        node = STRING_TYPE;
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#byte": {
        // `byte` is reported as a string.
        node = STRING_TYPE;
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#base64Binary": {
        node = BINARY_TYPE;
        break;
      }
      case "http://a.ml/vocabularies/shapes#number": {
        node = NUMBER_TYPE;
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#integer": {
        // `integer` maps to the 32-bit type only when its format is `int32`.
        node = "int32".equals(schema.format().value()) ?
            taskContext.referenceType(getFromModule(context), LibraryLocations.INT_32) :
            taskContext.referenceType(getFromModule(context), LibraryLocations.INTEGER);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#int": {
        // `int` is a 32-bit signed integer.
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.INT_32);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#long": {
        // `long` is represented as a 64-bit number.
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.INT_64);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#float": {
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.FLOAT);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#double": {
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.DOUBLE);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#boolean": {
        node = BOOLEAN_TYPE;
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#dateTime": {
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.LW_DATE_TIME);
        break;
      }
      case "http://www.w3.org/2001/XMLSchema#date": {
        node = taskContext.referenceType(getFromModule(context), LibraryLocations.LW_DATE);
        break;
      }
      case "http://a.ml/vocabularies/shapes#password": {
        node = PASSWORD_TYPE;
        break;
      }
      // Any datatype IRI not listed above becomes the failure type, with no constraints applied by
      // this method.
      default: {
        node = FAILED_TO_TRANSLATE_TYPE;
        break;
      }
    }
    return node;
  }

  private WeaveTypeNode translateNodeShape(CodegenContext context, NodeShape schema) {
    // Each property becomes a key/value type in declaration order; its range goes through
    // translateShapeInline, so a declared range becomes a reference.
    List<WeaveTypeNode> properties = schema.properties().stream()
        .map(field -> {
          KeyTypeNode key = keyType(field.name().value());
          WeaveTypeNode value = translateShapeInline(context, field.range());
          // Label and description come from the property first and fall back to its range shape.
          Optional<String> label = field.displayName().option().or(() -> field.range().displayName().option());
          Optional<String> description = field.description().option().or(() -> field.range().description().option());
          // Annotations are only attached when the value node can carry both a schema and
          // annotations.
          if (value instanceof WeaveTypeNodeWithSchema && value instanceof AnnotationCapableNode) {
            List<CodeSourceLocation.AnnotationInfo> annotations = new ArrayList<>();
            label.ifPresent(v -> annotations.add(
                    new CodeSourceLocation.AnnotationInfo(LibraryLocations.LABEL, Map.of("value", v), true))
            );
            description.ifPresent(v -> annotations
                    .add(new CodeSourceLocation.AnnotationInfo(LibraryLocations.DESCRIPTION, Map.of("value", v), true))
            );
            value = annotateNode(context, getFromModule(context), annotations, value);
          }
          // minCount 0 makes the key optional and maxCount above 1 makes it repeated, so minCount
          // 1 with maxCount 1 gives a required, single key.
          boolean optional = field.minCount().value() == 0;
          boolean repeated = field.maxCount().value() > 1;
          return KeyValueTypeNode.apply(key, value, repeated, optional);
        })
        .collect(Collectors.toList());
    Shape additionalProperties = schema.additionalPropertiesSchema();
    // An additional-properties schema adds one optional, non-repeated wildcard key after the named
    // properties.
    if (additionalProperties != null) {
      properties.add(KeyValueTypeNode.apply(WILDCARD_FIELD, translateShapeInline(context, additionalProperties),
          false, true));
    }
    return ObjectTypeNode.apply(asSeq(properties),
        Option.empty(),
        Option.empty(),
        false,
        false,
        seq()
    );
  }

  private WeaveTypeNode translateArrayShape(CodegenContext context, ArrayShape schema) {
    // A missing items schema falls through to translateShape and gives the any type.
    WeaveTypeNode itemsType = translateShapeInline(context, schema.items());
    // The result is `Array<items>`.
    return TypeReferenceNode.apply(nameNode("Array"), Option.apply(
        seq(itemsType)
    ), Option.empty(), Option.empty(), seq());
  }

  private WeaveTypeNode translateUnionShape(CodegenContext context, UnionShape schema) {
    // Nested unions are flattened first, so the members end up in one union rather than nested
    // ones; an empty union gives the failure type.
    return flatten(schema)
        .map(s -> translateShapeInline(context, s))
        .collect(UNION_COLLECTOR)
        .orElse(FAILED_TO_TRANSLATE_TYPE);
  }

  private Stream<Shape> flatten(Shape shape) {
    if (shape instanceof UnionShape) {
      // Members of a union and of a plain shape with `or` are expanded recursively, so a union of
      // A and (B or C) yields the members A, B and C.
      return ((UnionShape) shape).anyOf().stream().flatMap(this::flatten);
    } else if (shape instanceof AnyShape && !shape.or().isEmpty()) {
      return shape.or().stream().flatMap(this::flatten);
    } else {
      return Stream.of(shape);
    }
  }

  private WeaveTypeNode applyShapeConstraints(CodegenContext context, @Nullable WeaveTypeNode shapeKindConstraints,
                                              Shape schema) {
    // Collects the extra constraint types: each `and` member separately, `or` and `xone` as one
    // union each, and failure types for `not` and if/then/else.
    List<WeaveTypeNode> additionalConstraints = new ArrayList<>();

    if (!schema.and().isEmpty()) {
      schema.and().stream()
          .map(s -> translateShapeInline(context, s))
          .forEach(additionalConstraints::add);
    }

    if (!schema.or().isEmpty()) {
      WeaveTypeNode orType = schema.or().stream()
          .map(s -> translateShapeInline(context, s))
          .collect(UNION_COLLECTOR)
          .orElseThrow(() -> new IllegalStateException("List was not empty but had zero elements"));
      additionalConstraints.add(orType);
    }

    if (!schema.xone().isEmpty()) {
      // `xone` is rendered as a plain union, the same way as `or`.
      WeaveTypeNode xoneType = schema.xone().stream()
          .map(s -> translateShapeInline(context, s))
          .collect(UNION_COLLECTOR)
          .orElseThrow(() -> new IllegalStateException("List was not empty but had zero elements"));
      additionalConstraints.add(xoneType);
    }

    if (schema.not() != null) {
      // A present `not` constraint adds a failure type as an intersection member.
      WeaveTypeNode notType = failToTranslateType("`not` constraints are not supported");
      additionalConstraints.add(notType);
    }

    if (!schema.values().isEmpty()) {
      WeaveTypeNode enumType = translateEnum(schema.values());
      additionalConstraints.add(enumType);
    }

    if (schema.ifShape() != null || schema.thenShape() != null || schema.elseShape() != null) {
      WeaveTypeNode ifType = failToTranslateType("`if-then-else` constraints are not supported");
      additionalConstraints.add(ifType);
    }

    ArrayList<WeaveTypeNode> constraints = new ArrayList<>();
    if (shapeKindConstraints != null) {
      constraints.add(shapeKindConstraints);
    }
    // The any type and exact copies of the kind result are dropped, since they add nothing to an
    // intersection; a string kind with an `and` member that translates to any gives just the
    // string type.
    additionalConstraints
        .stream()
        .filter(v -> !v.equals(ANY_TYPE))
        .filter(v -> !v.equals(shapeKindConstraints))
        .forEachOrdered(constraints::add);
    // No constraints give any, one gives itself, and two or more give an intersection.
    if (constraints.isEmpty()) {
      return ANY_TYPE;
    } else if (constraints.size() == 1) {
      return constraints.get(0);
    } else {
      // Union members are marked as enclosed so each union stays grouped as one member of the
      // intersection.
      constraints
          .stream()
          .filter(UnionTypeNode.class::isInstance)
          .forEach(v -> v.annotate(EnclosedMarkAnnotation.apply(UnknownLocation$.MODULE$)));
      return IntersectionTypeNode.apply(asSeq(constraints), Option.empty(), Option.empty(), seq());
    }
  }

  private WeaveTypeNode translateShapeInline(CodegenContext context, @Nullable Shape schema) {
    // Declared shapes get their own task, and the caller receives a reference to it; null or
    // undeclared shapes are expanded recursively in place.
    if (schema != null && context.getContext(ApiContext.class).wasDeclared(schema.id())) {
      // The public constructor gives the task no parent link, so its ID is the shape ID and its
      // location comes from the customization handler.
      TranslateShapeTask translateShapeTask = new TranslateShapeTask(schema);
      TaskContext taskContext = context.getContext(TaskContext.class);
      taskContext.addTask(translateShapeTask);
      return context.getContext(TaskContext.class)
          .referenceType(getFromModule(context), Objects
              .requireNonNull(translateShapeTask.getLocation(context), "Referenced location cannot be null"));
    } else {
      return translateShape(context, schema);
    }
  }

  @Override
  public List<String> getCurrentModule(CodegenContext context) {
    // Inlined tasks reuse the parent's module; all other tasks take the module parts of their own
    // location, which must then exist.
    return parentModule != null ? parentModule :
        Objects.requireNonNull(getLocation(context), "Location cannot be null").getModuleParts();
  }

  @Override
  public @Nullable CodeSourceLocation getLocation(CodegenContext context) {
    // A task with both parent fields set is inlined and has no location of its own; every other
    // task asks the customization handler where its shape belongs.
    return parentId != null && parentModule != null ? null :
        context.getConfiguration(CcmTranslatorConfig.class).getCustomizationHandler()
            .getLocationForDataType(shape);
  }

  private CodeSourceLocation getFromModule(CodegenContext context) {
    // Without an own location, a location built from the current (parent's) module serves as the
    // origin for references.
    return Objects.requireNonNull(
        getLocation(context) == null ? CodeSourceLocation.from(getCurrentModule(context)) : getLocation(context),
        "Location of \"from\" module cannot be null");
  }
}
