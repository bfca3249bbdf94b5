/*
 * Turns an optional override-resolver descriptor into settings on an OverrideResolverBuilder: the
 * HTTP request expression, loaded by DescriptorDataExpressionLoader, plus the descriptor's
 * transformation script.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata.OverrideResolverBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;

public class DescriptorOverrideResolverLoader {

  public static void loadHttpOverrideResolver(OverrideResolverDescriptor overrideResolverDescriptor,
                                              OverrideResolverBuilder overrideResolverBuilder) {
    // A missing descriptor leaves the builder unchanged, with no request or script set.
    if (overrideResolverDescriptor == null) {
      return;
    }

    HttpRequestDataExpression request =
            DescriptorDataExpressionLoader.loadRequestDataExpression(overrideResolverDescriptor.getRequest());
    overrideResolverBuilder.request(request)
            .transformationScript(overrideResolverDescriptor.getTransformationScript());
  }
}
