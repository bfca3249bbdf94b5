/*
 * Walks a DataWeave type tree and collects, for each field path, the value and metadata providers
 * declared in the type's metadata, with their arguments rewritten into concrete selectors. The
 * public entry points build a single-use visitor, enter the type and return the map it filled. The
 * visitor keeps a stack of keys for the current path, a stack of binding scopes for context
 * variables, and a set of reference names being expanded. Problems go to a reporter, which by
 * default throws InvalidConnectorException, so the first problem aborts the walk. On input the
 * type is its own context; on output a separate input type is the context and value providers are
 * skipped.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ContextReferenceVariable;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.TypeSelectorType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class ContextVariablesResolver {

    private ContextVariablesResolver() {
        // Prevents instantiation
    }

    /**
     * The type is its own context and isInput is true, so value providers are collected and
     * binding selectors are checked against the type itself.
     */
    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnInput(DWType weaveType,
                                                                                                                BiConsumer<String, Location> reporter)  {
        return resolveContextVariables(weaveType, weaveType, true, reporter);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnInput(DWType weaveType) {
        return resolveContextVariablesOnInput(weaveType, ContextVariablesResolver::throwInvalidConnector);
    }

    /**
     * Field paths come from weaveType, but selectors are resolved and checked against context.
     * Because isInput is false, value providers are ignored and binding selectors are not
     * validated, while provider argument selectors still are.
     */
    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnOutput(DWType weaveType,
                                                                                                                DWType context,
                                                                                                                BiConsumer<String, Location> reporter)  {
        return resolveContextVariables(weaveType, context, false, reporter);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnOutput(DWType weaveType,
                                                                                                                DWType context) {

        // Identity comparison only: an equal but distinct instance passes this check.
        if (weaveType == context) {
            throw new IllegalArgumentException("Resolution of an output type uses needs also access to the input type, but the same type was passed twice.");
        }

        return resolveContextVariablesOnOutput(weaveType, context, ContextVariablesResolver::throwInvalidConnector);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariables(DWType weaveType,
                                                                                                         DWType context,
                                                                                                         BiConsumer<String, Location> reporter) {

        // Input mode is inferred from reference identity: value providers are collected and
        // binding selectors validated only when the very same instance is passed as both type and
        // context.
        return resolveContextVariables(weaveType, context, weaveType == context, reporter);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariables(DWType weaveType,
                                                                                                         DWType context,
                                                                                                         boolean isInput,
                                                                                                         BiConsumer<String, Location> reporter) {
        // The visitor is used once, and its references map is returned as is rather than copied.
        WeaveTypeContextVariablesResolverVisitor visitor = new WeaveTypeContextVariablesResolverVisitor(context, reporter, isInput);
        visitor.enter(weaveType);
        return visitor.references;
    }

    private static void throwInvalidConnector(String msg, Location location) {
        throw new InvalidConnectorException(msg, location);
    }

    private static class WeaveTypeContextVariablesResolverVisitor implements DWTypeVisitor {

        /**
         * Fully qualified names of references being expanded on the current branch, which stops
         * endless descent into recursive types.
         */
        private final Set<String> currentlyVisiting = new HashSet<>();
        private final Deque<String> path = new ArrayDeque<>();
        /**
         * The innermost scope is the last element, and lookup walks from last to first, so inner
         * bindings shadow outer ones with the same name; the constructor's empty bottom scope
         * keeps the deque non-empty.
         */
        private final Deque<Map<String, TypeReferenceExpression>> scopes = new ArrayDeque<>();
        /**
         * Keyed by field path, so a later put at the same path, for example from the type a
         * reference resolves to, replaces an earlier entry.
         */
        private final Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> references = new HashMap<>();

        /**
         * Type that every selector is evaluated against during validation.
         */
        private final DWType root;
        private final BiConsumer<String, Location> reporter;
        private final boolean isInput;

        WeaveTypeContextVariablesResolverVisitor(DWType root, BiConsumer<String, Location> reporter, boolean isInput) {
            this.root = root;
            this.reporter = reporter;
            this.isInput = isInput;
            scopes.push(Map.of());
        }

        private void enter(DWType weaveType) {
            weaveType.accept(this);
        }

        @Override
        public void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType) {
            visitReferenceType(simpleReferenceType);
        }

        @Override
        public void visitTypeSelectorType(TypeSelectorType typeSelectorType) {
            visitReferenceType(typeSelectorType);
        }

        private void visitReferenceType(ReferenceType referenceType) {
            // A name already on the current branch is skipped, so a recursive type such as Node =
            // {next: Node} is expanded once per branch; the name is removed in finally so sibling
            // branches can expand it again.
            if (currentlyVisiting.add(referenceType.getReferenceFQName())) {
                try {
                    visitTypeWithMetadata(referenceType, () -> enter(referenceType.resolveType()));
                } finally {
                    currentlyVisiting.remove(referenceType.getReferenceFQName());
                }
            }
        }

        @Override
        public void visitIntersectionType(IntersectionType interSectionType) {
            // Members are entered directly: the intersection's own bindings and providers are not
            // read and no scope is opened.
            for (DWType type : interSectionType.intersectionOf()) {
                enter(type);
            }
        }

        @Override
        public void visitUnionType(UnionType unionType) {
            visitTypeWithMetadata(unionType, () -> {
                for (DWType field : unionType.unionOf()) {
                    enter(field);
                }
            });
        }

        @Override
        public void visit(DWType aType) {
            // Leaf types can only yield a value provider, which getValueProvider returns only on
            // input; the stored entry has no metadata provider.
            getValueProvider(aType)
                    .ifPresent(providerReference -> references.put(pathAsSelector(), new ExecutableComponentModel.ProviderReferences(providerReference, null)));
        }

        @Override
        public void visitObjectType(ObjectType objectType) {
            visitTypeWithMetadata(objectType, () -> {
                for (DWType field : objectType.getProperties()) {
                    enter(field);
                }
            });
        }

        public void visitTypeWithMetadata(DWType type, Runnable runnable) {

            // Bindings are evaluated at the current path before the scope is pushed. A leading '#'
            // is dropped, so '#account' and 'account' both become 'account', and if both appear,
            // toUnmodifiableMap throws IllegalStateException on the duplicate key. A binding that
            // refers to another context variable is rejected, and selector bindings are resolved
            // against this type's own path and validated only on input.
            Map<String, TypeReferenceExpression> b = getBindings(type)
                    .map(bindings -> bindings.entrySet().stream()
                            .map(e -> {
                                    TypeReferenceExpression v = e.getValue();
                                    if (v instanceof ContextReferenceVariable) {
                                        throw new UnsupportedOperationException("!");
                                    }
                                    String k = e.getKey();
                                    String key = k.startsWith("#") ? k.substring("#".length()) : k;
                                    TypeReferenceExpression ref = v instanceof ObjectFieldSelector ? resolve(pathAsSelector(), (ObjectFieldSelector) v, isInput, () -> "Context variable '" + key + "'", type.getLocation()) : v;
                                return Map.entry(key, ref);
                                })
                            .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue)))
                    .orElse(Map.of());


            // Pushed before the providers are read so this type's own provider arguments can use
            // the variables it binds, and removed after the children so siblings do not see them.
            scopes.addLast(b);
            Optional<ProviderReference> metadataProvider = getMetadataProvider(type);
            // Uses the same key as the metadata provider, so on input a value provider and a
            // metadata provider declared on the same type share one entry.
            Optional<ProviderReference> valueProvider = getValueProvider(type);
            if (metadataProvider.isPresent() || valueProvider.isPresent()) {
                references.put(pathAsSelector(), new ExecutableComponentModel.ProviderReferences(valueProvider.orElse(null), metadataProvider.orElse(null)));
            }
            runnable.run();
            scopes.removeLast();
        }

        @Override
        public void visitKeyValuePairType(KeyValuePairType keyValuePairType) {
            // The key is appended for the value's visit and removed afterwards, so path always
            // holds the keys from the root down to the field being visited.
            path.addLast(DWTypeUtils.getKey(keyValuePairType));
            enter(keyValuePairType.getValue());
            path.removeLast();
        }

        private static Optional<Map<String, TypeReferenceExpression>> getBindings(DWType weaveType) {
            return MetadataUtils.getBindings(weaveType);
        }

        private Optional<ProviderReference> getValueProvider(DWType weaveType) {
            return isInput ? MetadataUtils.getValueProvider(weaveType)
                            .map(ref -> getProviderReferenceWithContextVariablesResolved(ref, weaveType.getLocation()))
                    : Optional.empty();
        }

        private Optional<ProviderReference> getMetadataProvider(DWType weaveType) {
            return MetadataUtils.getMetadataProvider(weaveType)
                    .map(ref -> getProviderReferenceWithContextVariablesResolved(ref, weaveType.getLocation()));
        }

        /**
         * Builds a new reference with the same name and rewritten arguments instead of modifying
         * ref.
         */
        private ProviderReference getProviderReferenceWithContextVariablesResolved(ProviderReference ref, Location location) {
            return new ProviderReference(ref.getName(), getProviderArguments(ref, location));
        }

        private List<ProviderArgument> getProviderArguments(ProviderReference ref, Location location) {
            return ref.getArguments().stream().map(a -> {
                TypeReferenceExpression inputSelector = a.getInputSelector();
                ObjectFieldSelector parameterSelector = a.getParameterSelector();
                // A context variable argument is replaced by whatever the innermost scope binds to
                // that name.
                if (inputSelector instanceof ContextReferenceVariable) {
                    ContextReferenceVariable v = (ContextReferenceVariable) inputSelector;
                    return new ProviderArgument(parameterSelector, resolveContextVariable(v.getName(), location));
                }
                // Selector arguments are resolved relative to the parent path and always
                // validated, on input and on output alike.
                if (inputSelector instanceof ObjectFieldSelector) {
                    ObjectFieldSelector sel = (ObjectFieldSelector) inputSelector;
                    ObjectFieldSelector context = parentPathAsSelector();
                    return new ProviderArgument(parameterSelector, // Values passed into one provider are in the context of the parent selector
                            resolve(context, sel, true, () -> "Value passed into parameter selector '" + parameterSelector + "'", location));
                }
                // Any other expression kind is rejected.
                throw new IllegalStateException("Unknown selector type: " + inputSelector.getClass());
            }).toList();
        }

        private ObjectFieldSelector resolve(ObjectFieldSelector context, ObjectFieldSelector selector, boolean validate, Supplier<String> what, Location location) {
            ObjectFieldSelector resolved = context.resolve(selector);
            // Validation reports through the reporter but still returns the resolved selector, so
            // with a non-throwing reporter the walk continues. When the selector was relative, the
            // message quotes it alongside the resolved form, because the resolved form alone would
            // not show what was written.
            if (validate && resolved.evaluateOn(root).isEmpty()) {
                String m = selector.isRelative()
                        ? "Selector '" + selector + "' resolves to '" + resolved + "', which doesn't exist in the type: " + root
                        : "Selector '" + resolved + "' doesn't exist in the type: " + root;
                reporter.accept(what.get() + ": " + m, location);
            }
            return resolved;
        }

        private ObjectFieldSelector pathAsSelector() {
            // Built from the current keys on each call into a new array, so later pushes and pops
            // on path do not affect it.
            return new ObjectFieldSelector(false, path.toArray(String[]::new));
        }

        private ObjectFieldSelector parentPathAsSelector() {
            // Drops the last key: with path [customer, address, city] this gives [customer,
            // address], the object that holds the field declaring the provider. At the root the
            // empty path is returned unchanged.
            return path.isEmpty() ? pathAsSelector()
                    : new ObjectFieldSelector(false, path.stream().limit(path.size() - 1).toArray(String[]::new));
        }

        private TypeReferenceExpression resolveContextVariable(String name, Location location) {
            // Searches from the innermost scope outward and returns the first binding found.
            Iterator<Map<String, TypeReferenceExpression>> it = scopes.descendingIterator();
            while (it.hasNext()) {
                Map<String, TypeReferenceExpression> i = it.next();
                if (i.containsKey(name)) return i.get(name);

            }
            // On a miss, each visible variable name is listed once, and the selector created from
            // '/' is returned so the argument still has a value if the reporter does not throw.
            reporter.accept("There's no context variable '" + name + "' defined at this point: " + pathAsSelector() + ". Available variables: " + scopes.stream().<String>flatMap(s -> s.keySet().stream()).distinct().toList(),
                    location);
            return ObjectFieldSelector.create("/");
        }

        @Override
        public void visitBooleanType(BooleanType booleanType) {
            // Booleans, strings and numbers are leaves handled by visit.
            visit(booleanType);
        }

        @Override
        public void visitStringType(StringType stringType) {
            visit(stringType);
        }

        @Override
        public void visitNumberType(NumberType numberType) {
            visit(numberType);
        }

        @Override
        public void visitArrayType(ArrayType arrayType) {
            // Arrays add no key to the path, so providers on the element type are recorded at the
            // array's own path.
            visitTypeWithMetadata(arrayType, () -> enter(arrayType.arrayOf()));
        }


    }

}
