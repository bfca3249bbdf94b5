package com.garletia.connectivity.rest.sdk.example;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api.ApiConnectorModelLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor.DescriptorConnectorModelLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.validation.RestSdkValidator;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;
import com.garletia.connectivity.rest.sdk.templating.SdkConnectorTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The README example: generates a connector project from an API spec and a descriptor by calling
 * the generator's steps in turn. Arguments: the spec, the descriptor and the output folder; a fourth,
 * {@code --regenerate}, regenerates the project already written under the output folder and runs the file rules
 * (their warnings are logged).
 */
public class RestSdkExample {

  public static void main(String[] args) throws Exception {
    boolean regenerate = args.length > 3 && "--regenerate".equals(args[3]);
    generate(Paths.get(args[0]), Paths.get(args[1]), Paths.get(args[2]), regenerate);
  }

  public static void generate(Path spec, Path descriptorFile, Path outputDir) throws Exception {
    generate(spec, descriptorFile, outputDir, false);
  }

  /** Returns the results of the file rules, which look at a regenerated project only. */
  public static List<ValidationResult> generate(Path spec, Path descriptorFile, Path outputDir, boolean regenerate)
      throws Exception {
    // API spec -> API model, descriptor -> descriptor model
    APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(spec, false);
    ConnectorDescriptor descriptor = new DescriptorParser().parseConnectorDescriptor(descriptorFile);
    List<ConnectorDescriptor> descriptors = Collections.singletonList(descriptor);

    // connector model built and validated
    RestSdkValidator validator = new RestSdkValidator();
    RestSdkValidator.failOnErrors(validator.validateDescriptors(apiModel, descriptors));
    ConnectorModelBuilder builder = ApiConnectorModelLoader.load(apiModel, new ConnectorModelBuilder());
    DescriptorConnectorModelLoader.load(descriptor, builder);
    RestSdkValidator.failOnErrors(validator.validateBuilder(apiModel, descriptors, builder));
    ConnectorModel connectorModel = builder.build();
    RestSdkValidator.failOnErrors(validator.validateConnectorModel(apiModel, connectorModel));

    // templates applied: regenerating writes into the project itself, then the file rules look at it
    RestSdkRunConfiguration runConfiguration = RestSdkRunConfiguration.builder().regenerateMode(regenerate).build();
    Path projectDir = regenerate
        ? outputDir.toAbsolutePath().resolve(JavaUtils.getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName()))
        : outputDir;
    new SdkConnectorTemplateEntity(connectorModel, Collections.singletonList(descriptorFile.toFile()), runConfiguration,
                                   projectDir).applyTemplates();
    List<ValidationResult> results = validator.validateFiles(projectDir, runConfiguration);
    RestSdkValidator.failOnErrors(results);
    return results;
  }
}
