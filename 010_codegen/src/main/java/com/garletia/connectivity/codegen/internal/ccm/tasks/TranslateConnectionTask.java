/*
 * Turns one security scheme of the API, looked up by ID in the ApiContext, into a Weave AST that
 * defines a connection. Without an ID it builds a no-auth connection; http basic and bearer
 * schemes and API-key schemes become calls to the matching provider definition, OAuth 2.0 is
 * refused, and any other type fails with a CodegenFailureException. Every library function or type
 * the result refers to is resolved through the TaskContext against the location from getLocation,
 * which asks the configured customization handler where the connection belongs and tags that
 * location with the connection annotation. handleFailure passes failures, together with the
 * scheme, to the configured error handler.
 */
package com.garletia.connectivity.codegen.internal.ccm.tasks;

import static com.garletia.connectivity.codegen.internal.Helpers.STRING_TYPE;
import static com.garletia.connectivity.codegen.internal.Helpers.call;
import static com.garletia.connectivity.codegen.internal.Helpers.fieldNode;
import static com.garletia.connectivity.codegen.internal.Helpers.keyType;
import static com.garletia.connectivity.codegen.internal.Helpers.objectNode;
import static com.garletia.connectivity.codegen.internal.Helpers.paramNode;
import static com.garletia.connectivity.codegen.internal.Helpers.select;
import static com.garletia.connectivity.codegen.internal.Helpers.seq;
import static com.garletia.connectivity.codegen.internal.Helpers.string;
import static com.garletia.connectivity.codegen.internal.Helpers.variableNode;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.API_KEY_AUTH_SCHEMA;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.BASIC_AUTH_SCHEMA;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.BEARER_AUTH_SCHEMA;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.CONNECTION_ELEMENT;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.DEFINE_API_KEY_HTTP_CONNECTION_PROVIDER;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.DEFINE_BASIC_HTTP_CONNECTION_PROVIDER;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.DEFINE_BEARER_HTTP_CONNECTION_PROVIDER;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.DEFINE_HTTP_CONNECTION;
import static com.garletia.connectivity.codegen.internal.LibraryLocations.HTTP_CONNECTION_PROVIDER_SCHEMA;

import amf.apicontract.client.platform.model.domain.security.ApiKeySettings;
import amf.apicontract.client.platform.model.domain.security.HttpSettings;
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

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.functions.FunctionCallNode;
import org.mule.weave.v2.parser.ast.functions.FunctionNode;
import org.mule.weave.v2.parser.ast.functions.FunctionParameters;
import org.mule.weave.v2.parser.ast.types.IntersectionTypeNode;
import org.mule.weave.v2.parser.ast.types.KeyValueTypeNode;
import org.mule.weave.v2.parser.ast.types.ObjectTypeNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

/**
 * Task that takes an AMF security scheme as input, and maps it to a connection definition. The
 * location of the result is provided by a customization handler.
 */
public class TranslateConnectionTask implements CodegenTask<AstNode> {

  /**
   * A null ID means the no-auth connection; it also selects the placeholder returned by getID.
   */
  private final @Nullable String schemeId;

  public TranslateConnectionTask() {
    this.schemeId = null;
  }

  public TranslateConnectionTask(String schemeId) {
    this.schemeId = schemeId;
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
    SecurityScheme scheme = getSecurityScheme(context);
    if (scheme == null) {
      // No security scheme, produce a no-auth connection and return early
      return buildNoAuthConnectionNode(context);
    }
    // Type names are matched as exact strings, so the API-key case must read "Api Key" with that
    // spacing and case.
    switch (scheme.type().value()) {
      case "http":
        {
          // The cast relies on an http scheme carrying HttpSettings; the subtype string then picks
          // the provider, for example "basic" or "bearer".
          HttpSettings settings = (HttpSettings) scheme.settings();
          String subtype = settings.scheme().value();
          return switch (subtype) {
            case "basic" -> buildBasicAuthConnectionNode(context);
            case "bearer" -> buildBearerAuthConnectionNode(context);
            // Any other http subtype, such as "digest", fails here so the error handler can decide
            // what to produce instead.
            default -> throw new CodegenFailureException(
                getElementType(), "Unsupported http authentication scheme (" + subtype + ")");
          };
        }
      case "Api Key":
        {
          ApiKeySettings settings = (ApiKeySettings) scheme.settings();
          return buildApiKeyAuthConnectionNode(
              context, settings.in().value(), settings.name().value());
        }
      case "OAuth 2.0":
        // Unlike the other branches this throws UnsupportedOperationException rather than
        // CodegenFailureException, since OAuth2 schemes are translated per flow by the dedicated
        // task.
        throw new UnsupportedOperationException(
            "OAuth2 is not supported for this task, use TranslateOAuth2ConnectionTask instead.");
      default:
        throw new CodegenFailureException(
            getElementType(), "Unsupported security scheme type (" + scheme.type().value() + ")");
    }
  }

  /**
   * Builds an object with a connect call and an authenticationType of custom/no-auth. Both schema
   * mappers are the identity function, and the request mapper takes the auth value and the request
   * and returns the request unchanged, so no credentials are added.
   */
  private AstNode buildNoAuthConnectionNode(CodegenContext context) {
    TaskContext taskContext = context.getContext(TaskContext.class);
    AstNode identity =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("v"))),
            variableNode("v"),
            Option.empty(),
            Option.empty());
    AstNode returnSecondParam =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("auth"), paramNode("req"))),
            variableNode("req"),
            Option.empty(),
            Option.empty());
    WeaveTypeNode schema =
        taskContext.referenceType(getLocation(context), HTTP_CONNECTION_PROVIDER_SCHEMA);
    // The same provider schema type is passed twice as the type arguments, since the identity
    // mappers leave the schema shape unchanged.
    FunctionCallNode connectFunction =
        Helpers.call(
            taskContext.reference(getLocation(context), DEFINE_HTTP_CONNECTION),
            List.of(schema, schema),
            identity,
            identity,
            returnSecondParam);
    return objectNode(
        fieldNode("connect", connectFunction),
        fieldNode(
            "authenticationType",
            objectNode(fieldNode("type", string("custom")), fieldNode("subType", string("no-auth"))))); // No auth
  }

  /**
   * Produces a call to the basic provider definition, typed with the basic auth schema intersected
   * with baseUri, plus one function copying username and password out of the schema and one
   * copying baseUri.
   */
  private AstNode buildBasicAuthConnectionNode(CodegenContext context) {
    AstNode buildBasicAuthSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("username", select(variableNode("schema"), "username")),
                Helpers.fieldNode("password", select(variableNode("schema"), "password"))),
            Option.empty(),
            Option.empty());
    AstNode buildConnectionSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("baseUri", select(variableNode("schema"), "baseUri"))),
            Option.empty(),
            Option.empty());
    TaskContext taskContext = context.getContext(TaskContext.class);
    return Helpers.call(
        taskContext.reference(getLocation(context), DEFINE_BASIC_HTTP_CONNECTION_PROVIDER),
        List.of(authSchema(context, BASIC_AUTH_SCHEMA)),
        buildBasicAuthSchema,
        buildConnectionSchema);
  }

  /**
   * Same shape as the basic case, except that the credential mapper copies only the token field.
   */
  private AstNode buildBearerAuthConnectionNode(CodegenContext context) {
    AstNode buildBearerAuthSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("token", select(variableNode("schema"), "token"))),
            Option.empty(),
            Option.empty());
    AstNode buildConnectionSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("baseUri", select(variableNode("schema"), "baseUri"))),
            Option.empty(),
            Option.empty());
    TaskContext taskContext = context.getContext(TaskContext.class);
    return call(
        taskContext.reference(getLocation(context), DEFINE_BEARER_HTTP_CONNECTION_PROVIDER),
        List.of(authSchema(context, BEARER_AUTH_SCHEMA)),
        buildBearerAuthSchema,
        buildConnectionSchema);
  }

  /**
   * The in and name values come from the scheme's ApiKeySettings and are emitted as string
   * literals in an extra attributes argument, e.g. in "header" with name "X-API-Key"; the mapper
   * copies only apiKey.
   */
  private AstNode buildApiKeyAuthConnectionNode(CodegenContext context, String in, String name) {
    AstNode buildApiKeyAuthSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("apiKey", select(variableNode("schema"), "apiKey"))),
            Option.empty(),
            Option.empty());
    AstNode buildConnectionSchema =
        FunctionNode.apply(
            FunctionParameters.apply(seq(paramNode("schema"))),
            objectNode(
                Helpers.fieldNode("baseUri", select(variableNode("schema"), "baseUri"))),
            Option.empty(),
            Option.empty());
    AstNode attributes =
        objectNode(fieldNode("in", string(in)), fieldNode("name", string(name)));
    TaskContext taskContext = context.getContext(TaskContext.class);
    return call(
        taskContext.reference(getLocation(context), DEFINE_API_KEY_HTTP_CONNECTION_PROVIDER),
        List.of(authSchema(context, API_KEY_AUTH_SCHEMA)),
        buildApiKeyAuthSchema,
        buildConnectionSchema,
        attributes);
  }

  /**
   * An object type with a single baseUri key of string type, intersected into every auth schema so
   * generated connections always accept a base URI.
   */
  private static final WeaveTypeNode BASE_URI_TYPE =
      ObjectTypeNode.apply(
          seq(KeyValueTypeNode.apply(keyType("baseUri"), STRING_TYPE, false, false)),
          Option.empty(),
          Option.empty(),
          false,
          false,
          seq());

  /**
   * Combines the referenced credential type with BASE_URI_TYPE, so the generated schema requires
   * both the credential fields and baseUri.
   */
  private WeaveTypeNode authSchema(CodegenContext context, CodeSourceLocation typeFQN) {
    return IntersectionTypeNode.apply(
        seq(
            context.getContext(TaskContext.class).referenceType(getLocation(context), typeFQN),
            BASE_URI_TYPE),
        Option.empty(),
        Option.empty(),
        seq());
  }

  @Override
  public String getID() {
    // No-auth connections have no scheme ID, so a fixed placeholder keeps the ID non-null.
    return schemeId == null ? "$$NO-AUTH$$" : schemeId;
  }

  @Override
  public String getElementType() {
    return "connection";
  }

  @Override
  public Optional<AstNode> handleFailure(CodegenContext context, CodegenFailureException failure) {
    // The flow argument is null because these schemes are not OAuth2 flows; for no-auth the scheme
    // is null as well.
    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    return configuration
        .getErrorHandler()
        .onConnectionError(failure, new AmfConnection(getSecurityScheme(context), null));
  }

  @Override
  public CodeSourceLocation getLocation(CodegenContext context) {
    CcmTranslatorConfig configuration = context.getConfiguration(CcmTranslatorConfig.class);
    // This is recomputed on every call, and each builder calls it once per reference, repeating
    // the scheme lookup each time.
    CodeSourceLocation location =
        configuration
            .getCustomizationHandler()
            .getLocationForConnection(new AmfConnection(getSecurityScheme(context), null));
    return location.addAnnotation(CONNECTION_ELEMENT, Map.of(), false);
  }

  private @Nullable SecurityScheme getSecurityScheme(CodegenContext context) {
    // An unknown ID throws IllegalStateException, and the cast assumes the element found under
    // that ID is a SecurityScheme.
    return schemeId != null
        ? (SecurityScheme)
            context
                .getContext(ApiContext.class)
                .findById(schemeId)
                .orElseThrow(
                    () -> new IllegalStateException("Unable to find security scheme with ID " + schemeId))
        : null;
  }
}
