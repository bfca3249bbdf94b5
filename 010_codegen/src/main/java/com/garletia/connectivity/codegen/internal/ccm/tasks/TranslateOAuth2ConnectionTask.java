/*
 * Turns one flow of an OAuth 2.0 security scheme into a Weave AST call to the OAuth2 connection
 * definition. The scheme and flow IDs are resolved again on every use by getSchemeAndFlow, which
 * throws unless the scheme exists, has type OAuth 2.0, and contains the flow. doTranslate reads
 * the grant type, scopes and URLs from the flow, renames two AMF grant types, asks the
 * configuration where the token is placed, and passes an attributes object alongside two mapping
 * functions and an intersected schema type. getLocation and handleFailure both hand the scheme and
 * flow to the configured customization and error handlers.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.STRING_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.asSeq;
import static com.garletia.connectivity.codegen.internal.Helpers.call;
import static com.garletia.connectivity.codegen.internal.Helpers.keyType;
import static com.garletia.connectivity.codegen.internal.Helpers.objectNode;
import static com.garletia.connectivity.codegen.internal.Helpers.paramNode;
import static com.garletia.connectivity.codegen.internal.Helpers.select;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.codegen.internal.Helpers.string;
import static com.garletia.connectivity.codegen.internal.Helpers.variableNode;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.CONNECTION_ELEMENT;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.DEFINE_O_AUTH_2_CONNECTION;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.O_AUTH_2_AUTH_SCHEMA;

import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;

import com.garletia.connectivity.codegen.api.ccm.config.AmfConnection;
import com.garletia.connectivity.codegen.api.ccm.config.CcmTranslatorConfig;
import com.garletia.connectivity.codegen.api.config.TranslatorConfig;
import com.garletia.connectivity.codegen.internal.Helpers;
import com.garletia.connectivity.codegen.internal.contexts.ApiContext;
import com.garletia.connectivity.codegen.internal.contexts.CodegenContext;
import com.garletia.connectivity.codegen.internal.contexts.TaskContext;
import com.garletia.connectivity.codegen.internal.errors.CodegenFailureException;
import com.garletia.connectivity.codegen.internal.tasks.CodegenTask;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.functions.FunctionNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameters;
import org.mule.weave.v2.parser.ast.structure.ArrayNode;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

/**
 * Task that takes an AMF security scheme OAuth2 flow as input, and maps it to a connection
 * definition. The location of the result is provided by a customization handler.
 */
public class TranslateOAuth2ConnectionTask implements CodegenTask<AstNode> {

  /**
   * Matched against each flow's id with equals, so it must be the exact ID the API model assigns.
   */
  private final String flowId;
  private final String schemeId;

  public TranslateOAuth2ConnectionTask(String schemeId, String flowId) {
    this.schemeId = schemeId;
    this.flowId = flowId;
  }

  @Override
  public Set<Class<?>> getRequiredContexts() {
    return Set.of(TaskContext.class, ApiContext.class);
  }

  @Override
  public Set<Class<? extends TranslatorConfig<?, ?, ?>>> getRequiredConfigurations() {
    return Set.of(CcmTranslatorConfig.class);
  }

  @Override
  public AstNode doTranslate(CodegenContext context) {
    Entry<SecurityScheme, OAuth2Flow> schemeAndFlow = getSchemeAndFlow(context);
    SecurityScheme scheme = schemeAndFlow.getKey();
    OAuth2Flow flow = schemeAndFlow.getValue();

    String grantType = flow.flow().value();
    // A lazy stream, consumed only once, when the scopes array is built near the end of this
    // method.
    Stream<String> scopes = flow.scopes().stream().map(v -> v.name().value());
    String refreshURL = flow.refreshUri().value();
    String authorizationURL = flow.authorizationUri().value();
    String tokenURL = flow.accessTokenUri().value();

    // Map AMF grant type names to the ones used by the connection
    if ("accessCode".equals(grantType)) {
      grantType = "authorizationCode";
    } else if ("application".equals(grantType)) {
      grantType = "clientCredentials";
    }

    AstNode buildOAuth2AuthSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("accessToken", select(variableNode("schema"), "accessToken"))),
            Option.empty(),
            Option.empty());
    AstNode buildConnectionSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("baseUri", select(variableNode("schema"), "baseUri"))),
            Option.empty(),
            Option.empty());

    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    String placement =
        configuration.getOAuth2Placement(new AmfConnection(scheme, flow));

    // Capacity six covers grantType, placement, the three optional URLs and scopes.
    List<AstNode> attributeFields = new ArrayList<>(6);
    attributeFields.add(Helpers.fieldNode("grantType", string(grantType)));
    attributeFields.add(Helpers.fieldNode("placement", string(placement)));

    // Null or empty URLs are left out entirely, so a client-credentials flow with no authorization
    // URL gets no authorizationUrl field at all.
    if (authorizationURL != null && !authorizationURL.isEmpty()) {
      attributeFields.add(Helpers.fieldNode("authorizationUrl", string(authorizationURL)));
    }
    if (tokenURL != null && !tokenURL.isEmpty()) {
      attributeFields.add(Helpers.fieldNode("tokenUrl", string(tokenURL)));
    }
    if (refreshURL != null && !refreshURL.isEmpty()) {
      attributeFields.add(Helpers.fieldNode("refreshUrl", string(refreshURL)));
    }
    // Scopes are always written, as an empty array when the flow declares none.
    attributeFields.add(
        Helpers.fieldNode(
            "scopes", ArrayNode.apply(asSeq(scopes.map(Helpers::string).toList()), seq())));
    AstNode attributes = objectNode(attributeFields);

    TaskContext taskContext = context.getContext(TaskContext.class);
    // getLocation is called here and again for the function reference, and each call repeats the
    // scheme and flow lookup.
    WeaveTypeNode baseAuthSchema =
        taskContext.referenceType(getLocation(context), O_AUTH_2_AUTH_SCHEMA);
    // The OAuth2 auth type is intersected with BASE_URI_TYPE so the generated schema carries both
    // accessToken and baseUri.
    WeaveTypeNode authSchema =
        IntersectionTypeNode.apply(
            seq(baseAuthSchema, BASE_URI_TYPE), Option.empty(), Option.empty(), seq());
    return call(
        taskContext.reference(getLocation(context), DEFINE_O_AUTH_2_CONNECTION),
        List.of(authSchema),
        buildOAuth2AuthSchema,
        buildConnectionSchema,
        attributes);
  }

  /**
   * An object type with one baseUri key of string type, built the same way as the constant in
   * TranslateConnectionTask.
   */
  private static final WeaveTypeNode BASE_URI_TYPE =
      ObjectTypeNode.apply(
          seq(KeyValueTypeNode.apply(keyType("baseUri"), STRING_TYPE, false, false)),
          Option.empty(),
          Option.empty(),
          false,
          false,
          seq());

  @Override
  public String getID() {
    // Combines both IDs, e.g. scheme "s1" and flow "f1" give "s1#f1", so each flow of a scheme
    // gets a distinct ID.
    return schemeId + "#" + flowId;
  }

  @Override
  public String getElementType() {
    return "connection";
  }

  @Override
  public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // The lookup runs again here, so if the scheme or flow cannot be resolved, this throws instead
    // of reaching the error handler.
    Entry<SecurityScheme, OAuth2Flow> schemeAndFlow = getSchemeAndFlow(context);
    SecurityScheme scheme = schemeAndFlow.getKey();
    OAuth2Flow flow = schemeAndFlow.getValue();
    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    return configuration.getErrorHandler().onConnectionError(failure, new AmfConnection(scheme, flow));
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    Entry<SecurityScheme, OAuth2Flow> schemeAndFlow = getSchemeAndFlow(context);
    SecurityScheme scheme = schemeAndFlow.getKey();
    OAuth2Flow flow = schemeAndFlow.getValue();
    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    CodeSourceLocation location =
        configuration.getCustomizationHandler().getLocationForConnection(new AmfConnection(scheme, flow));
    return location.addAnnotation(CONNECTION_ELEMENT, Map.of(), false);
  }

  private Entry<SecurityScheme, OAuth2Flow> getSchemeAndFlow(CodegenContext context) {
    ApiContext apiContext = context.getContext(ApiContext.class);
    SecurityScheme scheme =
        (SecurityScheme)
            apiContext
                .findById(schemeId)
                .orElseThrow(
                    () -> new IllegalStateException("Unable to find security scheme with ID " + schemeId));
    // The type must read exactly "OAuth 2.0"; this check is what makes the OAuth2Settings cast
    // below hold.
    if (!"OAuth 2.0".equals(scheme.type().value())) {
      throw new IllegalArgumentException("The provided scheme is not an OAuth2 scheme");
    }

    OAuth2Settings settings = (OAuth2Settings) scheme.settings();
    // findFirst means that if two flows share an ID, the first listed is used; no match throws
    // IllegalStateException.
    OAuth2Flow flow =
        settings.flows().stream()
            .filter(f -> flowId.equals(f.id()))
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("Unable to find flow with ID " + flowId));
    return new SimpleImmutableEntry<>(scheme, flow);
  }
}
