package com.garletia.connectivity.linkweave.internal.dataweave;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.values.BooleanValue;
import org.mule.weave.v2.model.values.NumberValue;
import org.mule.weave.v2.model.values.math.BigDecimalNumber;
import org.mule.weave.v2.model.values.math.BigIntNumber;
import org.mule.weave.v2.model.values.math.BigIntNumber$;
import org.mule.weave.v2.model.values.math.LongNumber;
import org.mule.weave.v2.runtime.SimpleDataWeaveValue;
import org.mule.weave.v2.runtime.api.ArrayDWValue;
import org.mule.weave.v2.runtime.api.DWNameValue;
import org.mule.weave.v2.runtime.api.DWValue;
import org.mule.weave.v2.runtime.api.ObjectDWValue;
import org.mule.weave.v2.runtime.api.SimpleDWValue;

import scala.Option;
import scala.math.BigDecimal$;
import scala.math.BigInt;

/**
 * Converters between runtime values and DataWeave model.
 */
class Converters {
    
    private Converters() {
        // utility
    }

    /**
     * Converts the given DataWeave value to an equivalent Java value.
     * <p>
     * Every time it tries to yield the most Java-like equivalent value,
     * including java numbers and strings (instead of DW numbers and CharSequence,
     * respectively).
     * <p>
     * Besides, arrays and objects are recursively converted to lists and maps.
     *
     * @param dataWeaveValue the DataWeave value
     * @return the equivalent Java value
     */
    static @Nullable Object toJava(@Nullable DWValue dataWeaveValue) {
        if (dataWeaveValue == null) {
            return null;
        }
        // Text comes back as a String, whatever CharSequence the runtime holds.
        if (dataWeaveValue instanceof SimpleDWValue simple) {
            Object value = simple.getValue();
            if (value instanceof org.mule.weave.v2.model.values.math.Number dwNumber) {
                return toJava(dwNumber);
            } else if (value instanceof CharSequence charSequence) {
                return charSequence.toString();
            }
            return value;
        } else if(dataWeaveValue instanceof ObjectDWValue object) {
            return toJava(object.getEntries());
        } else if(dataWeaveValue instanceof ArrayDWValue array) {
            return Arrays.stream(array.getElements())
                .map(Converters::toJava)
                .toList();
        }
        // Any other DWValue kind is rejected rather than passed through.
        throw new IllegalArgumentException("Unsupported dataweave value: " + dataWeaveValue);
    }

    /**
     * Keys follow source order, and only the first occurrence of a repeated name counts. Its name
     * is recorded even when its value converts to null and is dropped, so later duplicates of that
     * name are skipped too.
     */
    private static Map<Object, Object> toJava(DWNameValue[] properties) {
        var keys = new HashSet<String>();
        var entries = new ArrayList<Map.Entry<String, Object>>(properties.length);
        for (var nv : properties) {
            String name = nv.getName().getName();
            if (keys.add(name)) {
                Object value = toJava(nv.getValue());
                if (value != null) { // Java Maps don't allow null values (nor Map.ofEntries)
                    entries.add(Map.entry(name, value));
                }
            }
        }
        // Map.ofEntries yields an unmodifiable map whose iteration order is unspecified. An object
        // with no entries gives an empty map.
        return Map.ofEntries(entries.toArray(Map.Entry[]::new));
    }

    /**
     * Picks the narrowest Java type that holds the value. Integers go int, then long, then
     * BigInteger. Decimals go int, then long, then double, then BigDecimal.
     */
    private static Object toJava(org.mule.weave.v2.model.values.math.Number dwNumber) {
        switch (dwNumber) {
            case BigIntNumber biin -> {
                if (biin.withinLong()) {
                    return biin.withinInt() ? biin.n().intValue() : biin.n().longValue();
                }
                return biin.n().bigInteger();
            }
            case BigDecimalNumber bdn -> {
                if (bdn.canBeInt()) {
                    return bdn.toInt();   
                } else if (bdn.canBeLong()) {
                    return bdn.toLong();
                }
                // BigDecimal.equals compares scale as well as value. So 1.5 round-trips as "1.5"
                // and becomes a double, while 1.50 differs in scale and stays a BigDecimal.
                var bd = bdn.n().bigDecimal();
                // a double is returned only when it represents the decimal exactly
                if (Double.isFinite(bd.doubleValue())
                        && new BigDecimal(Double.toString(bd.doubleValue())).equals(bd)) {
                    return bdn.toDouble();
                }
                return bdn.n().bigDecimal();
            }
            case LongNumber ln -> {
                // The cast to Object is required. Without it the conditional would unbox both
                // operands and promote the int to long, so every result would be a Long.
                return ln.withinInt() ? (Object) Integer.valueOf((int) ln.n()) : Long.valueOf(ln.n());
            }
            default -> {
                throw new IllegalArgumentException("Unsupported dataweave number: " + dwNumber);
            }
        }
    }

    /**
     * Converts the given Java value to an equivalent DataWeave value.
     * 
     * @param num the Java number
     * @return the equivalent DataWeave value
     */
    static SimpleDataWeaveValue toDataWeaveValue(Number num) {
        // Integer and Long share LongNumber, and Double and Float share BigDecimalNumber. Only
        // these six Number types are accepted.
        org.mule.weave.v2.model.values.math.Number number;
        switch (num) {
            case Integer i -> number = new LongNumber(i.longValue());
            case Long l -> number = new LongNumber(l);
            case Double d -> number = new BigDecimalNumber(scala.math.BigDecimal.valueOf(d.doubleValue()));
            case Float f -> number = new BigDecimalNumber(scala.math.BigDecimal.valueOf(f.floatValue()));
            case java.math.BigDecimal bd -> number = new BigDecimalNumber(BigDecimal$.MODULE$.apply(bd));
            case BigInteger bi -> number = BigIntNumber$.MODULE$.apply_2(BigInt.apply(bi));
            default -> throw new IllegalArgumentException("Unsupported number type: " + num);
        }
        var value = new NumberValue.DefaultNumberValue(number, null, Option.empty());
        return new SimpleDataWeaveValue(value, null, null);
    }

    /**
     * Converts the given Java value to an equivalent DataWeave value.
     *
     * @param b the Java boolean
     * @return the equivalent DataWeave value
     */
    public static SimpleDataWeaveValue toDataWeaveValue(boolean b) {
        var value = new BooleanValue.DefaultBooleanValue(b, null, Option.empty());
        return new SimpleDataWeaveValue(value, null, null);
    }
}
