/*
 * Builds the sample data resolver template for an operation or a trigger, each public method
 * fixing the owner's inputs and delegating to one private method. That method returns null when no
 * sample data is declared. Otherwise it wraps the expression in an SdkSampleDataDefinition and
 * returns either a reference template, which shares the connector's map of sample data parents, or
 * an inline provider template. The package is the owner's package plus ".sample.data", and the
 * class name is the owner's Java class name plus the sample data suffix.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.AbstractSdkResolverProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverProvider;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverProviderReference;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

/**
 * Chooses the sample data provider template of an operation or a trigger: none when the model declares no sample
 * data, else the class written for an inline definition or for a reference to a declared one, in the
 * {@code sample.data} package beside its owner.
 */
public class SdkSampleDataFactory {

  /**
   * Only the static methods are meant to be used; the private constructor keeps instances from
   * being made outside this class.
   */
  private SdkSampleDataFactory() {}

  public static AbstractSdkResolverProvider getSdkSampleDataResolver(ConnectorOperation operation, ConnectorModel connectorModel,
                                                             SdkConnector sdkConnector, String javaClassName,
                                                             List<SdkParameter> parameters, Path outputDir,
                                                             RestSdkRunConfiguration runConfiguration) {
    // Operations are never triggers, and the operation's pagination flag is passed on to the
    // definition; with base package "x.y" the class goes to "x.y.internal.operation.sample.data".
    return getSdkSampleDataResolver(operation.getSampleData(), false, operation.hasPagination(),
                                    connectorModel.getBasePackage() + ".internal.operation", connectorModel, sdkConnector,
                                    javaClassName, parameters, outputDir, runConfiguration);
  }

  public static AbstractSdkResolverProvider getSdkSampleDataResolver(Trigger trigger, ConnectorModel connectorModel,
                                                             SdkConnector sdkConnector, String javaClassName,
                                                             List<SdkParameter> parameters, Path outputDir,
                                                             RestSdkRunConfiguration runConfiguration) {
    // Triggers pass isTrigger true and are never paged; with base package "x.y" the class goes to
    // "x.y.internal.source.sample.data".
    return getSdkSampleDataResolver(trigger.getSampleData(), true, false, connectorModel.getBasePackage() + ".internal.source",
                                    connectorModel, sdkConnector, javaClassName, parameters, outputDir, runConfiguration);
  }

  private static AbstractSdkResolverProvider getSdkSampleDataResolver(ResolverExpression<SampleDataDefinition> sampleData,
                                                              boolean isTrigger, boolean isPaged, String ownerPackage,
                                                              ConnectorModel connectorModel, SdkConnector sdkConnector,
                                                              String javaClassName, List<SdkParameter> parameters,
                                                              Path outputDir, RestSdkRunConfiguration runConfiguration) {
    // No sample data declared: the caller receives a null template and must handle it.
    if (sampleData == null) {
      return null;
    }
    // This one definition object supplies the superclass below and is also passed to whichever
    // template is built.
    SdkSampleDataDefinition definition = new SdkSampleDataDefinition(sampleData, isTrigger, isPaged);
    String packageName = ownerPackage + ".sample.data";
    // For an owner class named ListUsers the class is ListUsers followed by the suffix; the parent
    // of a reference uses the same suffix on the declaration's name.
    String className = javaClassName + SdkSampleDataDefinition.SAMPLE_DATA_SUFFIX;
    // The definition's superclass parameterized with InputStream and Object, e.g. a class C
    // becomes C<InputStream, Object>.
    TypeName superclass = ParameterizedTypeName.get(ClassName.get(definition.getSuperclass()), TypeName.get(InputStream.class),
                                                    TypeName.get(Object.class));
    // References are tested first; any other expression is cast to SampleDataDefinition below.
    if (sampleData instanceof ResolverReference) {
      ResolverReference<?> reference = (ResolverReference<?>) sampleData;
      // The parents map is the connector's sample data map, kept apart from the value provider
      // map, so parents of the two kinds are not mixed.
      return new SdkResolverProviderReference(outputDir, connectorModel, reference, definition, packageName, className,
                                              SdkResolverUtil.getDeclarationJavaClassName(reference,
                                                                                          SdkSampleDataDefinition.SAMPLE_DATA_SUFFIX),
                                              superclass, parameters, sdkConnector.getParentSampleDataProviders(),
                                              runConfiguration);
    }
    SampleDataDefinition inline = (SampleDataDefinition) sampleData;
    // Arguments come from the definition's result request and are empty when it has none; the
    // script and those arguments decide which owner parameters count as bound.
    return new SdkResolverProvider(outputDir, connectorModel, definition, packageName, className, superclass, parameters,
                                   SdkResolverUtil.getArguments(inline.getResult()), inline.getScript(), runConfiguration);
  }
}
