/*
 * Generates the SDK operation code for an operation whose input metadata is a multipart type. The
 * constructor turns each declared part into an SdkContent, plus a filename SdkParameter for file
 * parts, and keeps them in sdkParts. The generated operation body calls withMultipart with three
 * things: a builder chain that adds every part, the outer callback, and a lambda that receives the
 * built body and runs the request. The same sdkParts list, in the same order, also drives the
 * generated method parameters, their Javadoc and the order in which templates are applied.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.internal.util.StreamUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkContent;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.ParameterSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.mule.runtime.api.util.Reference;

/**
 * implementation of the {@link SdkOperation} for an operation that have multipart
 */
public class SdkMultipartOperation extends SdkOperation {

  /**
   * Name of a local variable in the generated code. It holds a Reference to the resolved custom
   * parameter bindings; it is declared in generateOperationMainMethodBody and read back through
   * ".get()" when the request is built.
   */
  private static final String CUSTOM_PARAMETERS_BINDINGS_REF_NAME = "customParameterBindingsRef";

  /**
   * Representation of a MultiPart part
   */
  private static class SdkMultipartPart {

    /**
     * Connector Model part metadata
     */
    private final PartParameter partParameter;
    /**
     * Operation multipart parts
     */
    private final SdkContent partContent;
    /**
     * The filename parameter of the part, filled only with file parts
     */
    @Nullable
    private final SdkParameter partFilename;

    /**
     * partFilename is null for non-file parts, so callers must test it or test isFilePart before
     * using it.
     */
    SdkMultipartPart(PartParameter partParameter, SdkContent partContent,
                     @Nullable SdkParameter partFilename) {
      this.partParameter = partParameter;
      this.partContent = partContent;
      this.partFilename = partFilename;
    }

    public PartParameter getPartParameter() {
      return partParameter;
    }

    public SdkContent getPartContent() {
      return partContent;
    }

    public SdkParameter getPartFilename() {
      return partFilename;
    }
  }

  /**
   * Assigned once in the constructor; its order follows multipartContent.getParts().
   */
  private final List<SdkMultipartPart> sdkParts;

  public SdkMultipartOperation(Path outputDir, ConnectorModel connectorModel,
                               SdkConnector sdkConnector, ConnectorOperation operation,
                               RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // sdkParts is assigned only after this super call returns, so any override that super invokes
    // on this instance would still see it as null.
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);

    // Precondition: the operation's input metadata must be a MultipartTypeDefinition, otherwise
    // this cast throws ClassCastException.
    MultipartTypeDefinition multipartContent = (MultipartTypeDefinition) operation.getInputMetadata();

    this.sdkParts =
        buildSdkMultipartParts(outputDir, connectorModel, sdkConnector, operation, multipartContent);
  }

  protected List<SdkMultipartPart> buildSdkMultipartParts(Path outputDir, ConnectorModel connectorModel,
                                                          SdkConnector sdkConnector, ConnectorOperation operation,
                                                          MultipartTypeDefinition multipartContent)
      throws TemplatingException {
    List<SdkMultipartPart> parts = new ArrayList<>();
    for (PartParameter partParameter : multipartContent.getParts()) {
      SdkContent partContent =
          new SdkContent(outputDir, connectorModel, sdkConnector, operation,
                         partParameter.getTypeDefinition(), SdkContent.SdkContentKind.PART,
                         partParameter.getExternalName(), partParameter.getParameterIdentifier(),
                         Optional.empty(), this, runConfiguration);
      // Only file parts get a filename parameter; for all other parts the slot stays null.
      SdkParameter filenameParameter =
          partParameter.isFilePart()
              ? new SdkParameter(
                                 outputDir, connectorModel, sdkConnector, getJavaClassName(),
                                 getFilenameParameter(partParameter), this, runConfiguration)
              : null;
      SdkMultipartPart sdkMultipartPart =
          new SdkMultipartPart(partParameter, partContent, filenameParameter);
      parts.add(sdkMultipartPart);
    }
    return parts;
  }

  /**
   * Creates a {@link Parameter} for the filename of a part
   *
   * @param partParameter the part {@link PartParameter}
   * @return the created parameter
   */
  private Parameter getFilenameParameter(PartParameter partParameter) {
    // For a part with external name "doc" and display name "Document", this yields external name
    // "doc-part-filename" and display name "Document Filename". The same string is used as both
    // names of the builder, and the parameter is a required STRING built against a fresh
    // TypeSchemaPool.
    String externalName = String.format("%s-part-filename", partParameter.getExternalName());
    ParameterBuilder paramBuilder =
        new ParameterBuilder(ParameterType.PART, externalName, externalName)
            .displayName(String.format("%s Filename", partParameter.getDisplayName()))
            .description(String.format(
                                       "The name of the file being sent in the '%s' part. (just the name, do not include path).",
                                       partParameter.getDisplayName()))
            .summary(partParameter.getSummary()).required(true);
    paramBuilder.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    return paramBuilder.buildParameter(new TypeSchemaPool(), Optional.empty());
  }

  @Override
  protected void addSetBodyMethod(CodeBlock.Builder methodBody) {
    // "body" refers to the first parameter of the multipart callback lambda emitted by
    // generateOperationMethodBaseMainBody, not to an operation content parameter.
    methodBody.add(".setBody(body, overrides.getStreamingType())");
  }

  /**
   * Generates the main body of a multipart operation: the parts are added to a multipart builder and the request is
   * performed inside the callback that receives the built body.
   */
  @Override
  public CodeBlock generateOperationMethodBaseMainBody() {

    // The argument must match the second lambda parameter name emitted below, so the request code
    // completes through the multipart callback.
    CodeBlock consumerBody = generateOperationMainMethodBody("multipartCallback");

    // Emits withMultipart(builder -> builder.addPart(...)... , callback, (body, multipartCallback)
    // -> { ... }). The lambda parameter names "body" and "multipartCallback" are referenced by
    // addSetBodyMethod and by the consumer body.
    return CodeBlock.builder()
        .add("withMultipart(builder -> $L , callback, (body, multipartCallback) -> { $L });",
             generateMultipartBuilderCodeBlock(), consumerBody)
        .build();
  }

  @Override
  protected CodeBlock generateOperationMainMethodBody(String callbackParameterName) {

    CodeBlock.Builder methodBody = CodeBlock.builder();

    methodBody.add(generateAuxParameterBindings());
    methodBody.add(toCursorProviderMapCodeBlock("parameterBindings"));
    // Emits a declaration of the form "Reference<Map> customParameterBindingsRef = new
    // Reference<>(StreamUtils.resolveCursorProvider(customParameterBindings));". The request code
    // reads it back through ".get()".
    methodBody.add(
                   "$1T<$2T> $3L = new $1T<>($4T.resolveCursorProvider($5L));",
                   Reference.class, Map.class, CUSTOM_PARAMETERS_BINDINGS_REF_NAME,
                   StreamUtils.class, "customParameterBindings");
    methodBody.add(generateRestRequestBuilder());

    // Passes "parameterBindings" together with the dereferenced Reference as the binding
    // expressions for the request.
    generateDoRequestMethod(callbackParameterName, methodBody, "parameterBindings",
                            CUSTOM_PARAMETERS_BINDINGS_REF_NAME + ".get()");
    return methodBody.build();
  }

  protected CodeBlock generateMultipartBuilderCodeBlock() {
    CodeBlock.Builder multipartBuilderCodeBlockBuilder = CodeBlock.builder().add("builder");

    // With no parts, only the bare "builder" is emitted, and no boundary is set.
    if (!sdkParts.isEmpty()) {
      for (SdkMultipartPart sdkPart : sdkParts) {
        if (sdkPart.getPartParameter().isFilePart()) {
          // Emits .addFilePart(name, filenameGetter, contentVar). getPartFilename is non-null here
          // because file parts received a filename parameter at construction.
          multipartBuilderCodeBlockBuilder.add(".addFilePart($S, $L, $L)",
                                               sdkPart.getPartParameter().getExternalName(),
                                               sdkPart.getPartFilename().getStringValueGetter(),
                                               sdkPart.getPartContent().getContentParameterJavaName());
        } else {
          multipartBuilderCodeBlockBuilder.add(".addPart($S, $L)",
                                               sdkPart.getPartParameter().getExternalName(),
                                               sdkPart.getPartContent().getContentParameterJavaName());
        }
      }
      // A fixed boundary literal is appended once, after all parts, so every generated multipart
      // request uses the same boundary.
      multipartBuilderCodeBlockBuilder.add(".setBoundary(\"__rc2_34b212\")");
    }
    return multipartBuilderCodeBlockBuilder.build();
  }

  /**
   * Generates and appends the content parameters.
   * The content parameters are the {@code InputStream}s that correspond to the multipart parts.
   *
   * @return A {@link ImmutablePair} tuple with the list of {@link ParameterSpec} corresponding to the content parameters
   *         and the {@link CodeBlock.Builder} with the generated Javadoc fragments corresponding to the content parameters
   */
  @Override
  protected Pair<List<ParameterSpec>, CodeBlock.Builder> generateContentParameters(boolean withAnnotations) {
    List<ParameterSpec> parameterSpecs = new ArrayList<>();
    CodeBlock.Builder javaDoc = CodeBlock.builder();
    // Each part contributes its content parameter, and then its filename parameter when present,
    // so the Javadoc lines and the ParameterSpecs stay in the same order.
    for (SdkMultipartPart sdkPart : sdkParts) {
      javaDoc.add("@param $L $L\n", sdkPart.getPartContent().getContentParameterJavaName(),
                  "The content of the '" + sdkPart.getPartParameter().getDisplayName() + "' part.");
      parameterSpecs.add(sdkPart.getPartContent().generateContentParameter(withAnnotations));
      if (sdkPart.getPartFilename() != null) {
        javaDoc.add("@param $L $L\n", sdkPart.getPartFilename().getJavaName(),
                    "The filename of the '" + sdkPart.getPartParameter().getDisplayName()
                        + "' part (just the name, do not include path).");
        parameterSpecs.add(sdkPart.getPartFilename().generateParameterParameter(withAnnotations).build());
      }
    }

    return new ImmutablePair<>(parameterSpecs, javaDoc);
  }

  @Override
  protected SdkContent buildContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                    ConnectorOperation operation) {
    // Multipart operations build one content per part instead.
    return null;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    for (SdkMultipartPart sdkPart : this.sdkParts) {
      sdkPart.getPartContent().applyTemplates();
      // A null filename marks a non-file part, which has no filename entity to template.
      if (sdkPart.getPartFilename() != null) {
        sdkPart.getPartFilename().applyTemplates();
      }
    }
    // Apply templates for the parent entity at the end of the process.
    super.applyTemplates();
  }
}
