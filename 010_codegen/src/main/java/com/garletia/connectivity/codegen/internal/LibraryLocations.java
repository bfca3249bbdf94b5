/*
 * Holds the fixed locations of library symbols that generated code refers to, grouped by the
 * module that declares them. Each group has a private module constant, a helper that appends a
 * variable name to that module, and public constants built from it. All of them are static finals
 * set once during class initialization, so the declaration order matters. The symbol method builds
 * a location at run time from a fully qualified name instead of a predefined constant.
 */
package com.garletia.connectivity.codegen.internal;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

public class LibraryLocations {
  /**
   * A private constructor keeps this constant holder from being instantiated.
   */
  private LibraryLocations() {}

  /**
   * Reads MODEL_MODULE when called, so it only works for constants declared below that field.
   */
  private static CodeSourceLocation model(String variable) {
    return MODEL_MODULE.variable(variable);
  }

  /**
   * Static fields are initialized in textual order, so this module must stay above the constants
   * that call model(). If it moved below them, model() would see null and class initialization
   * would fail with a NullPointerException.
   */
  private static final CodeSourceLocation MODEL_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::Model");

  /**
   * Each constant names one variable inside the Model module, for example the module path followed
   * by defineTestConnection.
   */
  public static final CodeSourceLocation DEFINE_TEST_CONNECTION = model("defineTestConnection");
  public static final CodeSourceLocation ERROR = model("Error");
  public static final CodeSourceLocation FAILURE = model("failure");
  public static final CodeSourceLocation RESULT = model("Result");
  public static final CodeSourceLocation RESULT_FAILURE = model("ResultFailure");
  public static final CodeSourceLocation SUCCESS = model("success");
  public static final CodeSourceLocation UNEXPECTED_ERROR = model("UnexpectedError");
  public static final CodeSourceLocation UNEXPECTED_FAILURE = model("unexpectedFailure");

  /**
   * Like model(), this reads HTTP_MODULE at call time, so the constants that use it must come
   * after that field.
   */
  private static CodeSourceLocation http(String variable) {
    return HTTP_MODULE.variable(variable);
  }

  /**
   * The HTTP transport module supplies the auth schemas, the default 4XX and 5XX errors and
   * failures, the connection definitions and the request and response types listed below.
   */
  private static final CodeSourceLocation HTTP_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::transport::Http");

  public static final CodeSourceLocation API_KEY_AUTH_SCHEMA = http("ApiKeyAuthSchema");
  public static final CodeSourceLocation BASIC_AUTH_SCHEMA = http("BasicAuthSchema");
  public static final CodeSourceLocation BEARER_AUTH_SCHEMA = http("BearerAuthSchema");
  /**
   * The names come in pairs: a capitalized name such as Default4XXError and a lower-camel name
   * such as default4XXFailure are separate variables in the module.
   */
  public static final CodeSourceLocation DEFAULT_4XX_ERROR = http("Default4XXError");
  public static final CodeSourceLocation DEFAULT_4XX_FAILURE = http("default4XXFailure");
  public static final CodeSourceLocation DEFAULT_5XX_ERROR = http("Default5XXError");
  public static final CodeSourceLocation DEFAULT_5XX_FAILURE = http("default5XXFailure");
  public static final CodeSourceLocation DEFAULT_ERROR = http("DefaultError");
  public static final CodeSourceLocation DEFAULT_FAILURE = http("defaultFailure");
  public static final CodeSourceLocation DEFINE_API_KEY_HTTP_CONNECTION_PROVIDER =
      http("defineApiKeyHttpConnectionProvider");
  public static final CodeSourceLocation DEFINE_BASIC_HTTP_CONNECTION_PROVIDER =
      http("defineBasicHttpConnectionProvider");
  public static final CodeSourceLocation DEFINE_BEARER_HTTP_CONNECTION_PROVIDER =
      http("defineBearerHttpConnectionProvider");
  public static final CodeSourceLocation DEFINE_HTTP_CONNECTION = http("defineHttpConnection");
  public static final CodeSourceLocation DEFINE_O_AUTH_2_CONNECTION =
      http("defineOAuth2Connection");
  public static final CodeSourceLocation HTTP_CONNECTION = http("HttpConnection");
  public static final CodeSourceLocation HTTP_CONNECTION_PROVIDER_SCHEMA =
      http("HttpConnectionProviderSchema");
  public static final CodeSourceLocation HTTP_REQUEST_TYPE = http("HttpRequestType");
  public static final CodeSourceLocation HTTP_RESPONSE = http("HttpResponse");
  public static final CodeSourceLocation NO_CONTENT_HTTP_RESPONSE = http("NoContentHttpResponse");
  public static final CodeSourceLocation O_AUTH_2_AUTH_SCHEMA = http("OAuth2AuthSchema");

  /**
   * Helper for the single operation-decorator symbol, with the same declaration-order requirement
   * as the other helpers.
   */
  private static CodeSourceLocation operationDecorator(String variable) {
    return OPERATION_DECORATOR_MODULE.variable(variable);
  }

  /**
   * Declared before MAP_INPUT_OPERATION so that it is already set when operationDecorator() runs.
   */
  private static final CodeSourceLocation OPERATION_DECORATOR_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::decorator::Operation");

  public static final CodeSourceLocation MAP_INPUT_OPERATION = operationDecorator("mapInputOperation");

  /**
   * Builds locations in the Serialization module, which must be initialized before the SERIALIZE_
   * and WITH_ constants below.
   */
  private static CodeSourceLocation serialization(String variable) {
    return SERIALIZATION_MODULE.variable(variable);
  }

  private static final CodeSourceLocation SERIALIZATION_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::transport::Serialization");

  public static final CodeSourceLocation SERIALIZE_COOKIES = serialization("serializeCookies");
  public static final CodeSourceLocation SERIALIZE_HEADERS = serialization("serializeHeaders");
  /**
   * The constant is named SERIALIZE_BODY, but the variable it points to is serializeBodyParams, so
   * searching by the constant name will not find the library symbol.
   */
  public static final CodeSourceLocation SERIALIZE_BODY = serialization("serializeBodyParams");
  public static final CodeSourceLocation SERIALIZE_URI_PARAMS = serialization("serializeUriParams");
  public static final CodeSourceLocation WITH_SERIALIZATION_CONFIG =
      serialization("withSerializationConfig");

  /**
   * Builds locations for the numeric and date types of the Types module.
   */
  private static CodeSourceLocation types(String variable) {
    return TYPES_MODULE.variable(variable);
  }

  /**
   * Needs to stay above INT_32 through LW_DATE_TIME because of static initialization order.
   */
  private static final CodeSourceLocation TYPES_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::Types");

  public static final CodeSourceLocation INT_32 = types("Int32");
  public static final CodeSourceLocation INT_64 = types("Int64");
  public static final CodeSourceLocation INTEGER = types("Integer");
  public static final CodeSourceLocation FLOAT = types("Float");
  public static final CodeSourceLocation DOUBLE = types("Double");
  public static final CodeSourceLocation LW_DATE = types("LWDate");
  public static final CodeSourceLocation LW_DATE_TIME = types("LWDateTime");

  /**
   * Builds locations for the two annotation symbols, Description and Label.
   */
  private static CodeSourceLocation annotations(String variable) {
    return ANNOTATIONS_MODULE.variable(variable);
  }

  private static final CodeSourceLocation ANNOTATIONS_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::decorator::Annotations");

  public static final CodeSourceLocation DESCRIPTION = annotations("Description");
  public static final CodeSourceLocation LABEL = annotations("Label");

  /**
   * Builds locations for the metadata element types used to describe operations, connections, test
   * connections and triggers.
   */
  private static CodeSourceLocation metadata(String variable) {
    return METADATA_MODULE.variable(variable);
  }

  private static final CodeSourceLocation METADATA_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::Metadata");

  public static final CodeSourceLocation OPERATION_ELEMENT = metadata("OperationElement");
  public static final CodeSourceLocation CONNECTION_ELEMENT = metadata("ConnectionElement");
  public static final CodeSourceLocation TEST_CONNECTION_ELEMENT = metadata("TestConnectionElement");
  public static final CodeSourceLocation TRIGGER_ELEMENT = metadata("TriggerElement");

  /**
   * Builds locations in the codegen Transformation module; the helper is named after flow
   * transformations, but the module path ends in Transformation.
   */
  private static CodeSourceLocation flowTransformation(String variable) {
    return FLOW_TRANSFORMATION_MODULE.variable(variable);
  }

  /**
   * Initialized before the transformation constants below, which all depend on it.
   */
  private static final CodeSourceLocation FLOW_TRANSFORMATION_MODULE =
      CodeSourceLocation.module("com::mulesoft::connectivity::codegen::Transformation");

  public static final CodeSourceLocation ALWAYS_MAPS_TO = flowTransformation("alwaysMapsTo");
  public static final CodeSourceLocation DO_NOTHING = flowTransformation("doNothing");
  public static final CodeSourceLocation EXTRACT_REQUEST_BODY = flowTransformation("extractRequestBody");
  public static final CodeSourceLocation FROM_MAPPING = flowTransformation("fromMapping");
  public static final CodeSourceLocation DEFAULT_OF = flowTransformation("defaultOf");
  public static final CodeSourceLocation MAPS_TO = flowTransformation("mapsTo");
  public static final CodeSourceLocation MAPS_ALL_TO = flowTransformation("mapsAllTo");
  public static final CodeSourceLocation REPLACE_RESULT_WITH = flowTransformation("replaceResultWith");
  public static final CodeSourceLocation WITH_TRANSFORMER = flowTransformation("withTransformer");
  public static final CodeSourceLocation WITH_TRANSFORMER_PAGINATED = flowTransformation("withTransformerPaginated");

  /**
   * Splits at the last "::", so everything before it becomes the module path and the final segment
   * becomes the variable. For example, "a::b::C::x" gives module "a::b::C" and variable "x". A
   * name with no "::" is rejected with IllegalArgumentException.
   */
  public static CodeSourceLocation symbol(String name) {
    int splitIndex = name.lastIndexOf("::");
    if (splitIndex == -1) {
      throw new IllegalArgumentException(name + " cannot be a symbol reference");
    }
    // substring(splitIndex + 2) skips both colons of the separator, so the variable part never
    // starts with a colon.
    String module = name.substring(0, splitIndex);
    String variable = name.substring(splitIndex + 2);
    return CodeSourceLocation.module(module).variable(variable);
  }
}
