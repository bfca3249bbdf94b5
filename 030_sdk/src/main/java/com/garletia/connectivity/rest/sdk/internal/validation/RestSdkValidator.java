/*
 * Runs the validation rules for each step of a generation: API spec and descriptors, model
 * builder, finished connector model, and generated files. Each validate method runs its rule lists
 * in a fixed order and appends every result to a new list, without stopping or filtering. The
 * caller then passes that list to failOnErrors, which logs warnings and throws one exception
 * listing all errors. So every problem found in a step is reported together, and whether a step
 * ends the generation depends on the caller invoking failOnErrors.
 */
package com.garletia.connectivity.rest.sdk.internal.validation;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ApiDescriptorsValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ApiValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.CompleteConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ConnectorModelValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorConnectorModelBuilderValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.FilesValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.api.AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.api.OauthAccessTokenMustExistRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.api.OauthAuthorizationUrlMustExistRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder.NoInputMediaTypeDefinedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder.NoOutputMediaTypeDefinedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.OperationAdapterBodyBindingShouldDefineBoundaryOnMultipartFormDataRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.OperationAdapterMaxOneCustomFieldRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.OperationCustomFieldBindingMustBeMetadataKeyRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.OperationCustomFieldBindingMustCompileRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.OverrideParameterDescriptorMustBePresentInApiRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.PagedOperationsExpressionMustCompileRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ParametersUsedInOperationAdapterBindingsShouldExistRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SampleDataInlineBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SampleDataReferenceArgumentsExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SampleDataReferenceBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SampleDataReferenceParametersMustReferencedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SecurityNotSupportedInApiMustHaveAnAssociatedCustomTypeInDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SecuritySchemeMustBeSupportedByTheApiRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SecurityTypeMustBeTheSameRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.TestConnectionExpressionMustCompileRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.TriggerCircularDependenciesRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderBodyLevelInlineBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderBodyLevelReferenceBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderInlineBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderReferenceArgumentsOperationParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderReferenceBindingParametersExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.ValueProviderReferenceParametersMustReferencedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.XmlAndJSONSchemasReferencedByDescriptorMustBeWellFormedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder.OperationAdapterRequestBindingParametersMustExistsRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder.OperationIdentifierExpressionNotOverrideableRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder.ParameterIdentifierExpressionNotOverrideableRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.connectormodelbuilder.TriggerBaseFromFqnNotAllowedRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.files.FileInOverrideMustExistInGeneratedCodeRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.files.OnlyRefinementsGoInRefinementFolderRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.files.RefinedClassesMustBeMarkedInDescriptorFolderRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the validation rules at each step of a generation: the API spec with its descriptors,
 * the connector model builder, the built connector model and the generated files.
 */
public class RestSdkValidator {

  /**
   * Used only by failOnErrors, to write each warning result.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(RestSdkValidator.class);

  /**
   * The rules are per-instance lists built with Arrays.asList, so they are fixed-size and each
   * validator holds its own rule objects. NotSupportedSecuritySchemeRule is fully qualified
   * because a class of the same simple name in the connectormodel package is used in modelRules.
   */
  private final List<ApiValidationRule> apiRules = Arrays.asList(
      new AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule(), new OauthAccessTokenMustExistRule(),
      new OauthAuthorizationUrlMustExistRule(),
      new com.garletia.connectivity.rest.sdk.internal.validation.rules.api.NotSupportedSecuritySchemeRule());

  /**
   * Each of these rules is run once per descriptor against the API model, so the same rule can add
   * results for several descriptors.
   */
  private final List<DescriptorValidationRule> descriptorRules = Arrays.asList(
      new OperationAdapterMaxOneCustomFieldRule(), new OperationCustomFieldBindingMustBeMetadataKeyRule(),
      new OperationCustomFieldBindingMustCompileRule(), new OverrideParameterDescriptorMustBePresentInApiRule(),
      new PagedOperationsExpressionMustCompileRule(), new ParametersUsedInOperationAdapterBindingsShouldExistRule(),
      new SampleDataInlineBindingParametersExistsRule(), new SampleDataReferenceArgumentsExistsRule(),
      new SampleDataReferenceBindingParametersExistsRule(), new SampleDataReferenceParametersMustReferencedRule(),
      new SecuritySchemeMustBeSupportedByTheApiRule(), new SecurityTypeMustBeTheSameRule(),
      new TestConnectionExpressionMustCompileRule(), new TriggerCircularDependenciesRule(),
      new ValueProviderBodyLevelInlineBindingParametersExistsRule(), new ValueProviderBodyLevelReferenceBindingParametersExistsRule(),
      new ValueProviderInlineBindingParametersExistsRule(), new ValueProviderReferenceArgumentsOperationParametersExistsRule(),
      new ValueProviderReferenceBindingParametersExistsRule(), new ValueProviderReferenceParametersMustReferencedRule(),
      new XmlAndJSONSchemasReferencedByDescriptorMustBeWellFormedRule());

  /**
   * Run once with the whole descriptor list, for checks that need every descriptor at the same
   * time.
   */
  private final List<ApiDescriptorsValidationRule> apiDescriptorsRules = Arrays.asList(
      new SecurityNotSupportedInApiMustHaveAnAssociatedCustomTypeInDescriptor());

  /**
   * Checks that need the API model, one descriptor and the loaded builder together; run once per
   * descriptor in validateBuilder.
   */
  private final List<DescriptorConnectorModelBuilderValidationRule> descriptorBuilderRules = Arrays.asList(
      new OperationAdapterRequestBindingParametersMustExistsRule(), new OperationIdentifierExpressionNotOverrideableRule(),
      new ParameterIdentifierExpressionNotOverrideableRule(), new TriggerBaseFromFqnNotAllowedRule());

  /**
   * These NoInputMediaTypeDefinedRule and NoOutputMediaTypeDefinedRule are the builder-package
   * classes. The next list uses the classes of the same names from the builder.complete package,
   * which is why those are written fully qualified.
   */
  private final List<ConnectorModelBuilderValidationRule> builderRules = Arrays.asList(
      new NoInputMediaTypeDefinedRule(), new NoOutputMediaTypeDefinedRule());

  private final List<CompleteConnectorModelBuilderValidationRule> completeBuilderRules = Arrays.asList(
      new com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder.complete.NoInputMediaTypeDefinedRule(),
      new com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.builder.complete.NoOutputMediaTypeDefinedRule());

  /**
   * The connectormodel version of NotSupportedSecuritySchemeRule, distinct from the API one in
   * apiRules.
   */
  private final List<ConnectorModelValidationRule> modelRules = Arrays.asList(
      new com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.NotSupportedSecuritySchemeRule(),
      new TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule(),
      new OperationAdapterBodyBindingShouldDefineBoundaryOnMultipartFormDataRule());

  /**
   * These rules read the project directory on disk, so validateFiles only makes sense after the
   * files are written.
   */
  private final List<FilesValidationRule> fileRules = Arrays.asList(
      new FileInOverrideMustExistInGeneratedCodeRule(), new OnlyRefinementsGoInRefinementFolderRule(),
      new RefinedClassesMustBeMarkedInDescriptorFolderRule());

  /** The API spec alone, then each descriptor against it, then all descriptors together. */
  public List<ValidationResult> validateDescriptors(APIModel apiModel, List<ConnectorDescriptor> descriptors) {
    // Results are ordered by phase: API rules first, then descriptor rules grouped per descriptor
    // in list order, then the cross-descriptor rules. With an empty descriptor list only the API
    // rules and the cross-descriptor rules run, the latter on an empty list.
    List<ValidationResult> results = new ArrayList<>();
    apiRules.forEach(rule -> results.addAll(rule.validate(apiModel)));
    for (ConnectorDescriptor descriptor : descriptors) {
      descriptorRules.forEach(rule -> results.addAll(rule.validate(apiModel, descriptor)));
    }
    apiDescriptorsRules.forEach(rule -> results.addAll(rule.validate(apiModel, descriptors)));
    return results;
  }

  /** The builder once the API spec and the descriptors are loaded into it. */
  public List<ValidationResult> validateBuilder(APIModel apiModel, List<ConnectorDescriptor> descriptors,
                                                ConnectorModelBuilder builder) {
    // Per-descriptor builder rules come first, then the builder-only rules and the
    // complete-builder rules, which run once whatever the number of descriptors.
    List<ValidationResult> results = new ArrayList<>();
    for (ConnectorDescriptor descriptor : descriptors) {
      descriptorBuilderRules.forEach(rule -> results.addAll(rule.validate(apiModel, descriptor, builder)));
    }
    builderRules.forEach(rule -> results.addAll(rule.validate(builder)));
    completeBuilderRules.forEach(rule -> results.addAll(rule.validate(builder)));
    return results;
  }

  /**
   * Runs each model rule once with the API model and the built connector model, returning all
   * their results in rule order.
   */
  public List<ValidationResult> validateConnectorModel(APIModel apiModel, ConnectorModel connectorModel) {
    List<ValidationResult> results = new ArrayList<>();
    modelRules.forEach(rule -> results.addAll(rule.validate(apiModel, connectorModel)));
    return results;
  }

  /** The files of a generated project. */
  public List<ValidationResult> validateFiles(Path projectDir, RestSdkRunConfiguration runConfiguration) {
    // The run configuration is passed to every file rule.
    List<ValidationResult> results = new ArrayList<>();
    fileRules.forEach(rule -> results.addAll(rule.validate(projectDir, runConfiguration)));
    return results;
  }

  /** Stops the generation when a result is an error; the message lists every error found. Warnings are logged. */
  public static void failOnErrors(List<ValidationResult> results) throws ModelGenerationException {
    // Warnings are logged before errors are checked, so they still appear in the log when the
    // method throws.
    results.stream().filter(result -> result.getLevel() == ValidationRule.Level.WARN)
        .forEach(result -> LOGGER.warn(result.toString()));
    // Only WARN and ERROR results are acted on; a result at any other level is neither logged nor
    // counted.
    List<ValidationResult> errors = results.stream()
        .filter(result -> result.getLevel() == ValidationRule.Level.ERROR)
        .collect(Collectors.toList());
    // An empty or warning-only list returns normally. With two errors, e1 and e2, the message is
    // "Validation failed:", then e1 and e2, each on its own line, in the order the rules produced
    // them.
    if (!errors.isEmpty()) {
      throw new ModelGenerationException("Validation failed:\n" + errors.stream().map(ValidationResult::toString)
          .collect(Collectors.joining("\n")));
    }
  }
}
