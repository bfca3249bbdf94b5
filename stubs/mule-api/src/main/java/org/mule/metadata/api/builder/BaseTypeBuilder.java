/*
 * Stand-in for the extension host's metadata type model: the entry point that hands out a builder per kind of
 * type, all in one format.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.LocalTimeType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.PeriodType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TimeZoneType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultPeriodType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;
import org.mule.metadata.api.model.impl.DefaultTypeParameterType;

public class BaseTypeBuilder {

  private final MetadataFormat format;
  private TypeBuilder<?> last;

  private BaseTypeBuilder(MetadataFormat format) {
    this.format = format;
  }

  /**
   * Remembers the builder handed out last, e.g. the type an object is opened with.
   */
  private <B extends TypeBuilder<?>> B remember(B builder) {
    last = builder;
    return builder;
  }

  TypeBuilder<?> lastBuilder() {
    return last;
  }

  public static BaseTypeBuilder create(MetadataFormat format) {
    return new BaseTypeBuilder(format);
  }

  public ObjectTypeBuilder objectType() {
    return remember(new ObjectTypeBuilder(format));
  }

  public ArrayTypeBuilder arrayType() {
    return remember(new ArrayTypeBuilder(format));
  }

  public UnionTypeBuilder unionType() {
    return remember(new UnionTypeBuilder(format));
  }

  public IntersectionTypeBuilder intersectionType() {
    return remember(new IntersectionTypeBuilder(format));
  }

  public FunctionTypeBuilder functionType() {
    return new FunctionTypeBuilder(format);
  }

  public TypeParameterTypeBuilder typeParameter(String name) {
    return remember(new TypeParameterTypeBuilder(name, format));
  }

  public StringTypeBuilder stringType() {
    return remember(new StringTypeBuilder(format));
  }

  public NumberTypeBuilder numberType() {
    return remember(new NumberTypeBuilder(format));
  }

  public BooleanTypeBuilder booleanType() {
    return remember(new BooleanTypeBuilder(format));
  }

  public AnyTypeBuilder anyType() {
    return remember(new AnyTypeBuilder(format));
  }

  /**
   * Here the null, nothing, binary, date and time kinds all come from one generic
   * SimpleTypeBuilder, while the public library gives each kind its own builder class, such as
   * NullTypeBuilder.
   */
  public SimpleTypeBuilder<NullType> nullType() {
    return new SimpleTypeBuilder<>(format, DefaultNullType::new);
  }

  public SimpleTypeBuilder<NothingType> nothingType() {
    return new SimpleTypeBuilder<>(format, DefaultNothingType::new);
  }

  public SimpleTypeBuilder<BinaryType> binaryType() {
    return new SimpleTypeBuilder<>(format, DefaultBinaryType::new);
  }

  public SimpleTypeBuilder<DateType> dateType() {
    return new SimpleTypeBuilder<>(format, DefaultDateType::new);
  }

  public SimpleTypeBuilder<DateTimeType> dateTimeType() {
    return new SimpleTypeBuilder<>(format, DefaultDateTimeType::new);
  }

  public SimpleTypeBuilder<LocalDateTimeType> localDateTimeType() {
    return new SimpleTypeBuilder<>(format, DefaultLocalDateTimeType::new);
  }

  public SimpleTypeBuilder<LocalTimeType> localTimeType() {
    return new SimpleTypeBuilder<>(format, DefaultLocalTimeType::new);
  }

  public SimpleTypeBuilder<TimeType> timeType() {
    return new SimpleTypeBuilder<>(format, DefaultTimeType::new);
  }

  public SimpleTypeBuilder<TimeZoneType> timeZoneType() {
    return new SimpleTypeBuilder<>(format, DefaultTimeZoneType::new);
  }

  public SimpleTypeBuilder<PeriodType> periodType() {
    return new SimpleTypeBuilder<>(format, DefaultPeriodType::new);
  }
}
