/*
 * Registers the serializer for the R262 release, built like R260 but with an R262TypeFactory. It
 * reads the same patch260.json resource and reuses the R256Serializer.
 */
package com.garletia.connectivity.flow.internal.servicemodel;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.model.SalesforceRelease;
import com.garletia.connectivity.flow.api.servicemodel.ReleaseServiceModelSerializer;
import com.garletia.connectivity.flow.internal.servicemodel.loader.DefaultServiceModelLoader;
import com.garletia.connectivity.flow.internal.servicemodel.r262.R262TypeFactory;
import com.garletia.connectivity.flow.internal.servicemodel.serializer.r256.serializer.R256Serializer;

public class R262ReleaseServiceModelSerializer extends ReleaseServiceModelSerializer {

  public R262ReleaseServiceModelSerializer() {
    super(SalesforceRelease.R262, () -> {
      // One patch instance feeds both the type factory and the loader.
      Patch patch = Patch.fromResource("patch260.json");
      return new DefaultServiceModelLoader(new R262TypeFactory(new ComponentRegistry(),
                                                               patch,
                                                               o -> new Gson().toJson(o)),
                                           patch);
    }, new R256Serializer());
  }
}
