/* Stand-in for the extension host API type TypedValue: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.io.Serializable;
import java.util.OptionalLong;

/**
 * A value with its {@link DataType} and, when known, its length in bytes.
 */
public class TypedValue<T> implements Serializable {

  private final T value;
  private final DataType dataType;
  private final OptionalLong byteLength;

  public TypedValue(T value, DataType dataType) {
    this(value, dataType, OptionalLong.empty());
  }

  public TypedValue(T value, DataType dataType, OptionalLong byteLength) {
    this.value = value;
    this.dataType = dataType == null ? DataType.fromObject(value) : dataType;
    this.byteLength = byteLength;
  }

  public static <T> TypedValue<T> of(T value) {
    return value instanceof TypedValue ? (TypedValue<T>) value : new TypedValue<>(value, DataType.fromObject(value));
  }

  public T getValue() {
    return value;
  }

  public DataType getDataType() {
    return dataType;
  }

  public OptionalLong getByteLength() {
    return byteLength;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
