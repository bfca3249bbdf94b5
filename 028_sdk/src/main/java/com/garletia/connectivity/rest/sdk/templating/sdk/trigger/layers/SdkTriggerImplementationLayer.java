/*
 * Generates, with JavaPoet, the Java source of a trigger's implementation class, which extends the
 * given superclass and carries annotations derived from the Trigger model. The constructor builds
 * an output metadata resolver only when the trigger declares an output type. applyTemplates then
 * runs generateTriggerClass, which creates the sample-data resolver, annotates the class and
 * writes it. After that, applyTemplates writes whichever companion resolvers exist.
 * sdkSampleDataProvider is only assigned inside generateTriggerClass, so the class must be
 * generated before the resolvers are.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers;

import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.VALUE_MEMBER;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkTriggerOutputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.garletia.connectivity.rest.sdk.templating.sdk.sampledata.SdkSampleDataFactory;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.MuleAnnotationsUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.sdk.api.annotation.Ignore;
import org.mule.sdk.api.annotation.data.sample.SampleData;

public class SdkTriggerImplementationLayer extends AbstractSdkTriggerLayer {

  public static final String PARAM_DOC_NAME_DESCRIPTION = "@param $L $L\n";
  private final TypeName superclass;
  private final SdkTriggerOutputMetadataResolver outputMetadataResolver;
  private final List<SdkParameter> sdkParameters;
  /**
   * Not final because it is assigned during generateTriggerClass rather than in the constructor;
   * it stays null until then, and also afterwards when the factory yields no resolver.
   */
  private SdkResolverTemplate sdkSampleDataProvider;

  public SdkTriggerImplementationLayer(Path outputDir,
                                       ConnectorModel connectorModel,
                                       SdkConnector sdkConnector,
                                       Trigger trigger,
                                       String javaClassName,
                                       String packageName,
                                       TypeName superclass,
                                       List<SdkParameter> sdkParameters,
                                       RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, trigger, javaClassName, packageName, runConfiguration);

    this.superclass = superclass;
    // Built eagerly so getMetadataScopeAnnotation can consult it while the class is generated;
    // null when the trigger has no output type.
    this.outputMetadataResolver =
        buildOutputMetadataResolver(outputDir, connectorModel, sdkConnector, trigger, runConfiguration);
    this.sdkParameters = sdkParameters;
  }

  private SdkTriggerOutputMetadataResolver buildOutputMetadataResolver(Path outputDir,
                                                                       ConnectorModel connectorModel,
                                                                       SdkConnector sdkConnector,
                                                                       Trigger trigger,
                                                                       RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // Returns null for triggers without an output type, which is why every later use checks for
    // null.
    return trigger.getTriggerOutputType() != null
        ? new SdkTriggerOutputMetadataResolver(outputDir, connectorModel, sdkConnector,
                                               trigger.getInternalName(), trigger.getTriggerOutputType(), trigger.getName(),
                                               runConfiguration)
        : null;
  }

  private void generateTriggerClass() throws TemplatingException {

    // The class Javadoc text is the description, or the display name when the description is null
    // or empty, followed by a blank line that separates it from the @param tags.
    CodeBlock.Builder javaDoc = CodeBlock.builder()
        .add("\n$L\n",
             StringUtils.defaultIfEmpty(trigger.getDescription(), trigger.getDisplayName()))
        .add("\n");

    for (SdkParameter parameter : sdkParameters) {
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameter.getExternalName(),
                  StringUtils.defaultIfEmpty(parameter.getDescription(), parameter.getDisplayName()));
    }

    TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(superclass)
        .addAnnotation(generateDisplayNameAnnotation())
        .addJavadoc(javaDoc.build());

    // Either an output type or a non-blank output media type string is enough, and
    // generateMediaTypeAnnotation prefers the output type's media type when both exist.
    if (trigger.getTriggerOutputType() != null || StringUtils.isNotBlank(trigger.getOutputMediaType())) {
      triggerClassBuilder.addAnnotation(generateMediaTypeAnnotation());
    }
    if (trigger.getAlias() != null) {
      triggerClassBuilder.addAnnotation(generateAliasAnnotation());
    }
    // Must run before addSampleDataAnnotation, which reads this field, and before the resolver
    // generation in applyTemplates.
    sdkSampleDataProvider = buildSampleData();
    if (sdkSampleDataProvider != null) {
      addSampleDataAnnotation(triggerClassBuilder);
    }

    // Always added, because the attributes resolver member is set unconditionally.
    triggerClassBuilder.addAnnotation(getMetadataScopeAnnotation());
    if (trigger.isSidecar()) {
      triggerClassBuilder.addAnnotation(generateSidecarAnnotation());
    }

    JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(triggerClassBuilder.build(), getPackage());

    writeJavaFile(javaFileBuilder.build());
  }

  private AnnotationSpec generateMediaTypeAnnotation() {

    // Parses the media type string only when there is no output type.
    MediaType mediaType =
        trigger.getTriggerOutputType() != null ? trigger.getTriggerOutputType().getMediaType()
            : MediaType.valueOf(trigger.getOutputMediaType());

    // Reached when an output type exists but reports no media type.
    if (mediaType == null) {
      throw new IllegalArgumentException(String.format("Failed to set MediaType for the Trigger %s", trigger.getName()));
    }

    // $S turns the MediaType into its string form, for example "application/json", and emits it as
    // a string literal.
    return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
        .addMember("value", "$S", mediaType)
        .build();
  }

  private AnnotationSpec getMetadataScopeAnnotation() {
    AnnotationSpec.Builder builder = AnnotationSpec.builder(MetadataScope.class);
    // A generated output resolver is used only when it reports that a resolver is required;
    // otherwise the trigger's own metadata scope, if any, supplies the resolvers.
    if (outputMetadataResolver != null && outputMetadataResolver.getRequiresMetadataResolver()) {
      builder.addMember("outputResolver", "$T.class", ClassName.get(outputMetadataResolver.getPackage(),
                                                                    outputMetadataResolver.getClassName()));
    } else {
      // When neither source applies, the annotation ends up with only attributesResolver.
      if (StringUtils.isNotBlank(trigger.getMuleMetadataScope())) {
        // The first parameter declaring a metadata key id provides the keys resolver
        trigger.getParameters().stream().filter(p -> StringUtils.isNotBlank(p.getMuleMetadataKeyId())).findFirst()
            .ifPresent(p -> builder.addMember("keysResolver", "$T.class",
                                             MuleAnnotationsUtils.getClassName(p.getMuleMetadataKeyId())));
        builder.addMember("outputResolver", "$T.class", MuleAnnotationsUtils.getClassName(trigger.getMuleMetadataScope()));
      }
    }
    // The attributes resolver always comes from the connector, whichever branch ran above.
    builder.addMember("attributesResolver", "$T.class", sdkConnector.getOutputAttributesResolver());
    return builder.build();
  }

  private AnnotationSpec generateSidecarAnnotation() {
    // Applied to sidecar triggers.
    return AnnotationSpec.builder(Ignore.class).build();
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember(VALUE_MEMBER, "$S", trigger.getDisplayName())
        .build();
  }

  private AnnotationSpec generateAliasAnnotation() {
    return AnnotationSpec.builder(Alias.class)
        .addMember(VALUE_MEMBER, "$S", trigger.getAlias())
        .build();
  }

  private SdkResolverTemplate buildSampleData() {
    // May return null, in which case the class gets no SampleData annotation and applyTemplates
    // generates no sample-data resolver.
    return SdkSampleDataFactory.getSdkSampleDataResolver(trigger, connectorModel, sdkConnector,
                                                         getJavaClassName(), sdkParameters, outputDir, runConfiguration);
  }

  private void addSampleDataAnnotation(TypeSpec.Builder triggerClassBuilder) {
    if (sdkSampleDataProvider != null) {
      AnnotationSpec sampleDataAnnotation = AnnotationSpec.builder(SampleData.class)
          .addMember(VALUE_MEMBER, "$T.class", sdkSampleDataProvider.getTypeName())
          .build();
      triggerClassBuilder.addAnnotation(sampleDataAnnotation);
    }
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Runs first because it sets sdkSampleDataProvider, which is checked below.
    generateTriggerClass();
    if (this.outputMetadataResolver != null) {
      this.outputMetadataResolver.applyTemplates();
    }
    if (this.sdkSampleDataProvider != null) {
      this.sdkSampleDataProvider.applyTemplates();
    }
  }
}
