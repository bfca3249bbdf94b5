package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWBindingValue;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWValue;
import org.mule.weave.v2.runtime.api.SimpleDWValue;

/**
 * LinkWeave selection expression, implemented with minimal DataWeave support.
 * <p>
 * These are the only supported features from DataWeave:
 * <ul>
 * <li>dot notation (<code>object.field</code>)
 * <li>array indexing (<code>array[i]</code>)
 * <li><code>sizeOf</code> (<code>sizeOf(array)</code>)
 * </ul>
 * <p>
 * Additionally, all variables must be one of:
 * <ul>
 * <li>numbers (such as <code>i</code>)
 * <li>execute results (such as <code>execResult.field</code>)
 * </ul>
 * <p>
 * An example of a valid expression is the following (with an accommodating
 * environment):
 * <pre>sizeOf(execResult.items)</pre>
 */
public abstract class Expression {

    /**
     * The bindings function maps a variable name to its value and may return null.
     */
    abstract @Nullable DWValue evaluate(Function<String, @Nullable DWValue> bindings);

    /**
     * Evaluates the expression and returns a Java value accordingly.
     * <p>
     * This is just a convenience to consume expressions from Java, which avoids
     * making all implementations public.
     *
     * @param bindings the variable bindings
     * @param boundExecuteResults the execute results bound by name
     * @return the Java value
     */
    public @Nullable Object toJava(DWScriptingBindings bindings, Map<String, DWExecuteResult> boundExecuteResults) {
        // A name bound to an execute result shadows a scripting binding with the same name.
        return toJava(name -> resolve(name, bindings, boundExecuteResults));
    }

    @Nullable Object toJava(Function<String, @Nullable DWValue> bindings) {
        return Converters.toJava(evaluate(bindings));
    }

    /**
     * Among scripting bindings only numbers are accepted. A non-numeric binding and an unbound
     * name both throw, with distinct messages.
     */
    private static DWValue resolve(String name, DWScriptingBindings bindings, Map<String, DWExecuteResult> boundExecuteResults) {
        var executeResult = boundExecuteResults.get(name);
        if (executeResult != null) {
            return executeResult.toDWValue();
        }
        Optional<Object> bv = bindings.getBinding(name).map(DWBindingValue::getValue);
        Object v = bv.orElse(null);
        if (v instanceof Number num) {
            return Converters.toDataWeaveValue(num);
        } else if (v != null) {
            throw new IllegalArgumentException("Unknown variable type " + v);
        }
        throw new IllegalArgumentException("Unknown variable: " + name);
    }

    /**
     * Accepts dot-separated identifiers, each starting with a letter, each optionally followed by
     * the literal index "[i]" and an optional "?". For example "r.items[i]?.name" matches but
     * "items[0]" does not. Possessive quantifiers prevent backtracking.
     */
    private static final Pattern REGEX = Pattern
            .compile("^[a-zA-Z]\\w*+(?:\\[i]\\??+)?(?:\\.[a-zA-Z]\\w*+(?:\\[i]\\??+)?)*+$");
    /**
     * The greedy group captures everything between "sizeOf(" and the last ")".
     */
    private static final Pattern SIZEOF_REGEX = Pattern.compile("^sizeOf\\((.*)\\)$");

    /**
     * Checks if the given script is supported as a LinkWeave selection expression.
     * <p>
     * See the main docs of this class for more information on what is supported.
     *
     * @param script The script to check
     * @return true if the script is supported, false otherwise
     */
    public static boolean supported(String script) {
        // The sizeOf wrapper is removed first, so "sizeOf(a.b)" is validated as "a.b".
        script = SIZEOF_REGEX.matcher(script).replaceAll("$1");
        return REGEX.matcher(script).matches();
    }

    /**
     * Compiles the given script as a LinkWeave selection expression.
     * <p>
     * See the main docs of this class for more information on supported
     * expressions.
     *
     * @param script The script to compile
     * @return The compiled expression
     */
    public static Expression compile(String script) {
        var stripped = SIZEOF_REGEX.matcher(script).replaceAll("$1");
        // A sizeOf call is detected only by stripping having changed the script.
        boolean sizeOf = !stripped.equals(script);
        script = stripped;
        Expression exp = null;
        // The first segment becomes a variable, and each later one selects a field of the previous
        // expression. For example "r.items[i]" gives an item lookup on field items of r, indexed
        // by variable i.
        for (String part : script.split("\\.")) {
            exp = addSelectionPartToExpression(part, exp);
        }
        // Splitting yields no segments only for scripts made of dots, such as ".".
        Objects.requireNonNull(exp, "empty expression");
        return sizeOf ? new SizeOfArrayExpression(exp) : exp;
    }

    private static Expression addSelectionPartToExpression(String part, @Nullable Expression exp) {
        int p = part.indexOf('[');
        if (p != -1) {
            int q = part.indexOf(']', p);
            // The text between the brackets is treated as a variable name resolved at evaluation
            // time.
            String variable = part.substring(p + 1, q); // i or other variable
            var left = part.substring(0, p);
            var leftExpression = exp == null ? new VariableExpression(left) : new FieldSelectionExpression(exp, left);
            var subindexExpression = new VariableExpression(variable);
            // A trailing "?" turns the lookup into an existence check.
            if (q + 1 < part.length() && part.charAt(q + 1) == '?') {
                return new ItemExistsInArrayExpression(leftExpression, subindexExpression);
            }
            return new ArrayGetItemExpression(leftExpression, subindexExpression);
        }
        return exp == null ? new VariableExpression(part) : new FieldSelectionExpression(exp, part);
    }

    /**
     * Renders a value for messages, with null shown as "<null>".
     */
    static String describe(@Nullable DWValue dataWeaveValue) {
        if (dataWeaveValue == null) {
            return "<null>";
        } else if (dataWeaveValue instanceof SimpleDWValue simpleDataWeaveValue) {
            return String.valueOf(simpleDataWeaveValue.getValue());
        } else {
            return dataWeaveValue.toString();
        }
    }

}
