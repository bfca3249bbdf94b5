/*
 * Converts a DataCloudObjectModel into a SourceObject, copying its name and type and flagging
 * content metadata whenever the model has a non-null content provider.
 */
package com.garletia.connectivity.datacloud.internal.types;

import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.salesforce.dataconnectors.api.model.metadata.SourceObject;

public class ObjectTypeTransformer {

  private ObjectTypeTransformer() {}

  public static SourceObject transform(DataCloudObjectModel object) {
    return SourceObject.builder()
        .name(object.getName())
        .containsContentMetadata(object.getContentProvider() != null)
        .objectType(object.getType())
        .build();
  }
}
