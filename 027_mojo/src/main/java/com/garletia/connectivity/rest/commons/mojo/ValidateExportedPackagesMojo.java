/*
 * Implements a Maven goal, run in the verify phase by default, that checks which Java packages a
 * Mule plugin exports. It reads the plugin's mule-artifact.json from the build output and takes
 * the exportedPackages attribute from its class loader model descriptor. It then runs three rules
 * on that list, for external, internal and POJO packages, unless validation is switched off.
 */
package com.garletia.connectivity.rest.commons.mojo;

import com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo.NonExportableExternalPackagesRule;
import com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo.NonExportableInternalPackagesRule;
import com.garletia.connectivity.rest.commons.mojo.internal.exported.packages.mojo.NonExportablePOJOsPackagesRule;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.runtime.api.deployment.meta.MulePluginModel;
import org.mule.runtime.api.deployment.persistence.MulePluginModelJsonSerializer;

@Mojo(name = "ValidateExportedPackages", defaultPhase = LifecyclePhase.VERIFY )
public class ValidateExportedPackagesMojo extends BaseRestCommonsMojo {

  @Parameter(property = "rest.connector.commons.skipValidation", defaultValue = "false")
  private boolean skipValidation;

  /**
   * Only the POJO rule receives this list.
   */
  @Parameter(property = "rest.connector.commons.allowList")
  private List<String> allowList;

  @Override
  protected void doExecute() throws MojoExecutionException {
    // When the skip flag is set, no descriptor is read and no rule runs; a warning is logged
    // instead.
    if (skipValidation) {
      getLog().warn("Skipping exported packages validation");
      return;
    } else {

      // Each rule gets its own ArrayList copy, so changes one rule makes to its list never reach
      // the next.
      List<String> exportedPackages = getExportedPackagesList();

      // Validation 1: No package should export external packages
      new NonExportableExternalPackagesRule(project, new ArrayList<>(exportedPackages)).validate();

      // Validation 2: No package should export internal packages
      new NonExportableInternalPackagesRule(new ArrayList<>(exportedPackages)).validate();

      // Validation 3: No package should expose POJOs dependencies
      new NonExportablePOJOsPackagesRule(new ArrayList<>(exportedPackages), allowList).validate();
    }
  }

  private List<String> getExportedPackagesList() throws MojoExecutionException {
    // The descriptor path is the build output directory plus
    // META-INF/mule-artifact/mule-artifact.json.
    Path muleArtifactPath = Paths.get(project.getBuild().getOutputDirectory(), "META-INF", "mule-artifact",
                                      "mule-artifact.json");

    String muleArtifact = getMuleArtifact(muleArtifactPath);

    final MulePluginModel mulePluginModel = new MulePluginModelJsonSerializer().deserialize(muleArtifact);


    // Unchecked cast: the descriptor attribute stored under "exportedPackages" is taken to be a
    // list of package-name strings.
    List<String> exportedPackages =
        (List<String>) mulePluginModel.getClassLoaderModelLoaderDescriptor().getAttributes().get("exportedPackages");
    return exportedPackages;
  }

}
