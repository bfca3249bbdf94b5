package com.garletia.connectivity.fixengine.types;

import com.garletia.connectivity.codegen.internal.Helpers;

import java.util.Map;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.StringType;

public class TypeNamingHelper {

    /** Map matching basic DW types to their "type alias", to be used as AST node name. */
    private static final Map<Class<? extends DWType>, String> BASIC_TYPE_NAMES = Map.of(
            StringType.class, "String",
            NumberType.class, "Number",
            BooleanType.class, "Boolean",
            NullType.class, "Null");

    private TypeNamingHelper() {
        // Utility Class, to avoid instantiation
    }

    /**
     * Returns an optional containing the alias for a Basic type to be used in the AST name node, with
     * the purpose of generating type references in AST constructions.
     *
     * @param dwTypeClass class of the basic type to be aliased.
     * @return Optional containing the alias in case the provided class is a basic one.
     */
    public static Optional<NameIdentifier> getBasicTypeName(final Class<? extends DWType> dwTypeClass) {
        // Empty for any class that is not one of the four basic types.
        return Optional.ofNullable(BASIC_TYPE_NAMES.get(dwTypeClass)).map(Helpers::nameNode);
    }

    /**
     * Generates a name node for a name, applying any necessary naming replacements to avoid errors in the resulting DW script.
     * @param name the intended name
     * @return the name node with a safe to use name
     */
    public static NameIdentifier safeNameNode(final String name) {
        // \W matches any character outside [a-zA-Z0-9_], so "my-type.v2" becomes "my_type_v2" and
        // non-ASCII letters are replaced as well. A leading digit is kept. Distinct names can
        // collide: "a-b" and "a.b" both give "a_b".
        return Helpers.nameNode(name
                .replaceAll("\\W", "_"));
    }
}
