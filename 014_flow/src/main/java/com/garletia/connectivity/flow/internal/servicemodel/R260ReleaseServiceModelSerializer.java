/*
 * Registers the serializer for the R260 release. Its loader supplier reads patch260.json and
 * builds an R260TypeFactory-backed loader without the object-or-null wrapper used for R256. Output
 * goes through the R256Serializer.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.loader.DefaultServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.r260.R260TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;

public class R260ReleaseServiceModelSerializer extends ReleaseServiceModelSerializer {

  public R260ReleaseServiceModelSerializer() {
    super(SalesforceRelease.R260, () -> {
      // The type factory and the loader share the same patch instance.
      Patch patch = Patch.fromResource("patch260.json");
      return new DefaultServiceModelLoader(new R260TypeFactory(new ComponentRegistry(),
                                                               patch,
                                                               o -> new Gson().toJson(o)),
                                           patch);
    }, new R256Serializer());
  }
}
