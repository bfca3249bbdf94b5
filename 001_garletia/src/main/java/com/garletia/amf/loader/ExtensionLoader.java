/*
 * Turns dialect graph elements into typed Java objects by reflection. The constructor checks the
 * mapping classes once: each must be concrete, carry @AMFMapping and own a distinct IRI.
 * loadMapping picks the class whose IRI is among an element's type IRIs, reads every constructor
 * parameter through readProperty and calls the constructor. extend instead returns a proxy that
 * reads a property on each method call. readProperty unwraps Optional and LocatedValue, then reads
 * a scalar, a list, an enum or a nested mapping, recursing into loadMapping for nested objects.
 */
package com.garletia.amf.loader;

import amf.aml.client.platform.model.domain.DialectDomainElement;
import amf.core.client.platform.model.Annotations;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Graph;
import amf.core.client.scala.model.domain.AmfScalar;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtensionLoader {
    @NotNull
    private final List<Class<?>> mappingClasses;
    /**
     * ClassValue computes this per enum class once, keying each constant by its lowercased name;
     * two constants differing only by case would collide and make toMap throw.
     */
    private final ClassValue<Map<String, Enum<?>>> enumValuesCache = new ClassValue<Map<String, Enum<?>>>() {
        @Override
        protected Map<String, Enum<?>> computeValue(Class<?> type) {
            return Arrays.stream(type.getEnumConstants())
                    .map(e -> (Enum<?>) e)
                    .collect(Collectors.toMap(v -> v.name().toLowerCase(Locale.ROOT), Function.identity()));
        }
    };
    /**
     * Types read straight from graph scalars; boxed and primitive forms both count, since isScalar
     * compares raw classes.
     */
    private static final Set<Class<?>> scalarClasses = new HashSet<>(Arrays.asList(
        String.class, Integer.class, int.class, Float.class, float.class,
        Double.class, double.class, Boolean.class, boolean.class));

    /**
     * Arrays.asList wraps the caller's array rather than copying it.
     */
    public ExtensionLoader(@NotNull Class<?>... mappingClasses) {
        this(mappingClasses.length == 0 ? Collections.emptyList() : Arrays.asList(mappingClasses));
    }

    /**
     * The list is kept as given, and its order decides which class findMappingClass returns when
     * an element's types match several IRIs.
     */
    public ExtensionLoader(@NotNull List<Class<?>> mappingClasses) {

        // Used only to detect duplicate IRIs and dropped afterwards.
        Map<String, Class<?>> iris = new HashMap<>();
        for (Class<?> mappingClass : mappingClasses) {
            // Interfaces count as abstract here, so they are rejected too.
            if (Modifier.isAbstract(mappingClass.getModifiers())) {
                throw new IllegalArgumentException("The " + mappingClass + " is an abstract class or an " +
                    "interface and could never be instantiated for a mapping");
            }

            AMFMapping ann = mappingClass.getAnnotation(AMFMapping.class);
            if (ann == null) {
                throw new IllegalArgumentException("The " + mappingClass + " is not annotated with @AMFMapping");
            }

            // put returns the earlier class for the same IRI, so a second class annotated with an
            // already seen IRI fails with both class names.
            Class<?> prev = iris.put(ann.value(), mappingClass);
            if (prev != null) {
                throw new IllegalArgumentException("Classes " + prev.getSimpleName() + " and " +
                        mappingClass.getSimpleName() + " try to handle the same mapping with URL " + ann.value());
            }
        }

        this.mappingClasses = mappingClasses;
    }

    @Contract(pure = true)
    @NotNull
    public <T> T extend(@NotNull Graph graph, @NotNull Class<T> extenderInterface) {
        return extenderInterface.cast(Proxy.newProxyInstance(
            ExtensionLoader.class.getClassLoader(),
            new Class<?>[]{ extenderInterface },
            (proxy, method, args) -> {
                AMFProperty amfProperty = method.getAnnotation(AMFProperty.class);
                if (amfProperty == null) {
                    throw new ExtensionLoaderConfigurationException("No @AMFProperty annotation in method " +
                        extenderInterface + "#" + method.getName());
                }
                // The generic return type keeps type arguments, so Optional, LocatedValue and List
                // element types can be resolved.
                return readProperty(graph, amfProperty, method.getGenericReturnType(),
                    () -> "Method '" + method.getName() + "' of extender " + extenderInterface);
            }));
    }


    @NotNull
    public Object loadMapping(@NotNull DialectDomainElement element) {
        // Instantiates the mapping class matching the element, filling each constructor parameter
        // from the element's graph or, for Location parameters, from the element's own source
        // data.
        Class<?> extClass = findMappingClass(element);
        Constructor<?>[] constructors = extClass.getConstructors();
        if (constructors.length == 0) {
            throw new ExtensionLoaderConfigurationException(extClass + " has no public constructors!");
        }
        // Only the first public constructor is used, and getConstructors gives no fixed order, so
        // one public constructor per mapping class gives a predictable choice.
        Constructor<?> constructor = constructors[0];
        int n = constructor.getParameterCount();
        Object[] params = new Object[n];
        Annotation[][] parametersAnnotations = constructor.getParameterAnnotations();
        Type[] paramTypes = constructor.getGenericParameterTypes();
        for (int i = 0; i < n; i++) {
            // A Location parameter needs no @AMFProperty; it describes the element itself, with a
            // null file name when none is recorded.
            if (toClass(paramTypes[i]) == Location.class) {
                Annotations elementData = element.annotations();
                params[i] = new Location(elementData.location().orElse(null), elementData.lexical());
            } else {
                AMFProperty ann = getAmfPropertyAnnotation(parametersAnnotations[i]);
                // Effectively final copy so the lambda below can capture the index.
                int ii = i;

                // Built lazily, only when an error message needs it.
                Supplier<String> desc = () -> "Parameter " + constructor.getParameters()[ii].getName() + " of " +
                    extClass + " constructor";

                if (ann == null) {
                    throw new ExtensionLoaderConfigurationException(desc.get() + " has no @AMFProperty annotation");
                }

                params[i] = readProperty(element.graph(), ann, paramTypes[i], desc);
            }
        }

        try {
            return constructor.newInstance(params);
        } catch (IllegalAccessException | IllegalArgumentException | InstantiationException e) {
            throw new ExtensionLoaderConfigurationException("The " + extClass.getSimpleName() + " constructor could " +
                    "not be called. Params where: [" + describeParams(params) + "]: " + e, e);
        } catch (InvocationTargetException | ExceptionInInitializerError e) {
            throw new ExtensionLoaderConfigurationException("Called " + extClass.getSimpleName() + " constructor " +
                    "threw an exception. Constructor params where: [" + describeParams(params) + "]: " + e, e);
        }
    }

    /**
     * Formats each value with its simple class name, e.g. ["a", null] gives "a: String, null".
     */
    private static String describeParams(Object[] params) {
        return Arrays.stream(params)
            .map(p -> p == null ? "null" : p + ": " + p.getClass().getSimpleName())
            .collect(Collectors.joining(", "));
    }

    @Nullable
    private static AMFProperty getAmfPropertyAnnotation(Annotation[] annotations) {
        for (Annotation ann : annotations) {
            if (ann instanceof AMFProperty) return (AMFProperty) ann;
        }
        return null;
    }

    @Contract(pure = true)
    @Nullable
    private Object readProperty(@NotNull Graph graph, @NotNull AMFProperty ann, Type type, Supplier<String> what) {
        String iri = ann.value();

        boolean optional = false;
        boolean located = false;

        Type valueType = type;
        if (valueType instanceof ParameterizedType) {
            Class<?> baseType = (Class<?>) ((ParameterizedType) valueType).getRawType();
            if (baseType == Optional.class) {
                Type[] typeArguments = ((ParameterizedType) valueType).getActualTypeArguments();
                if (typeArguments.length == 0) {
                    throw new ExtensionLoaderConfigurationException(what.get() + " with broken type " + valueType);
                }
                valueType = typeArguments[0];
                optional = true;
            }
        }


        if (valueType instanceof ParameterizedType) {
            Class<?> baseType = (Class<?>) ((ParameterizedType) valueType).getRawType();
            if (baseType == LocatedValue.class) {
                Type[] typeArguments = ((ParameterizedType) valueType).getActualTypeArguments();
                if (typeArguments.length == 0) {
                    throw new ExtensionLoaderConfigurationException(what.get() + " with broken type " + valueType);
                }
                valueType = typeArguments[0];
                located = true;
            }
        }

        Object value;
        Class<?> valueClass = toClass(valueType);

        // A scalar takes only the first value of the property; any further values are ignored.
        if (isScalar(valueType)) {
            value = firstOrNull(graph.scalarByProperty(iri));
            if (valueClass == float.class || valueClass == Float.class) {
                // Numbers may arrive as Double, so 1.5 becomes 1.5f to fit a float or Float
                // target.
                if (value instanceof Double) value = ((Double) value).floatValue();
            }
            // A primitive cannot hold null, so a missing value fails here even when required is
            // false.
            if (value == null && valueClass.isPrimitive()) {
                throw new ExtensionLoaderConfigurationException(what.get() + " was a primitive type (" + valueType +
                    ") and there's no property with " + iri + " (existing props: " + graph.properties() + ")");
            }
        } else if (List.class.isAssignableFrom(valueClass)) {
            // A raw List gets Object as its element type. Object is not scalar, so it takes the
            // mapping branch, and assertThisCanReceiveAMapping passes as soon as any mapping class
            // exists.
            Type elementType = (valueType instanceof ParameterizedType)
                ? ((ParameterizedType) valueType).getActualTypeArguments()[0]
                : Object.class;
            Class<?> elementClass = toClass(elementType);
            if (isScalar(elementType) || elementClass.isEnum()) {
                // AmfScalar wrappers are unwrapped before enum conversion. collect always yields a
                // list, empty when there are no values, so the required check below never fires
                // for lists.
                value = graph.scalarByProperty(iri).stream()
                    .map(s -> (s instanceof AmfScalar) ? ((AmfScalar) s).value() : s)
                    .map(s -> elementClass.isEnum() ? readEnum(elementClass, s, what) : s)
                    .collect(Collectors.toList());
            } else {
                // Each object is loaded by its own types through loadMapping, so an element may
                // become any mapping class, not just elementClass.
                assertThisCanReceiveAMapping(elementClass, what);
                value = graph.getObjectByProperty(iri).stream()
                    .map(z -> (DialectDomainElement) z)
                    .map(this::loadMapping)
                    .collect(Collectors.toList());
            }
        } else if (valueClass.isEnum()) {
            // An enum takes the first scalar, unwrapped from AmfScalar if needed, and converts it
            // through readEnum.
            value = firstOrNull(graph.scalarByProperty(iri));
            if (value instanceof AmfScalar) {
                value = ((AmfScalar) value).value();
            }
            value = readEnum(valueClass, value, what);
        } else {
            assertThisCanReceiveAMapping(valueClass, what);
            // Only the first object of the property is loaded; a null or empty result leaves the
            // value null.
            List<DomainElement> l = graph.getObjectByProperty(iri);
            if (l == null || l.isEmpty()) {
                value = null;
            } else {
                value = loadMapping((DialectDomainElement) l.get(0));
            }
        }

        // Optional targets and required=false let a null value pass; for Optional it becomes
        // Optional.empty().
        if (value == null && !optional && ann.required()) {
            throw new InvalidInputException(what.get() + " was marked as required and there's no property with " +
                iri + " (existing props: " + graph.properties() + ")");
        }

        // The wrap happens inside any Optional, and a list gets one location for the whole
        // property.
        if (located && value != null) {
            value = LocatedValue.from(value, new Location(graph.propertyLocation(iri).get(),
                graph.propertyLexical(iri)));
        }

        return optional ? Optional.ofNullable(value) : value;
    }

    /**
     * Dashes stand for underscores, so "read-only" matches READ_ONLY. Non-string raw values, such
     * as numbers, are rejected.
     */
    @Contract(value = "_, null, _ -> null; _, !null, _ -> !null", pure = true)
    @Nullable
    private Enum<?> readEnum(Class<?> valueClass, Object rawValue, Supplier<String> what) {
        if (rawValue == null) return null;
        if (!(rawValue instanceof String)) {
            throw new ExtensionLoaderConfigurationException(what.get() + " is an enum, so it must receive a string, " +
                    "instead the value was a " + rawValue.getClass());
        }

        String strValue = (String) rawValue;
        // Enum constants are matched case-insensitively, with dashes standing for underscores
        Enum<?> value = enumValuesCache.get(valueClass).get(strValue.toLowerCase(Locale.ROOT).replace('-', '_'));
        if (value == null) {
            throw new ExtensionLoaderConfigurationException(what.get() + " is an enum (" + valueClass.getSimpleName() +
                "), but the value '" + strValue + "' is not one of the values that enum defines: " +
                Arrays.toString(valueClass.getEnumConstants()));
        }
        return value;
    }

    private static boolean isScalar(Type type) {
        return scalarClasses.contains(toClass(type));
    }

    /**
     * Passes when some mapping class is valueClass or a subtype of it, e.g. an interface that a
     * mapping class implements.
     */
    private void assertThisCanReceiveAMapping(Class<?> valueClass, Supplier<String> what) {
        if (mappingClasses.stream().noneMatch(valueClass::isAssignableFrom)) {
            throw new ExtensionLoaderConfigurationException(what.get() + " has unsupported type " +
                    valueClass.getSimpleName());
        }
    }

    /**
     * Gives the raw class of a parameterized type; any other Type that is not a Class fails the
     * cast.
     */
    private static Class<?> toClass(Type type) {
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
    }

    @Nullable
    @Contract(value = "null -> null", pure = true)
    private static <T> T firstOrNull(List<T> list) {
        // Null and empty lists both give null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @NotNull
    private Class<?> findMappingClass(@NotNull DialectDomainElement element) {
        // The constructor has already checked that every listed class carries @AMFMapping, so
        // getAnnotation here never returns null. The first class in list order whose IRI is among
        // the element's types wins.
        Set<String> types = new HashSet<>(element.getTypeIris());
        for (Class<?> mappingClass : mappingClasses) {
            if (types.contains(mappingClass.getAnnotation(AMFMapping.class).value())) return mappingClass;
        }

        throw new ExtensionLoaderConfigurationException("Unknown mapping with types " + element.getTypeIris());
    }
}
