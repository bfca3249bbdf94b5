/* Stand-in for the extension host API type MulePluginModelJsonSerializer: only the members this project calls, written from its callers. */
package org.mule.runtime.api.deployment.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.mule.runtime.api.deployment.meta.MulePluginModel;

/**
 * Reads and writes {@link MulePluginModel} as JSON.
 */
public class MulePluginModelJsonSerializer {

  private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

  public String serialize(MulePluginModel model) {
    return gson.toJson(model);
  }

  public MulePluginModel deserialize(String json) {
    return gson.fromJson(json, MulePluginModel.class);
  }
}
