package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkContent.SdkContentKind;

import org.apache.commons.lang3.StringUtils;

/**
 * Names the Java parameter that carries a body or a part.
 */
public class ContentNameGenerator {

  private ContentNameGenerator() {}

  /**
   * A part is named by its identifier; a body by the body identifier of the operation, or else by
   * the operation, e.g. operation "create-pet" gives "createPetBody".
   */
  public static String getContentName(ConnectorOperation operation, SdkMetadataResolver inputMetadataResolver,
                                      SdkContentKind contentKind, String partIdentifier) {
    String identifier;
    if (SdkContentKind.PART.equals(contentKind)) {
      identifier = partIdentifier;
    } else if (operation.getBody() != null && StringUtils.isNotBlank(operation.getBody().getBodyIdentifier())) {
      identifier = operation.getBody().getBodyIdentifier();
    } else {
      identifier = operation.getInternalName() + "-body";
    }
    return JavaUtils.getParameterJavaName(XmlUtils.getXmlName(identifier), false);
  }
}
