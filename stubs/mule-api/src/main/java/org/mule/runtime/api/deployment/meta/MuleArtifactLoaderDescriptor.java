/* Stand-in for the extension host API type MuleArtifactLoaderDescriptor: only the members this project calls, written from its callers. */
package org.mule.runtime.api.deployment.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * Names a loader and the attributes it is given, e.g. the exported packages of a plugin.
 */
public class MuleArtifactLoaderDescriptor {

  private String id;
  private Map<String, Object> attributes = new HashMap<>();

  public MuleArtifactLoaderDescriptor(String id, Map<String, Object> attributes) {
    this.id = id;
    this.attributes = attributes;
  }

  public String getId() {
    return id;
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
