/*
 * Turns a connector model into the generated configuration class and drives generation of every
 * class that config refers to. The constructor sorts the model into four groups: one connection
 * provider per collected security scheme, generated operations, native operations that are only
 * referenced by name, and triggers. applyTemplates writes the config class first, whose
 * @Operations, @ConnectionProviders and @Sources annotations list classes from those groups, then
 * asks each group member to write its own file. The HTTP proxy config object is shared with the
 * standard connection providers, so it must exist before the providers are built.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorNativeOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.MockedAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.AbstractSdkConnectionProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.SdkConnectionProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.SdkCustomConnectionProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.SdkMockedConnectionProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.model.SdkHttpProxyConfig;
import com.garletia.connectivity.rest.sdk.templating.sdk.operation.AbstractSdkOperation;
import com.garletia.connectivity.rest.sdk.templating.sdk.operation.SdkOperationFactory;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.SdkNativeTrigger;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.SdkTrigger;
import com.garletia.connectivity.rest.sdk.templating.sdk.trigger.SdkTriggerTemplate;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

public class SdkConfigImplementationLayer extends AbstractSdkConfigLayer {

  /**
   * Built in the constructor for every connector, but written out by applyTemplates only when at
   * least one connection provider exists.
   */
  private final SdkHttpProxyConfig httpProxyConfig;
  private final List<AbstractSdkConnectionProvider> connectionProviders;
  private final List<AbstractSdkOperation> operations;
  private final List<ConnectorOperation> nativeOperations;
  private final List<SdkTriggerTemplate> triggers;
  private final TypeName superclass;

  public SdkConfigImplementationLayer(Path outputDir,
                                      ConnectorModel connectorModel,
                                      SdkConnector sdkConnector,
                                      String javaClassName,
                                      String packageName,
                                      TypeName superclass,
                                      RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, javaClassName, packageName, runConfiguration);
    this.superclass = superclass;
    // Must be assigned before buildConnectionProviders runs, since that method passes this field
    // to each standard connection provider; swapping the two lines would hand them null.
    this.httpProxyConfig = new SdkHttpProxyConfig(outputDir, connectorModel, runConfiguration);
    this.connectionProviders = buildConnectionProviders(outputDir, connectorModel, sdkConnector);
    this.operations = new ArrayList<>();
    this.nativeOperations = new ArrayList<>();
    for (ConnectorOperation operation : connectorModel.getOperations()) {
      // As for a native trigger, the author's class named by the fqn is listed and nothing is generated for it.
      if (operation instanceof ConnectorNativeOperation) {
        this.nativeOperations.add(operation);
      } else {
        // The factory chooses the concrete template for each non-native operation; list order
        // follows the model and later sets the order inside @Operations.
        this.operations.add(SdkOperationFactory.create(outputDir, connectorModel, sdkConnector, operation,
                                                       runConfiguration));
      }
    }
    this.triggers = new ArrayList<>();
    for (Trigger triggerModel : connectorModel.getTriggers()) {
      // A non-blank fqn marks a trigger backed by an existing class; a null, empty or
      // whitespace-only fqn means a trigger class is generated from the model.
      SdkTriggerTemplate trigger = StringUtils.isNotBlank(triggerModel.getFqn())
          ? new SdkNativeTrigger(outputDir, connectorModel, triggerModel, runConfiguration)
          : new SdkTrigger(outputDir, connectorModel, sdkConnector, triggerModel, runConfiguration);
      this.triggers.add(trigger);
    }
  }

  private List<AbstractSdkConnectionProvider> buildConnectionProviders(Path outputDir, ConnectorModel connectorModel,
                                                                       SdkConnector sdkConnector)
      throws TemplatingException {
    // Collects the schemes in first-seen order, and distinct relies on the schemes' equals, so an
    // equal scheme on several operations yields one provider. Trigger schemes are appended
    // afterwards, skipping triggers without an operation and schemes already present: operations
    // using A and B plus a trigger using B and C give A, B, C.
    List<ConnectorSecurityScheme> securitySchemeModels = connectorModel.getOperations().stream()
        .map(ConnectorOperation::getSecuritySchemes)
        .flatMap(Collection::stream)
        .distinct()
        .collect(Collectors.toList());
    // Add triggers security schemas into operation schemes
    connectorModel.getTriggers().stream()
        .map(Trigger::getOperation)
        .filter(Objects::nonNull)
        .map(ConnectorOperation::getSecuritySchemes)
        .flatMap(Collection::stream)
        .filter(securityScheme -> !securitySchemeModels.contains(securityScheme))
        .distinct()
        .forEach(securitySchemeModels::add);
    List<AbstractSdkConnectionProvider> list = new ArrayList<>();
    for (ConnectorSecurityScheme scheme : securitySchemeModels) {
      if (scheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.CUSTOM_AUTHENTICATION)) {
        // A custom scheme without an fqn produces no provider, so the provider list can be shorter
        // than the scheme list.
        if (((CustomAuthenticationScheme) scheme).getFqn().isPresent()) {
          list.add(new SdkCustomConnectionProvider(outputDir, connectorModel, (CustomAuthenticationScheme) scheme,
                                                   runConfiguration));
        }
      } else if (scheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.MOCKED)) {
        list.add(new SdkMockedConnectionProvider(outputDir, connectorModel, (MockedAuthenticationScheme) scheme,
                                                 runConfiguration));
      } else {
        // Every remaining scheme type gets the standard provider, which alone receives the
        // SdkConnector and the shared proxy config.
        list.add(new SdkConnectionProvider(outputDir, connectorModel, sdkConnector, scheme, httpProxyConfig,
                                           runConfiguration));
      }
    }
    return list;
  }


  @Override
  public void applyTemplates() throws TemplatingException {
    // The config class only names the other generated classes as types, so their files do not need
    // to exist before it is written.
    generateConfigClass();
    // The proxy config file is written whenever any provider exists, even if every provider is
    // custom or mocked.
    if (!this.connectionProviders.isEmpty()) {
      httpProxyConfig.applyTemplates();
    }
    for (AbstractSdkConnectionProvider connectionProvider : this.connectionProviders) {
      connectionProvider.applyTemplates();
    }
    for (AbstractSdkOperation operation : this.operations) {
      operation.applyTemplates();
    }
    for (SdkTriggerTemplate trigger : this.triggers) {
      trigger.applyTemplates();
    }
  }

  private void generateConfigClass() throws TemplatingException {
    TypeSpec.Builder configClassBuilder = TypeSpec
        .classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(this.superclass)
        .addAnnotation(getConfigurationAnnotation())
        .addAnnotation(getOperationsAnnotation())
        .addAnnotation(getConnectionProvidersAnnotation());
    // @Sources is left off entirely with no triggers, whereas @Operations and @ConnectionProviders
    // are always added, possibly holding an empty array.
    if (!triggers.isEmpty()) {
      configClassBuilder.addAnnotation(getSourcesAnnotation());
    }
    writeClassToFile(configClassBuilder.build(), getPackage());
  }

  private AnnotationSpec getSourcesAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // Commas go only between items, so triggers A and B give {A.class,B.class}; the caller
    // guarantees at least one trigger.
    for (int i = 0; i < this.triggers.size(); i++) {
      SdkTriggerTemplate trigger = this.triggers.get(i);
      codeBlock.add("$T.class", trigger.getTypeNameForConfig());
      if (i < this.triggers.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    AnnotationSpec.Builder sourcesAnnotationBuilder = AnnotationSpec.builder(Sources.class)
        .addMember("value", codeBlock.build());
    return sourcesAnnotationBuilder.build();
  }

  private AnnotationSpec getOperationsAnnotation() {
    List<CodeBlock> classes = new ArrayList<>();
    for (AbstractSdkOperation operation : this.operations) {
      // Private operations still get their class files from applyTemplates but are left out of
      // this annotation.
      if (!operation.getOperation().isPrivateOperation()) {
        classes.add(CodeBlock.of("$T.class", ClassName.get(operation.getPackage(), operation.getJavaClassName())));
      }
    }
    for (ConnectorOperation operation : this.nativeOperations) {
      if (!operation.isPrivateOperation()) {
        // bestGuess splits the trimmed fqn into package and class name, so " com.example.MyOp "
        // becomes com.example.MyOp; a string it cannot parse makes it throw
        // IllegalArgumentException.
        classes.add(CodeBlock.of("$T.class", ClassName.bestGuess(operation.getFqn().trim())));
      }
    }
    // Generated operations come before native ones; with no public operation the value is {}.
    CodeBlock codeBlock = CodeBlock.of("{$L}", CodeBlock.join(classes, ","));
    AnnotationSpec.Builder operationsAnnotationBuilder = AnnotationSpec.builder(Operations.class)
        .addMember("value", codeBlock);
    return operationsAnnotationBuilder.build();
  }

  private AnnotationSpec getConnectionProvidersAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // Same pattern as the sources array, but run even with no providers, which produces {}.
    for (int i = 0; i < this.connectionProviders.size(); i++) {
      AbstractSdkConnectionProvider connectionProvider = this.connectionProviders.get(i);
      codeBlock.add("$T.class", connectionProvider.getTypeNameForConfig());
      if (i < this.connectionProviders.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    AnnotationSpec.Builder connectionProvidersAnnotationBuilder = AnnotationSpec.builder(ConnectionProviders.class)
        .addMember("value", codeBlock.build());
    return connectionProvidersAnnotationBuilder.build();
  }

  /**
   * @return the following Annotation:
   *         {@code @Configuration}
   */
  private AnnotationSpec getConfigurationAnnotation() {
    AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Configuration.class);
    return extensionAnnotationBuilder.build();
  }

  /**
   * Returns the internal list itself, so callers share the same list that applyTemplates iterates.
   */
  public List<AbstractSdkOperation> getOperations() {
    return operations;
  }
}
