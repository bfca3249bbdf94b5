/*
 * Registers the serializer for the R256 release. The superclass receives the release, a supplier
 * that builds the service model loader, and the R256Serializer. Each time the supplier runs, it
 * reads patch.json and hands the same patch to both the type factory and the loader. The loader is
 * then wrapped in an ObjectOrNullReferenceServiceLoader.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.loader.DefaultServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.loader.r256.ObjectOrNullReferenceServiceLoader;
import com.garletia.connectivity.flow.internal.servicemodel.r256.R256TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;

public class R256ReleaseServiceModelSerializer extends ReleaseServiceModelSerializer {

  public R256ReleaseServiceModelSerializer() {
    super(SalesforceRelease.R256, () -> {
      Patch patch = Patch.fromResource("patch.json");
      // The lambda turns any object into a JSON string, creating a new Gson per call.
      return new ObjectOrNullReferenceServiceLoader(new DefaultServiceModelLoader(new R256TypeFactory(new ComponentRegistry(),
                                                                                                      patch,
                                                                                                      o -> new Gson().toJson(o)),
                                                                                  patch));
    }, new R256Serializer());
  }
}
