/*
 * Checks that MuleTypeTransformer.toMuleTypeWithAnnotations turns a DataWeave object type into a
 * Mule metadata ObjectType that keeps the field's key and flags and carries label and description
 * annotations. The test builds the DataWeave type from a map description through
 * TypeUtils.resolveWeaveType, attaches label and description metadata, wraps it in a TypeModel,
 * and then converts the data type read back from that model.
 */
package com.garletia.connectivity.mule.internal.utils;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.List;
import java.util.Map;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class MuleTypeTransformerTest {

  private static final String OBJECT = "Object";
  private static final String NUMBER = "Number";
  /**
   * Shared mock handed back by the resolver lambda below for whatever definition it is asked for;
   * no behaviour is stubbed on it.
   */
  private static final WeaveType wt = mock(WeaveType.class);

  @Test
  public void testMuleTypeTransformerWithAnnotation(){
    // Field description: key local name orderId, required and not repeated, a Number value with
    // its own label, plus the label and description that the test moves onto the object type as
    // metadata.
    Map<String, Object> field = Map.of("name", Map.of("localName", "orderId"),
                          "required", true,
                          "repeated", false,
                          "value", Map.of("type", NUMBER, "label", "valueLabel"),
                          "label", "keyLabel",
                          "description", "Description");
    // The Object type in the description is expected to resolve to a DataWeave ObjectType, which
    // the assertion after the metadata steps confirms.
    DWType objectDefinitionType = TypeUtils.resolveWeaveType(definition -> wt, Map.of("type", OBJECT, "name", "Order", "fields", List.of(field)));
    if (field.get("label") != null) {
      // The label and description go on the object type itself as metadata keyed by
      // MetadataKey.LABEL and MetadataKey.DESCRIPTION, which the transformer is expected to turn
      // into type-level annotations.
      Metadata metadata = new Metadata(MetadataKey.LABEL.getKey(),
                                       new LiteralMetadataValue((String) field.get("label"), new StringType(Option.empty()), null),
                                       null);
      ((WeaveType) objectDefinitionType).withMetadata(metadata);
    }
    if (field.get("description") != null) {
      Metadata metadata = new Metadata(MetadataKey.DESCRIPTION.getKey(),
                                       new LiteralMetadataValue((String) field.get("description"), new StringType(Option.empty()), null),
                                       null);
      ((WeaveType) objectDefinitionType).withMetadata(metadata);
    }
    assertThat(objectDefinitionType, instanceOf(ObjectType.class));

    TypeModel inputType =
            new TypeModel.Builder()
                         .withDataType(objectDefinitionType)
                         .build();

    MetadataType muleTypeWithAnnotations = new MuleTypeTransformer().toMuleTypeWithAnnotations((WeaveType)inputType.getDataType());
    assertThat(muleTypeWithAnnotations, instanceOf(org.mule.metadata.api.model.ObjectType.class));
    // The object has one field, so the first field returned is the orderId field.
    ObjectFieldType objectFieldType = ((org.mule.metadata.api.model.ObjectType) muleTypeWithAnnotations).getFields().stream().findFirst().get();
    assertThat(objectFieldType.getKey().getName().getLocalPart(), is("orderId"));
    assertTrue(objectFieldType.isRequired());
    assertFalse(objectFieldType.isRepeated());
    // Exactly two type-level annotations are expected, one label and one description.
    assertThat(muleTypeWithAnnotations.getAnnotations().size(), is(2));
    // Each annotation is found by its class, so the check does not rely on the order in which
    // getAnnotations returns them.
    TypeAnnotation labelAnnotation = muleTypeWithAnnotations.getAnnotations().stream().filter(value -> value instanceof LabelAnnotation).findFirst().get();
    assertThat(((LabelAnnotation)labelAnnotation).getValue(), is("keyLabel"));
    TypeAnnotation descriptionAnnotation = muleTypeWithAnnotations.getAnnotations().stream().filter(value -> value instanceof DescriptionAnnotation).findFirst().get();
    assertThat(((DescriptionAnnotation)descriptionAnnotation).getValue(), is("Description"));
  }
}
