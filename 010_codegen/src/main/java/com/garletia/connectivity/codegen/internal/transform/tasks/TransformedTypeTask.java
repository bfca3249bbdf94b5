package com.garletia.connectivity.codegen.internal.transform.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.ANY_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.BOOLEAN_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.NULL_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.NUMBER_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.STRING_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.WILDCARD_FIELD;
import static com.garletia.connectivity.codegen.internal.Helpers.annotateNode;
import static com.garletia.connectivity.codegen.internal.Helpers.asSeq;
import static com.garletia.connectivity.codegen.internal.Helpers.keyType;
import static com.garletia.connectivity.codegen.internal.Helpers.select;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getLabel;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.Field;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;
import com.garletia.connectivity.codegen.internal.LibraryLocations;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.codegen.internal.transform.FieldMapping;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.TypeSelectorType;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.TypeReferenceNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

/**
 * Build the type for a request based in its field-to-field mappings. The type is built based on the following rules:
 * <ul>
 *   <li>The type fields follow the structure of the transformed type.</li>
 *   <li>For each field, the type is taken from the original request type.</li>
 *   <li>If both fields have different names and no label is present, then a @Label annotation is added to the field.</li>
 *   <li>If the mapping includes annotations, then they are added to the field, letting each annotation
 *   choose whether it is placed on the key or on the value.</li>
 * </ul>
 * @param <C> the configuration type
 * @see TransformedTypeMappingTask
 */
public class TransformedTypeTask<C extends ConnectorTranslatorConfig & HTTPTransformsConfig>
        implements CodegenTask<WeaveTypeNode> {

    /**
     * The configuration class picks the settings used for error handling, customization and the
     * element type.
     */
    private final Class<C> configClass;
    private final CodeSourceLocation originalRequestTypeLocation;
    private final CodegenTask<Collection<FieldMapping>> mappingTask;
    private final OperationModel operationModel;
    /**
     * Only these four scalar types map to a named type node; any other type falls back to ANY_TYPE
     * in mapWeaveTypeToAstNode.
     */
    private static final Map<Class, TypeReferenceNode> WEAVE_TYPE_TO_AST = Map.of(
            StringType.class, STRING_TYPE,
            NumberType.class, NUMBER_TYPE,
            BooleanType.class, BOOLEAN_TYPE,
            NullType.class, NULL_TYPE
    );

    /**
     * Create a new instance of this task.
     *
     * @param configClass           the configuration class
     * @param operationModel the operation model
     * @param originalRequestTypeLocation the location of the original request type
     */
    public TransformedTypeTask(Class<C> configClass,
                               OperationModel operationModel,
                               CodeSourceLocation originalRequestTypeLocation) {
        this.configClass = configClass;
        this.operationModel = operationModel;
        this.originalRequestTypeLocation = originalRequestTypeLocation;
        // The mapping task shares this task's configuration class and operation model, so both
        // describe the same request.
        mappingTask = new TransformedTypeMappingTask<>(configClass, operationModel);
    }

    /**
     * Get the mappings in order to build this type.
     *
     * @param context the codegen context
     * @return the mappings that transform the type
     */
    private Collection<FieldMapping> getMappings(CodegenContext context) {
        // The mappings are fetched through the task context rather than run directly, with
        // failures reported to the configuration's error handler.
        var taskContext = context.getContext(TaskContext.class);
        var errorHandler = context.getConfiguration(configClass).getErrorHandler();
        return taskContext.getTaskResult(mappingTask, this, "mapping that transforms the type", errorHandler);
    }

    @Override
    public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
        return Set.of(configClass);
    }

    @Override
    public WeaveTypeNode doTranslate(CodegenContext context) {
        // Only mappings that copy a field into a field or into a wildcard field shape the type;
        // all other mapping kinds add nothing here.
        var fieldToFieldMappings = getMappings(context).stream()
                .filter(v -> v.getKind() == FieldMapping.MappingKind.FIELD_TO_FIELD ||
                        v.getKind() == FieldMapping.MappingKind.FIELD_TO_WILDCARD_FIELD)
                .toList();
        // Depth 0 builds the root object; each nested level recurses with depth + 1.
        return buildTypeFor(context, fieldToFieldMappings, 0);
    }

    /**
     * Every mapping passed in must have a source path that reaches at least depth + 1, because
     * deeper mappings are grouped by the part at index depth. An empty collection yields an empty
     * object type.
     */
    private WeaveTypeNode buildTypeFor(CodegenContext context, Collection<FieldMapping> mappings, int depth) {
        // Get the base type which the fields are going to use to select the values from
        WeaveTypeNode baseType = context.getContext(TaskContext.class)
                .referenceType(getLocation(context), originalRequestTypeLocation);

        // First build the fields that describe a nested object
        var complexFields = mappings.stream()
                .filter(v -> v.getFieldSource().depth() != depth + 1)
                .collect(Collectors.groupingBy(v -> v.getFieldSource().getFieldParts().get(depth)));
        // groupingBy collects into a HashMap, so nested objects do not keep the order of the
        // mappings. They are placed before the simple fields in the result.
        var complexWeaveFields = complexFields.entrySet().stream()
                .map(v -> KeyValueTypeNode.apply(
                        keyType(v.getKey()),
                        buildTypeFor(context, v.getValue(), depth + 1),
                        false,
                        false
                ));

        // Now for each of the fields in the target type that don't represent a nested object
        // build the weave type
        var simpleWeaveFields = mappings.stream()
                .filter(v -> v.getFieldSource().depth() == depth + 1)
                .map(mapping -> {
            // Get the path from the field in the source type
            var originalTypeField = mapping.getFieldDestination();
            // The destination path is the field in the original request type, and its last part is
            // the original key name.
            var originalFieldParts = originalTypeField.getFieldParts().toArray(String[]::new);
            String originalFieldName = originalFieldParts[originalFieldParts.length - 1];
            // Get the path from the field in the target type
            var transformedTypeField = mapping.getFieldSource();
            // The source path is the field in the transformed type, and its last part is the new
            // key name.
            var transformedFieldParts = transformedTypeField.getFieldParts();
            String transformedFieldName = transformedFieldParts.get(transformedFieldParts.size() - 1);
            // Build the field reference based on the original request type
            WeaveTypeNode fieldType = mapping.getKind() == FieldMapping.MappingKind.FIELD_TO_WILDCARD_FIELD
                    ? ObjectTypeNode.apply(seq(KeyValueTypeNode.apply(
                            WILDCARD_FIELD,
                            mapWeaveTypeToAstNode(mapping.getType()),
                            false,
                            true
                    )), Option.empty(), Option.empty(), false, false, seq())
                    : select(baseType, originalFieldParts);
            // Build the field in the transformed type
            var transformedTypeFieldKey = keyType(transformedTypeField.getFieldParts().get(depth));
            // Get the information about the source field so we can infer equivalent annotations
            var fieldInfo = getPropertyInfo(originalTypeField);
            // If the fields have different names and no label is used, annotate the new field with the label
            if (!originalFieldName.equals(transformedFieldName)) {
                // The label is only considered when the key was renamed; an unchanged name needs
                // no label.
                fieldType = annotateLabel(context, fieldInfo, fieldType);
            }
            // Annotate the key of the field if needed
            var prefersExpressionPlacement = (Predicate<CodeSourceLocation.AnnotationInfo>)CodeSourceLocation.AnnotationInfo::prefersExpressionPlacement;
            // Each annotation goes to exactly one side: those that do not prefer expression
            // placement go on the key, and the rest go on the value.
            var keyAnnotations = mapping.getAnnotations().stream()
                    .filter(prefersExpressionPlacement.negate())
                    .toList();
            // The key is left untouched when there is nothing to add to it.
            if (!keyAnnotations.isEmpty()) {
                transformedTypeFieldKey = annotateNode(context, getLocation(context),
                        keyAnnotations, transformedTypeFieldKey);
            }
            // Annotate the value of the field if needed
            var valueAnnotations = mapping.getAnnotations().stream()
                    .filter(prefersExpressionPlacement)
                    .toList();
            // Value annotations are applied after the label, so they wrap the labelled type.
            if (!valueAnnotations.isEmpty()) {
                fieldType = annotateNode(context, getLocation(context),
                        valueAnnotations, fieldType);
            }
            // Append the new field to the list of the weave type
            return KeyValueTypeNode.apply(
                    transformedTypeFieldKey,
                    fieldType,
                    false,
                    fieldInfo.isOptionalKey()
            );
        });

        // Build an object type based on the different fields
        var weaveFields = Stream.concat(complexWeaveFields, simpleWeaveFields).toList();
        // Wildcard entries are always marked optional, while regular fields copy isOptionalKey
        // from the original field.
        return ObjectTypeNode.apply(
                asSeq(weaveFields),
                Option.empty(),
                Option.empty(),
                false,
                false,
                seq()
        );
    }

    /**
     * Annotate the original field type reference with a @Label to keep the original key name
     *
     * @param context the codegen context.
     * @param fieldInfo the original field.
     * @param originalTypeFieldReference the reference to the field in the original type.
     */
    private WeaveTypeNode annotateLabel(CodegenContext context,
                                        KeyValuePairType fieldInfo,
                                        WeaveTypeNode originalTypeFieldReference) {
        // The key's own label takes precedence; the value type's label is only checked when the
        // key has none.
        Optional<String> label = getLabel(fieldInfo).or(() -> getLabel(fieldInfo.getValue()));
        // A node that cannot carry annotations is returned without a label.
        if (!(originalTypeFieldReference instanceof AnnotationCapableNode)) {
            return originalTypeFieldReference;
        }
        // An existing label is kept by adding nothing. Otherwise the label records the original
        // key name, so the renamed field still maps back to it.
        var annotations = label.isPresent()
                ? List.<CodeSourceLocation.AnnotationInfo>of()
                : List.of(new CodeSourceLocation.AnnotationInfo(
                LibraryLocations.LABEL, Map.of("value", fieldInfo.getKeyName()), true
        ));
        return annotateNode(context, getLocation(context), annotations, originalTypeFieldReference);
    }

    /**
     * Get the information about a field in the request type.
     *
     * @param field the field to extract the information from.
     * @return the information about the field
     * @throws IllegalArgumentException if the field does not exist in the request type
     * @throws IllegalStateException if the field exists but it is not a field (but rather something else like a type)
     */
    private KeyValuePairType getPropertyInfo(Field field) {
        // This walks the operation's input type one path part at a time. At each step it unwraps a
        // key-value pair to its value and resolves selectors and references before looking for the
        // named property.
        var inputType = operationModel.getInputType();
        DWType dataType = inputType.getDataType();
        for (String part : field.getFieldParts()) {
            if (dataType instanceof KeyValuePairType) dataType = ((KeyValuePairType)dataType).getValue();
            if (dataType instanceof TypeSelectorType) dataType = TypeUtils.resolveReferenceType(((TypeSelectorType)dataType).resolveType());
            dataType = TypeUtils.resolveReferenceType(dataType);
            if (dataType instanceof ObjectType) {
                var objectType = ((ObjectType) dataType);
                // When several properties share the same name, the first one wins.
                dataType = Arrays.stream(objectType.getProperties())
                        .filter(p -> part.equals(p.getKeyName()))
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Could not find the field at " + field));
            } else {
                throw new IllegalArgumentException("Cannot access the field at " + field);
            }
        }
        // With an empty path the input type itself reaches this check.
        if (!(dataType instanceof KeyValuePairType)) {
            throw new IllegalStateException("Found something at " + field + " but it was not a field!");
        }
        return (KeyValuePairType) dataType;
    }

    @Override
    public String getID() {
        // The model reference is preferred, and the operation name is only used when there is
        // none.
        return operationModel.getModelReference()
                .orElse(operationModel.getName());
    }

    @Override
    public String getElementType() {
        // Concatenating a Class uses its toString, so the text contains "class " followed by the
        // fully qualified name.
        return "http-transforms.type:" + configClass;
    }

    @Override
    public Optional<WeaveTypeNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
        // A failure produces no type at all rather than a fallback.
        return Optional.empty();
    }

    @Override
    public CodeSourceLocation getLocation(CodegenContext context) {
        // This one location is used both to reference the original request type and to place every
        // annotation added here.
        return context.getConfiguration(configClass)
                .getCustomizationHandler()
                .getLocationForRequestType(operationModel);
    }

    private TypeReferenceNode mapWeaveTypeToAstNode(DWType type) {
        // The first entry whose class accepts the type wins; the ordering is irrelevant as long as
        // the four classes stay unrelated.
        return WEAVE_TYPE_TO_AST.entrySet().stream()
                .filter(entry -> entry.getKey().isInstance(type))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(ANY_TYPE);
    }
}
