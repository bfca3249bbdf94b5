/*
 * Stand-in for the extension host's metadata type model: builder of an object type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.impl.DefaultObjectType;

import java.util.ArrayList;
import java.util.List;

public class ObjectTypeBuilder extends AbstractBuilder<ObjectType, ObjectTypeBuilder> {

  private final List<ObjectFieldTypeBuilder> fields = new ArrayList<>();
  private boolean open;
  private TypeBuilder<?> openRestriction;

  public ObjectTypeBuilder(MetadataFormat format) {
    super(format);
  }

  /**
   * Adds a field, in order, and returns its builder; the field is built with the object.
   */
  public ObjectFieldTypeBuilder addField() {
    ObjectFieldTypeBuilder field = new ObjectFieldTypeBuilder(format);
    fields.add(field);
    return field;
  }

  /**
   * Fields keep the order they were added in, ordered or not.
   */
  public ObjectTypeBuilder ordered(boolean ordered) {
    return this;
  }

  public ObjectTypeBuilder label(String label) {
    return with(new LabelAnnotation(label));
  }

  /**
   * Opens the object to further values of the type built next from the returned builder.
   */
  public BaseTypeBuilder openWith() {
    BaseTypeBuilder restriction = BaseTypeBuilder.create(format);
    openWith(() -> restriction.lastBuilder().build());
    return restriction;
  }

  public ObjectTypeBuilder open() {
    this.open = true;
    return this;
  }

  /**
   * Opens the object to further values of the given type.
   */
  public ObjectTypeBuilder openWith(TypeBuilder<?> restriction) {
    this.openRestriction = restriction;
    return open();
  }

  public ObjectTypeBuilder openWith(MetadataType restriction) {
    return openWith(() -> restriction);
  }

  @Override
  public ObjectType build() {
    return new DefaultObjectType(fields.stream().map(ObjectFieldTypeBuilder::build).toList(), open,
                                 openRestriction == null ? null : openRestriction.build(), format, annotations);
  }
}
