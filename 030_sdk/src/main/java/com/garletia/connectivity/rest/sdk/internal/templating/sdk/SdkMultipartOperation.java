/*
 * Generates a connector operation whose request body is multipart, with one content parameter per
 * part instead of a single body content. The constructor turns each part of the operation's
 * multipart input metadata into an SdkContent, plus an extra filename SdkParameter for file parts.
 * These drive the method's parameters and Javadoc, the builder chain that assembles the body, and
 * template generation. The generated body wraps the inherited operation body inside a
 * withMultipart call whose builder lambda adds each part in order.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

public class SdkMultipartOperation extends SdkOperation {

  /**
   * Built once in the constructor, in the same order as the parts in the input metadata. That
   * order is kept in both the method signature and the builder chain.
   */
  private final List<SdkMultipartPart> sdkParts;

  /**
   * Groups a part with its content and its filename parameter. The filename parameter exists only
   * for file parts and is null otherwise.
   */
  private static class SdkMultipartPart {
    private final PartParameter partParameter;
    private final SdkContent partContent;
    private final SdkParameter partFilename;

    SdkMultipartPart(PartParameter partParameter,
                     SdkContent partContent,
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

  public SdkMultipartOperation(Path outputDir, ConnectorModel connectorModel,
                               SdkConnector sdkConnector, ConnectorOperation operation,
                               RestSdkRunConfiguration runConfiguration) throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
    // The cast assumes the operation's input metadata is a MultipartTypeDefinition and throws
    // ClassCastException otherwise.
    MultipartTypeDefinition multipartContent = (MultipartTypeDefinition) operation.getInputMetadata();
    // Parts are built after the superclass constructor, since building them calls getJavaClassName
    // and reads the inherited runConfiguration.
    this.sdkParts = buildSdkMultipartParts(outputDir, connectorModel, sdkConnector, operation, multipartContent);
  }

  protected List<SdkMultipartPart> buildSdkMultipartParts(Path outputDir,
                                                          ConnectorModel connectorModel,
                                                          SdkConnector sdkConnector,
                                                          ConnectorOperation operation,
                                                          MultipartTypeDefinition multipartContent)
    throws TemplatingException {
    List<SdkMultipartPart> parts = new ArrayList<>();
    // Only the first part is marked as the primary content
    boolean primary = true;
    for (PartParameter partParameter : multipartContent.getParts()) {
      SdkContent partContent = new SdkContent(outputDir, connectorModel, sdkConnector, operation,
        partParameter.getTypeDefinition(), SdkContent.SdkContentKind.PART, partParameter.getExternalName(), primary,
        runConfiguration);
      // Only file parts get a filename parameter. With parts meta and avatar, where only avatar is
      // a file part, the list holds meta with a null filename and then avatar with a filename
      // parameter.
      SdkParameter filenameParameter = partParameter.isFilePart()
        ? new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), getFilenameParameter(partParameter), this, runConfiguration)
        : null;
      SdkMultipartPart sdkMultipartPart = new SdkMultipartPart(partParameter, partContent,
        filenameParameter);
      parts.add(sdkMultipartPart);
      primary = false;
    }
    return parts;
  }

  /**
   * Builds a string parameter for the file name. A part with display name Avatar and external name
   * avatar gives the display name Avatar Filename and the name avatar-part-filename.
   */
  private Parameter getFilenameParameter(PartParameter partParameter) {
    return new Parameter(partParameter.getDisplayName() + " Filename",
      partParameter.getExternalName() + "-part-filename",
      ParameterType.PART,
      TypeDefinition.simpleStringType(),
      "The name of the file being sent in the '" + partParameter.getDisplayName() + "' part. (just the name, do not include path).",
      true, null,
      false, new LinkedList<>(), null);
  }

  @Override
  protected void addSetBodyMethod(CodeBlock.Builder methodBody) {
    // Sets the assembled multipart body and passes the overrides' streaming type. Here body is the
    // consumer lambda parameter named in generateOperationMethodBody.
    methodBody.add(".setBody(body, overrides.getStreamingType())");
  }

  @Override
  public CodeBlock generateOperationMethodBody() {
    // Generates the inherited body with multipartCallback as the callback name, so that it runs
    // inside the consumer lambda, where body and multipartCallback are the lambda's parameters.
    CodeBlock consumerBody = generateOperationMethodBody("multipartCallback");
    return CodeBlock.builder()
      .add("withMultipart(builder -> $L , callback, (body, multipartCallback) -> { $L });",
        generateMultipartBuilderCodeBlock(), consumerBody)
      .build();
  }

  protected CodeBlock generateMultipartBuilderCodeBlock() {
    CodeBlock.Builder multipartBuilderCodeBlockBuilder = CodeBlock.builder()
      .add("builder");
    // With no parts the chain is just builder, and no boundary is set.
    if (!this.sdkParts.isEmpty()) {
      for (SdkMultipartPart sdkPart : this.sdkParts) {
        if (sdkPart.getPartParameter().isFilePart()) {
          // File parts always received a filename parameter in buildSdkMultipartParts, so
          // getPartFilename is non-null here.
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
      // A fixed boundary string is appended after all parts. For parts meta and then avatar (a
      // file part), the chain reads builder.addPart("meta", ...).addFilePart("avatar", ...,
      // ...).setBoundary(...).
      multipartBuilderCodeBlockBuilder.add(".setBoundary(\"__rc2_34b212\")");
    }
    return multipartBuilderCodeBlockBuilder.build();
  }

  @Override
  protected void addContentParameters(CodeBlock.Builder javaDoc, MethodSpec.Builder methodBuilder) {
    // For each part the content parameter comes first, followed by its filename parameter for a
    // file part, and each gets a matching @param Javadoc line.
    for (SdkMultipartPart sdkPart : sdkParts) {
      methodBuilder.addParameter(sdkPart.getPartContent().generateContentParameter());

      javaDoc.add("@param $L $L\n", sdkPart.getPartContent().getContentParameterJavaName(),
        "The content of the '" + sdkPart.getPartParameter().getDisplayName() + "' part.");

      if (sdkPart.getPartFilename() != null) {
        methodBuilder.addParameter(sdkPart.getPartFilename().generateParameterParameter().build());
        javaDoc.add("@param $L $L\n", sdkPart.getPartFilename().getJavaName(),
          "The filename of the '" + sdkPart.getPartParameter().getDisplayName() + "' part (just the name, do not include path).");
      }
    }
  }

  @Override
  protected SdkContent buildContent(Path outputDir, ConnectorModel connectorModel,
                                    SdkConnector sdkConnector, ConnectorOperation operation) {
    // No single body content is built. The parts' contents supply the content parameters through
    // addContentParameters instead.
    return null;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Part contents and filename parameters write their templates before the inherited operation
    // templates are applied.
    for (SdkMultipartPart sdkPart : sdkParts) {
      sdkPart.getPartContent().applyTemplates();
      if (sdkPart.getPartFilename() != null) {
        sdkPart.getPartFilename().applyTemplates();
      }
    }
    super.applyTemplates();
  }
}
