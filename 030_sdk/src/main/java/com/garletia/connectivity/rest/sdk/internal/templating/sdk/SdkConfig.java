/*
 * Generates the connector's configuration class and drives generation of its connection providers,
 * operations and triggers. The constructor builds every child generator up front from the
 * connector model. applyTemplates first writes the configuration class, whose annotations
 * reference each child class by package and class name, and then asks each child to write its own
 * files. The child generators are held in lists whose order fixes the order of classes inside each
 * annotation array.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

public class SdkConfig extends JavaTemplateEntity {

  private final SdkConnector connector;
  /**
   * One provider generator for each distinct security scheme found across all operations.
   */
  private final List<SdkConnectionProvider> connectionProviders;
  private final List<AbstractSdkOperation> operations;
  private final List<SdkTrigger> triggers;

  /**
   * Generates the configuration class of the connector.
   *
   * @param path             the path where it will be generated
   * @param connectorModel   the connector model
   * @param sdkConnector     the connector
   * @param runConfiguration the run configuration
   */
  public SdkConfig(Path path, ConnectorModel connectorModel, SdkConnector sdkConnector,
                   RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(path, connectorModel, runConfiguration);
    this.connector = sdkConnector;
    // Connection providers are built before operations. Operations are created through
    // SdkOperationFactory, which picks the concrete operation generator.
    this.connectionProviders = buildConnectionProviders(path, connectorModel, sdkConnector);
    this.operations = new LinkedList<>();
    for (ConnectorOperation operation : connectorModel.getOperations()) {
      operations.add(SdkOperationFactory.create(path, connectorModel, sdkConnector, operation, runConfiguration));
    }
    this.triggers = new LinkedList<>();
    for (Trigger triggerModel : connectorModel.getTriggers()) {
      triggers.add(new SdkTrigger(path, connectorModel, sdkConnector, triggerModel, runConfiguration));
    }
  }

  private List<SdkConnectionProvider> buildConnectionProviders(Path path, ConnectorModel connectorModel,
                                                               SdkConnector sdkConnector)
      throws TemplatingException {
    // Schemes are flattened from every operation, and duplicates are removed by equals, keeping
    // the order of first appearance. A scheme shared by two operations therefore yields a single
    // provider.
    List<ConnectorSecurityScheme> securitySchemeModels =
        connectorModel.getOperations().stream().map(ConnectorOperation::getSecuritySchemes).flatMap(Collection::stream)
            .distinct().collect(Collectors.toList());
    List<SdkConnectionProvider> connectionProviders = new ArrayList<>();
    for (ConnectorSecurityScheme securitySchemeModel : securitySchemeModels) {
      connectionProviders
          .add(new SdkConnectionProvider(path, connectorModel, sdkConnector, securitySchemeModel, runConfiguration));
    }
    return connectionProviders;
  }

  /**
   * Gets the class name of the configuration to be generated in the code.
   *
   * @return a {@link String} with the java class name
   */
  public String getJavaClassName() {
    // A trailing "Connector" suffix is stripped before "Configuration" is appended.
    // "PetsConnector" becomes "PetsConfiguration", and "Pets" also becomes "PetsConfiguration".
    final String connectorName = connector.getJavaName().endsWith("Connector")
        ? connector.getJavaName().substring(0, connector.getJavaName().length() - "Connector".length())
        : connector.getJavaName();
    return connectorName + "Configuration";
  }

  /**
   * Gets the package where the configuration has to be generated.
   *
   * @return a {@link String} with the java package name
   */
  public String getPackage() {
    // For example, a base package "com.example" gives "com.example.internal.config".
    return connectorModel.getBasePackage() + ".internal.config";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // The configuration class is written first. The child generators then write theirs in this
    // order: providers, operations, triggers.
    generateConfigClass();
    for (SdkConnectionProvider connectionProvider : connectionProviders) {
      connectionProvider.applyTemplates();
    }
    for (AbstractSdkOperation operation : operations) {
      operation.applyTemplates();
    }
    for (SdkTrigger trigger : triggers) {
      trigger.applyTemplates();
    }
  }

  private void generateConfigClass() throws TemplatingException {
    // The Operations and ConnectionProviders annotations are added even when their lists are
    // empty, in which case their value is "{}".
    TypeSpec.Builder configClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestConfiguration.class)
        .addAnnotation(getConfigurationAnnotation())
        .addAnnotation(getOperationsAnnotation())
        .addAnnotation(getConnectionProvidersAnnotation());

    // The Sources annotation is added only when the model defines at least one trigger.
    if (!triggers.isEmpty()) {
      configClassBuilder.addAnnotation(getSourcesAnnotation());
    }
    writeClassToFile(configClassBuilder.build(), getPackage());
  }

  private AnnotationSpec getSourcesAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // This builds an array literal such as "{A.class,B.class}". The comma is skipped after the
    // last element, and an empty list gives "{}".
    for (int i = 0; i < triggers.size(); i++) {
      final SdkTrigger trigger = triggers.get(i);
      codeBlock.add("$T.class", ClassName.get(trigger.getPackage(), trigger.getJavaClassName()));
      if (i < triggers.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    final AnnotationSpec.Builder sourcesAnnotationBuilder = AnnotationSpec.builder(Sources.class)
        .addMember("value", codeBlock.build());
    return sourcesAnnotationBuilder.build();
  }

  private AnnotationSpec getOperationsAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // This is the same array-literal pattern, listing each operation class by its package and Java
    // class name.
    for (int i = 0; i < operations.size(); i++) {
      final AbstractSdkOperation operation = operations.get(i);
      codeBlock.add("$T.class", ClassName.get(operation.getPackage(), operation.getJavaClassName()));
      if (i < operations.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    final AnnotationSpec.Builder operationsAnnotationBuilder = AnnotationSpec.builder(Operations.class).addMember("value",
        codeBlock
            .build());
    return operationsAnnotationBuilder.build();
  }

  private AnnotationSpec getConnectionProvidersAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // This is the same array-literal pattern, listing each connection provider class in the order
    // built by buildConnectionProviders.
    for (int i = 0; i < connectionProviders.size(); i++) {
      final SdkConnectionProvider connectionProvider = connectionProviders.get(i);
      codeBlock.add("$T.class", ClassName.get(connectionProvider.getPackage(), connectionProvider.getJavaClassName()));
      if (i < connectionProviders.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    final AnnotationSpec.Builder connectionProvidersAnnotationBuilder = AnnotationSpec.builder(ConnectionProviders.class)
        .addMember("value", codeBlock.build());
    return connectionProvidersAnnotationBuilder.build();
  }

  /**
   * The Configuration annotation is emitted with no members.
   */
  private AnnotationSpec getConfigurationAnnotation() {
    final AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Configuration.class);
    return extensionAnnotationBuilder.build();
  }
}
