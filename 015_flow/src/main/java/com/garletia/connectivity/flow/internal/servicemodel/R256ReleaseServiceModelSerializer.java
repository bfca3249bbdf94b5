/*
 * Registers the R256 release with a supplier that builds its service model loader, and with an
 * R256Serializer.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.api.servicemodel.SalesforceRelease;
import com.garletia.connectivity.flow.internal.servicemodel.loader.DefaultServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.ComponentRegistry;
import com.garletia.connectivity.flow.internal.servicemodel.loader.handler.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.ObjectOrNullReferenceServiceLoader;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.Patch;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;

public class R256ReleaseServiceModelSerializer extends ReleaseServiceModelSerializer {

  public R256ReleaseServiceModelSerializer() {
    super(SalesforceRelease.R256, () -> {
      // Each run of the supplier reads patch.json and gives that one Patch to both the type
      // factory and the loader, so both apply the same patch data.
      Patch patch = Patch.fromResource("patch.json");
      // The default loader, whose type factory holds a new ComponentRegistry, is wrapped in
      // ObjectOrNullReferenceServiceLoader.
      return new ObjectOrNullReferenceServiceLoader(new DefaultServiceModelLoader(new R256TypeFactory(new ComponentRegistry(),
                                                                                                      patch),
                                                                                  patch));
    }, new R256Serializer());
  }
}
