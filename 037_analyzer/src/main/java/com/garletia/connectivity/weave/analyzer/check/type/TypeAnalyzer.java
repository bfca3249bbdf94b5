/*
 * Compares an old and a new DataWeave type and returns revapi Differences that describe how the
 * type changed. compareTypes unwraps TypeType wrappers, guards pairs of references through a set
 * shared by the whole comparison, and resolves both sides with WeaveUtils. When the two runtime
 * classes differ it reports a type change; otherwise it dispatches to the object, intersection,
 * union, array, function or literal comparison. Those helpers call compareTypes again with longer
 * paths such as ".items", "[i]", ".output", ".parameters.name" or ".key", so each difference
 * records where it was found. Two flags from the analysis configuration decide whether
 * intersections are resolved first and whether references with equal names are expanded.
 */
package com.garletia.connectivity.weave.analyzer.check.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.WeaveUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionTypeParameter;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.DateTimeType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.LocalDateTimeType;
import org.mule.weave.v2.ts.LocalDateType;
import org.mule.weave.v2.ts.LocalTimeType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.PeriodType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.RegexType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.TimeType;
import org.mule.weave.v2.ts.TypeParameter;
import org.mule.weave.v2.ts.TypeSelectorType;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.UnionType;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

/**
 * Analyzes the difference between DataWeave types, and emits {@link Difference} about the changes encountered.
 */
public class TypeAnalyzer {

  /**
   * Display names keyed by exact runtime class, used by getTypeKind for difference messages;
   * LocalDateType is shown as "Date". Subclasses of these classes get no entry and fall through to
   * getTypeKind's fallbacks.
   */
  private static final Map<Class<? extends DWType>, String> TYPE_NAMES = initializeTypeNames();
  private static final Set<Class<? extends DWType>> SIMPLE_TYPES = initializeSimpleTypes();

  private static Map<Class<? extends DWType>, String> initializeTypeNames() {
    Map<Class<? extends DWType>, String> typeNames = new HashMap<>();

    typeNames.put(UnionType.class, "Union");
    typeNames.put(AnyType.class, "Any");
    typeNames.put(ArrayType.class, "Array");
    typeNames.put(IntersectionType.class, "Intersection");
    typeNames.put(ObjectType.class, "Object");
    typeNames.put(BooleanType.class, "Boolean");
    typeNames.put(LocalDateType.class, "Date");
    typeNames.put(LocalDateTimeType.class, "LocalDateTime");
    typeNames.put(DateTimeType.class, "DateTime");
    typeNames.put(LocalTimeType.class, "LocalTime");
    typeNames.put(TimeType.class, "Time");
    typeNames.put(NullType.class, "Null");
    typeNames.put(NumberType.class, "Number");
    typeNames.put(PeriodType.class, "Period");
    typeNames.put(RegexType.class, "Regex");
    typeNames.put(StringType.class, "String");
    typeNames.put(FunctionType.class, "Function");
    return typeNames;
  }

  private static Set<Class<? extends DWType>> initializeSimpleTypes() {
    Set<Class<? extends DWType>> simpleTypes = new HashSet<>();
    simpleTypes.add(AnyType.class);
    simpleTypes.add(BooleanType.class);
    simpleTypes.add(DateTimeType.class);
    simpleTypes.add(LocalDateType.class);
    simpleTypes.add(LocalDateTimeType.class);
    simpleTypes.add(LocalTimeType.class);
    simpleTypes.add(NullType.class);
    simpleTypes.add(NumberType.class);
    simpleTypes.add(PeriodType.class);
    simpleTypes.add(RegexType.class);
    simpleTypes.add(StringType.class);
    simpleTypes.add(TimeType.class);
    return simpleTypes;
  }


  private final AnalysisContext context;
  private final boolean resolveIntersections;
  private final boolean resolveReferences;

  /**
   * Reads both flags from the context's configuration node, so context must be non-null here.
   * resolveIntersections defaults to true and resolveReferences defaults to false when a key is
   * absent.
   */
  public TypeAnalyzer(AnalysisContext context) {
    this(context, getConfigBoolean(context, "resolveIntersections", true),
            getConfigBoolean(context, "resolveReferences", false));
  }

  /**
   * An absent key yields the default. A present node is converted by Jackson's asBoolean, which
   * also falls back to the default for nodes it cannot read as a boolean, such as an object.
   */
  private static boolean getConfigBoolean(AnalysisContext context, String key, boolean defaultValue) {
    JsonNode node = context.getConfigurationNode().get(key);
    return node != null ? node.asBoolean(defaultValue) : defaultValue;
  }

  public TypeAnalyzer(AnalysisContext context, boolean resolveIntersections, boolean resolveReferences) {
    this.context = context;
    this.resolveIntersections = resolveIntersections;
    this.resolveReferences = resolveReferences;
  }

  /**
   * Builds the label used in TYPE_CHANGED and LITERAL_VALUE_CHANGED attachments. It unwraps one
   * TypeType level and looks up the exact class. Reference and selector types give their
   * referenced name and type parameters give their own name. Any other class gives its simple name
   * with a trailing "Type" removed, so a class FooType is labelled "Foo".
   */
  private static String getTypeKind(DWType type) {
    DWType weaveType;
    if (type instanceof TypeType) {
      weaveType = ((TypeType) type).getType();
    } else {
      weaveType = type;
    }

    String name = TYPE_NAMES.get(weaveType.getClass());
    if (name == null) {
      if (weaveType instanceof SimpleReferenceType) {
        return ((SimpleReferenceType) weaveType).getReferenceTypeName();
      } else if (weaveType instanceof TypeSelectorType) {
        return ((TypeSelectorType) weaveType).getReferenceTypeName();
      } else if (weaveType instanceof TypeParameter) {
        return ((TypeParameter) weaveType).name();
      } else {
        return weaveType.getClass().getSimpleName().replaceFirst("Type$", "");
      }
    } else {
      return name;
    }
  }

  /**
   * Each public call starts with an empty visited set, so reference pairs seen in an earlier
   * comparison do not suppress expansion in this one.
   */
  public List<Difference> compareTypes(String path, DWType oldType, DWType newType) {
    return compareTypes(path, oldType, newType, new HashSet<>());
  }

  /**
   * visitedReferences is shared by the whole comparison started from the public overload and is
   * only ever added to. A pair of reference names is therefore expanded at most once per top-level call,
   * even when it is reached again through an unrelated path rather than a cycle.
   */
  private List<Difference> compareTypes(String path, DWType oldType, DWType newType, Set<String> visitedReferences) {
    List<Difference> differences = new LinkedList<>();
    // Only one TypeType level is unwrapped. The original arguments are still passed to
    // createTypeDifference, which unwraps them again for its labels.
    DWType oldWeaveType = oldType instanceof TypeType ? ((TypeType) oldType).getType() : oldType;
    DWType newWeaveType = newType instanceof TypeType ? ((TypeType) newType).getType() : newType;

    // Circular reference guard: if both types are references, track the pair of names
    if (oldWeaveType instanceof ReferenceType && newWeaveType instanceof ReferenceType) {
      ReferenceType oldRef = (ReferenceType) oldWeaveType;
      ReferenceType newRef = (ReferenceType) newWeaveType;
      // With resolveReferences off, two references to the same name are taken as unchanged and
      // yield no differences. References to different names fall through and are resolved even
      // when the flag is off.
      if (!resolveReferences && oldRef.getReferenceFQName().equals(newRef.getReferenceFQName())) {
        // By default, skip recursive reference comparison
        return differences;
      }
      // Otherwise resolve the references and compare the target types. The visitedReferences
      // set prevents infinite recursion on circular types.
      if (!visitedReferences.add(oldRef.getReferenceFQName() + " -> " + newRef.getReferenceFQName())) {
        return differences;
      }
    }

    // Resolution runs only after the guard, so the guard sees the reference types as written and
    // not their targets.
    oldWeaveType = WeaveUtils.resolveWeaveType(oldWeaveType, resolveIntersections);
    newWeaveType = WeaveUtils.resolveWeaveType(newWeaveType, resolveIntersections);


    // Classes must match exactly. For example, old "A"|"B" and new String differ in class, but
    // isCompatibleEnumPrimitiveChange accepts it, so nothing is reported. The reverse, String to
    // "A"|"B", yields TYPE_CHANGED with labels "String" and "Union".
    if (!oldWeaveType.getClass().equals(newWeaveType.getClass())) {
      if (!isCompatibleEnumPrimitiveChange(oldWeaveType, newWeaveType)) {
        differences.add(createTypeDifference(path, oldType, newType));
      }
    } else {
      if (oldWeaveType instanceof ObjectType) {
        compareObjectTypes(path, (ObjectType) oldWeaveType, (ObjectType) newWeaveType, differences, visitedReferences);
      } else if (oldWeaveType instanceof IntersectionType && !resolveIntersections) {
        compareIntersectionType(path, (IntersectionType) oldWeaveType, (IntersectionType) newWeaveType, differences, visitedReferences);
      } else if (oldWeaveType instanceof UnionType) {
        compareUnionType(path, (UnionType) oldWeaveType, (UnionType) newWeaveType, differences, visitedReferences);
      } else if (oldWeaveType instanceof ArrayType) {
        compareArrayType(path, (ArrayType) oldWeaveType, (ArrayType) newWeaveType, differences, visitedReferences);
      } else if (oldWeaveType instanceof FunctionType) {
        compareFunctionTypes(path, (FunctionType) oldWeaveType, (FunctionType) newWeaveType, differences, visitedReferences);
      } else if (oldWeaveType instanceof StringType || oldWeaveType instanceof NumberType || oldWeaveType instanceof BooleanType) {
        compareLiteralValues(path, oldWeaveType, newWeaveType, differences);
      }
    }

    return differences;
  }

  /**
   * Terms are matched by position. If the new intersection only appends terms and each of them is
   * an object whose keys are all optional, one INTERSECTION_OPTIONAL_TERM_ADDED is emitted per
   * extra term. Any other count change yields TYPE_CHANGED with the two counts. Example: old has 2
   * terms and new has 3, where the third is {a?: String}. That gives one difference at path "[2]",
   * and then terms 0 and 1 are compared pairwise.
   */
  private void compareIntersectionType(String path, IntersectionType oldType, IntersectionType newType, List<Difference> differences, Set<String> visitedReferences) {
    DWType[] oldTypes = oldType.intersectionOf();
    DWType[] newTypes = newType.intersectionOf();
    if (oldTypes.length != newTypes.length) {
      // If new type has more intersection members than old, check if the extra ones
      // are all optional object terms
      if (newTypes.length > oldTypes.length && areAllOptionalObjectTerms(newTypes, oldTypes.length)) {
        for (int i = oldTypes.length; i < newTypes.length; i++) {
          String elementPath = path + "[" + i + "]";
          differences.add(createDifference(DwApiDifference.INTERSECTION_OPTIONAL_TERM_ADDED,
                  AttachmentUtils.keyValues("path", elementPath)));
        }
      } else {
        differences.add(createDifference(
            DwApiDifference.TYPE_CHANGED,
            AttachmentUtils.keyValues("path", path, "oldValue",
                String.valueOf(oldTypes.length), "newValue", String.valueOf(newTypes.length))));
      }
    }
    // The common prefix is compared even when the counts differ, so a count difference and nested
    // differences can both be reported.
    int length = Math.min(oldTypes.length, newTypes.length);
    for (int i = 0; i < length; i++) {
      differences.addAll(compareTypes(path + "[" + i + "]", oldTypes[i], newTypes[i], visitedReferences));
    }
  }

  /**
   * Returns true when fromIndex is at or past the end, and treats an object with no properties as
   * optional. Intersections are never resolved here, because false is passed regardless of the
   * instance flag.
   */
  private boolean areAllOptionalObjectTerms(DWType[] types, int fromIndex) {
    for (int i = fromIndex; i < types.length; i++) {
      DWType type = WeaveUtils.resolveWeaveType(types[i], false);
      if (!(type instanceof ObjectType)) {
        return false;
      }
      ObjectType objectType = (ObjectType) type;
      for (org.mule.weave.v2.api.tooling.ts.KeyValuePairType property : objectType.getProperties()) {
        if (!property.isOptionalKey()) {
          return false;
        }
      }
    }
    return true;
  }

  private void compareUnionType(String path, UnionType oldType, UnionType newType, List<Difference> differences, Set<String> visitedReferences) {
    // Check if both sides are enum-like unions (all string/number/boolean literals + null)
    if (isEnumType(oldType) && isEnumType(newType)) {
      compareEnumType(path, oldType, newType, differences);
    } else if (isEnumWidenedToUnion(oldType, newType)) {
      // Enum widened to union (e.g., "A"|"B" -> String). Not breaking.
    } else {
      // Falls back to positional comparison. Fewer new terms gives TYPE_CHANGED with the counts,
      // more new terms gives UNION_TERM_ADDED, and the shared prefix is compared term by term.
      // Reordering the same terms therefore shows up as pairwise differences.
      DWType[] oldTypes = oldType.unionOf();
      DWType[] newTypes = newType.unionOf();
      if (oldTypes.length > newTypes.length) {
        differences.add(createDifference(
            DwApiDifference.TYPE_CHANGED,
            AttachmentUtils.keyValues("path", path, "oldValue",
                String.valueOf(oldTypes.length), "newValue", String.valueOf(newTypes.length))));
      } else if (newTypes.length > oldTypes.length) {
        differences.add(
            createDifference(DwApiDifference.UNION_TERM_ADDED, AttachmentUtils.keyValues("path", path, "oldValue",
                String.valueOf(oldTypes.length), "newValue", String.valueOf(newTypes.length))));
      }
      int length = Math.min(oldTypes.length, newTypes.length);
      for (int i = 0; i < length; i++) {
        differences.addAll(compareTypes(path + "[" + i + "]", oldTypes[i], newTypes[i], visitedReferences));
      }
    }
  }

  /**
   * Only removals are reported. Values present in the new enum but not in the old one add no
   * difference, e.g. "A"|"B" to "A"|"B"|"C" is silent.
   */
  private void compareEnumType(String path, UnionType oldType, UnionType newType, List<Difference> differences) {
    Set<Object> oldValues = getEnumValues(oldType);
    Set<Object> newValues = getEnumValues(newType);
    // Numbers are already normalized to Double (e.g., 200 and 200.0 both become 200.0)
    for (Object oldValue : oldValues) {
      if (!newValues.contains(oldValue)) {
        differences.add(createDifference(
                DwApiDifference.ENUM_VALUE_REMOVED,
                AttachmentUtils.keyValues("path", path, "oldValue", String.valueOf(oldValue))));
      }
    }
  }

  /**
   * Strings and booleans are stored as-is and numbers are parsed to Double, so "200" and "200.0"
   * compare equal. A Null member is stored as the string "null".
   */
  private Set<Object> getEnumValues(UnionType type) {
    Set<Object> values = new HashSet<>();
    for (DWType t : type.unionOf()) {
      if (t instanceof StringType && ((StringType) t).getValue().isPresent()) {
        values.add(((StringType) t).getValue().get());
      } else if (t instanceof NumberType && ((NumberType) t).getValue().isPresent()) {
        values.add(Double.parseDouble(((NumberType) t).getValue().get()));
      } else if (t instanceof BooleanType && ((BooleanType) t).getValue().isPresent()) {
        values.add(((BooleanType) t).getValue().get());
      } else if (t instanceof NullType) {
        values.add("null");
      }
    }
    return values;
  }

  /**
   * True when every member is a literal of one primitive kind, optionally alongside Null. A union
   * that mixes string and number literals is not enum-like. A union made only of Null members
   * satisfies all three tests.
   */
  private boolean isEnumType(UnionType type) {
    DWType[] types = type.unionOf();
    return Arrays.stream(types)
            .allMatch(t -> (t instanceof StringType && ((StringType) t).getValue().isPresent()) || t instanceof NullType) ||
            Arrays.stream(types)
                    .allMatch(t -> (t instanceof NumberType && ((NumberType) t).getValue().isPresent()) || t instanceof NullType) ||
            Arrays.stream(types)
                    .allMatch(t -> (t instanceof BooleanType && ((BooleanType) t).getValue().isPresent()) || t instanceof NullType);
  }

  /**
   * Only a null-free enum can be replaced by a plain primitive. "A"|"B" to String passes, while
   * "A"|Null to String returns false and is reported as TYPE_CHANGED by the caller.
   */
  private boolean isCompatibleEnumPrimitiveChange(DWType oldType, DWType newType) {
    if (oldType instanceof UnionType && isEnumType((UnionType) oldType)
        && Arrays.stream(((UnionType) oldType).unionOf()).noneMatch(t -> t instanceof NullType)) {
      return isNonLiteralPrimitiveMatchingEnum(newType, (UnionType) oldType);
    }
    return false;
  }

  private boolean isNonLiteralPrimitiveMatchingEnum(DWType primitiveType, UnionType enumType) {
    // A literal replacement is rejected, so "A"|"B" to "A" is not treated as compatible.
    if (getLiteralValue(primitiveType).isPresent()) {
      return false;
    }
    Class<? extends DWType> enumBaseType = getEnumBaseType(enumType);
    return enumBaseType != null && enumBaseType.isInstance(primitiveType);
  }

  /**
   * Uses the class of the first non-Null member as the enum's base kind, and returns null when all
   * members are Null.
   */
  private static Class<? extends DWType> getEnumBaseType(UnionType enumType) {
    return (Class) Arrays.stream(enumType.unionOf())
        .filter(t -> !(t instanceof NullType))
        .findFirst()
        .map(Object::getClass)
        .orElse(null);
  }

  private boolean isEnumWidenedToUnion(UnionType oldType, UnionType newType) {
    return isEnumType(oldType) && isEnumSubsumedByUnion(oldType, newType);
  }

  /**
   * Subsumed when any member of the new union is an instance of the enum's base class and carries
   * no literal value.
   */
  private boolean isEnumSubsumedByUnion(UnionType enumType, UnionType unionType) {
    Class<? extends DWType> enumBaseType = getEnumBaseType(enumType);
    if (enumBaseType == null) {
      return false;
    }
    return Arrays.stream(unionType.unionOf())
        .anyMatch(t -> enumBaseType.isInstance(t) && getLiteralValue(t).isEmpty());
  }

  /**
   * The element type is compared under the path suffix ".items".
   */
  private void compareArrayType(String path, ArrayType oldType, ArrayType newType, List<Difference> differences, Set<String> visitedReferences) {
    differences.addAll(compareTypes(path + ".items", oldType.arrayOf(), newType.arrayOf(), visitedReferences));
  }

  /**
   * Parameters are compared before the return type, which fixes the order of differences for
   * functions.
   */
  private void compareFunctionTypes(String path, FunctionType oldWeaveType, FunctionType newWeaveType, List<Difference> differences, Set<String> visitedReferences) {
    analyzedFunctionParameters(path, oldWeaveType, newWeaveType, differences, visitedReferences);
    analyzeFunctionOutput(path, oldWeaveType, newWeaveType, differences, visitedReferences);
  }

  /**
   * Path segment placed between a function's path and a parameter name in difference paths.
   */
  public static final String PARAMETERS_PATH_ELEMENT = ".parameters.";


  private void analyzeFunctionOutput(String path, FunctionType oldWeaveType, FunctionType newWeaveType, List<Difference> differences, Set<String> visitedReferences) {
    DWType oldType = oldWeaveType.getReturnType();
    DWType newType = newWeaveType.getReturnType();
    differences.addAll(compareTypes(path + ".output", oldType, newType, visitedReferences));
  }

  /**
   * Parameters are matched by 1-based position, not by name. The path uses the old name, so a
   * renamed parameter with the same type yields nothing. Example: old (a, b) and new (a) gives
   * PARAMETER_REMOVED at ".parameters.b".
   */
  private void analyzedFunctionParameters(String path, FunctionType oldWeaveType, FunctionType newWeaveType, List<Difference> differences, Set<String> visitedReferences) {
    int paramIndex = 1;
    for (FunctionTypeParameter parameter : oldWeaveType.getParameters()) {
      FunctionTypeParameter newParameter = getFunctionParameter(newWeaveType, paramIndex);
      String parameterPath = path + PARAMETERS_PATH_ELEMENT + parameter.getName();
      if (newParameter == null) {
        differences.add(createDifference(DwApiDifference.PARAMETER_REMOVED, AttachmentUtils.keyValues("path", parameterPath)));
      } else {
        differences.addAll(compareTypes(parameterPath, parameter.getType(), newParameter.getType(), visitedReferences));
      }
      paramIndex++;
    }

    // paramIndex continues just past the last old parameter. For old (a) and new (a, b, c), this
    // emits PARAMETER_ADDED for b and c.
    while (paramIndex <= newWeaveType.getParameters().length) {
      FunctionTypeParameter parameter = newWeaveType.getParameters()[paramIndex - 1];
      String parameterPath = path + PARAMETERS_PATH_ELEMENT + parameter.getName();
      differences.add(createDifference(DwApiDifference.PARAMETER_ADDED, AttachmentUtils.keyValues("path", parameterPath)));
      paramIndex++;
    }
  }

  /**
   * Compares literal values (string, number, boolean) between old and new types.
   * Fires a difference when both values are present and differ, or when a literal
   * replaces a general type. Widening from a literal to a general type is ignored.
   * Type mismatches are already caught by the caller's class comparison.
   */
  private void compareLiteralValues(String path, DWType oldType, DWType newType, List<Difference> differences) {
    // Literals are compared as raw text, so 1 and 1.0 differ here, unlike in compareEnumType.
    // Example: old String and new "x" yields LITERAL_VALUE_CHANGED with oldValue "String" and
    // newValue "x".
    Optional<String> oldValue = getLiteralValue(oldType);
    Optional<String> newValue = getLiteralValue(newType);
    if (oldValue.equals(newValue)) {
      return;
    }
    if (oldValue.isPresent() && newValue.isEmpty()) {
      // Widening from literal to general type is not breaking
      return;
    }
    // Literal added (absent -> present) or values differ (both present)
    differences.add(createDifference(
        DwApiDifference.LITERAL_VALUE_CHANGED,
        AttachmentUtils.keyValues("path", path, "oldValue",
            oldValue.orElse(getTypeKind(oldType)), "newValue",
            newValue.orElse(getTypeKind(newType)))));
  }

  private static Optional<String> getLiteralValue(DWType type) {
    if (type instanceof StringType) {
      return ((StringType) type).getValue();
    } else if (type instanceof NumberType) {
      return ((NumberType) type).getValue();
    } else if (type instanceof BooleanType) {
      // Boolean literals are turned into text so all three kinds can be compared as
      // Optional<String>.
      return ((BooleanType) type).getValue().map(String::valueOf);
    }
    return Optional.empty();
  }

  /**
   * index is 1-based; the method returns null when the function has fewer parameters than index.
   */
  protected org.mule.weave.v2.api.tooling.ts.FunctionTypeParameter getFunctionParameter(org.mule.weave.v2.api.tooling.ts.FunctionType newFunctionType,
                                                                                        int index) {
    if (newFunctionType.getParameters().length >= index) {
      return newFunctionType.getParameters()[index - 1];
    } else {
      return null;
    }
  }

  /**
   * Only a change from open to closed is reported; closed to open adds nothing.
   */
  private void compareObjectTypes(String path, ObjectType oldType, ObjectType newType, List<Difference> differences, Set<String> visitedReferences) {
    if (oldType.isOpen() && !newType.isOpen()) {
      differences.add(createDifference(
              DwApiDifference.OBJECT_NOW_CLOSED,
              AttachmentUtils.keyValues("path", path)));
    }
    compareObjectProperties(path, differences, oldType, newType, visitedReferences);
  }

  /**
   * Runs in two passes, so additions come first and removals and per-key changes follow. Keys are
   * matched by name, taking the first property with that name on each side.
   */
  private void compareObjectProperties(String path, List<Difference> differences, ObjectType oldObjectType, ObjectType newObjectType, Set<String> visitedReferences) {
    org.mule.weave.v2.api.tooling.ts.KeyValuePairType[] oldProperties = oldObjectType.getProperties();
    KeyValuePairType[] newProperties = newObjectType.getProperties();
    for (KeyValuePairType newProperty : newProperties) {
      Optional<KeyValuePairType> oldProperty = getProperty(newProperty.getKeyName(), oldProperties);
      if (oldProperty.isEmpty()) {
        DwApiDifference difference =
                newProperty.isOptionalKey() ? DwApiDifference.OBJECT_PROPERTY_OPTIONAL_ADDED : DwApiDifference.OBJECT_PROPERTY_REQUIRED_ADDED;
        differences.add(
                createDifference(difference, AttachmentUtils.keyValues("path", path + "." + newProperty.getKeyName())));
      }
    }
    for (KeyValuePairType oldProperty : oldProperties) {
      Optional<KeyValuePairType> newProperty = getProperty(oldProperty.getKeyName(), newProperties);
      if (newProperty.isEmpty()) {
        differences.add(createDifference(
                DwApiDifference.OBJECT_PROPERTY_REMOVED,
                AttachmentUtils.keyValues("path", path + "." + oldProperty.getKeyName())));
      } else {
        // Only optional to required is reported; the reverse is not.
        if (oldProperty.isOptionalKey() && !newProperty.get().isOptionalKey()) {
          differences.add(createDifference(
                  DwApiDifference.OBJECT_PROPERTY_NOW_REQUIRED,
                  AttachmentUtils.keyValues("path", path + "." + oldProperty.getKeyName())));
        }
        // Only repeated to single is reported; the reverse is not.
        if (oldProperty.repeated() && !newProperty.get().repeated()) {
          differences.add(createDifference(
                  DwApiDifference.OBJECT_PROPERTY_NOW_SINGLE,
                  AttachmentUtils.keyValues("path", path + "." + oldProperty.getKeyName())));
        }
        // Value types of matched keys are compared recursively under "path.key".
        differences.addAll(compareTypes(path + "." + oldProperty.getKeyName(), oldProperty.getValue(), newProperty.get().getValue(), visitedReferences));
      }
    }
  }


  /**
   * Linear scan that returns the first property whose key name matches exactly.
   */
  private Optional<KeyValuePairType> getProperty(String keyName, KeyValuePairType[] newProperties) {
    return Arrays.stream(newProperties).filter(p -> p.getKeyName().equals(keyName)).findFirst();
  }

  /**
   * Throws NullPointerException with the given message when no context is set; otherwise the
   * message is built in the context's locale.
   */
  private Difference createDifference(DwApiDifference modelDifference, Map<String, String> attachments) {
    return modelDifference.createDifference(attachments, Objects.requireNonNull(this.context, "Initialize method must be called").getLocale());
  }

  /**
   * Both sides are labelled by getTypeKind, e.g. oldValue "Number" and newValue "String".
   */
  private Difference createTypeDifference(String path, DWType oldElement, DWType newElement) {
    String oldType = getTypeKind(oldElement);
    String newType = getTypeKind(newElement);
    return createDifference(
        DwApiDifference.TYPE_CHANGED,
        AttachmentUtils.keyValues("path", path, "oldValue", oldType, "newValue", newType));
  }

}
