/*
 * Stand-in for the extension host's metadata type model: builder of an object field.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

public class ObjectFieldTypeBuilder extends AbstractBuilder<ObjectFieldType, ObjectFieldTypeBuilder> {

  private final List<TypeAnnotation> keyAnnotations = new ArrayList<>();
  private QName key;
  private TypeBuilder<?> value;
  private boolean required;
  private boolean repeated;

  public ObjectFieldTypeBuilder(MetadataFormat format) {
    super(format);
  }

  public ObjectFieldTypeBuilder key(QName key) {
    this.key = key;
    return this;
  }

  public ObjectFieldTypeBuilder key(String key) {
    return key(new QName(key));
  }

  public ObjectFieldTypeBuilder withKeyAnnotation(TypeAnnotation annotation) {
    keyAnnotations.add(annotation);
    return this;
  }

  public ObjectFieldTypeBuilder value(TypeBuilder<?> value) {
    this.value = value;
    return this;
  }

  public ObjectFieldTypeBuilder value(MetadataType value) {
    return value(() -> value);
  }

  public ObjectFieldTypeBuilder required() {
    return required(true);
  }

  /**
   * A key matching the pattern: the field stands for every key that matches it.
   */
  public ObjectFieldTypeBuilder key(Pattern pattern) {
    // In this stub the regex text becomes a plain QName, so the field gets an ordinary name key
    // whose name is that text; the library's builder keeps the Pattern itself and gives a key that
    // reports itself as a pattern key.
    return key(pattern.pattern());
  }

  public ObjectFieldTypeBuilder label(String label) {
    return with(new LabelAnnotation(label));
  }

  public ObjectFieldTypeBuilder description(String description) {
    return with(new DescriptionAnnotation(description));
  }

  public ObjectFieldTypeBuilder required(boolean required) {
    this.required = required;
    return this;
  }

  public ObjectFieldTypeBuilder repeated(boolean repeated) {
    this.repeated = repeated;
    return this;
  }

  @Override
  public ObjectFieldType build() {
    return new DefaultObjectFieldType(new DefaultObjectKeyType(key, format, keyAnnotations), value.build(), required,
                                      repeated, format, annotations);
  }
}
