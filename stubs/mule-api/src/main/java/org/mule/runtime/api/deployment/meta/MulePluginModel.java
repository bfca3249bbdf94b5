/* Stand-in for the extension host API type MulePluginModel: only the members this project calls, written from its callers. */
package org.mule.runtime.api.deployment.meta;

/**
 * The descriptor of a plugin ({@code META-INF/mule-artifact/mule-artifact.json}).
 */
public class MulePluginModel {

  private String name;
  private String minMuleVersion;
  private MuleArtifactLoaderDescriptor classLoaderModelLoaderDescriptor;
  private MuleArtifactLoaderDescriptor bundleDescriptorLoader;
  private MuleArtifactLoaderDescriptor extensionModelLoaderDescriptor;

  public String getName() {
    return name;
  }

  public String getMinMuleVersion() {
    return minMuleVersion;
  }

  public MuleArtifactLoaderDescriptor getClassLoaderModelLoaderDescriptor() {
    return classLoaderModelLoaderDescriptor;
  }

  public MuleArtifactLoaderDescriptor getBundleDescriptorLoader() {
    return bundleDescriptorLoader;
  }

  public MuleArtifactLoaderDescriptor getExtensionModelLoaderDescriptor() {
    return extensionModelLoaderDescriptor;
  }
}
