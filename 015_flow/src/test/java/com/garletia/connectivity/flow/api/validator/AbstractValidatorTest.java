/*
 * Compiles DataWeave module source through the type-check phase with a connector-validation
 * annotation processor registered, then asserts on the error messages it reports. Subclasses
 * supply the ValidationConfiguration, and parseModule picks a strict or non-strict context built
 * once per test instance. Each call attaches a fresh message collector and wraps errors and
 * warnings in CollectedMessages, which assertCompileSuccessful and assertCompileFailure check. The
 * static providers build parameter sets of type expressions and sample values, composing simple
 * types into arrays, unions, intersections and objects. UnsupportedTypeTestParam and its Builder
 * carry each unsupported type with its expected reasons and turn each reason into an expected
 * message text.
 */
package com.garletia.connectivity.flow.api.validator;

import static java.util.Comparator.comparing;
import static org.hamcrest.CoreMatchers.describedAs;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.params.provider.Arguments.of;
import static org.mule.weave.v2.sdk.WeaveResource.anonymous;

import com.garletia.connectivity.validation.ConnectorValidationAnnotationProcessor;
import com.garletia.connectivity.validation.ValidationConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Triple;
import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.junit.jupiter.params.provider.Arguments;
import org.mule.weave.v2.api.tooling.message.ValidationMessage;
import org.mule.weave.v2.parser.MessageCollector;
import org.mule.weave.v2.parser.ModuleParser;
import org.mule.weave.v2.parser.ast.module.ModuleNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.parser.phase.TypeCheckingResult;
import org.mule.weave.v2.sdk.ParsingContextFactory;

import scala.Option;

public abstract class AbstractValidatorTest {

  /**
   * Both contexts are built during field initialization, so getValidationConfiguration runs before
   * the subclass constructor body and subclass field initializers; an implementation must not rely
   * on its own instance fields, which are still null or zero at that point.
   */
  private final ParsingContext strictParsingContext = createParsingContext(true);
  private final ParsingContext nonStrictParsingContext = createParsingContext(false);

  /**
   * Supplies the configuration handed to the annotation processor; it is called twice per
   * instance, once for each context.
   */
  protected abstract ValidationConfiguration getValidationConfiguration();

  protected CollectedMessages parseModule(boolean strictMode, String script) {
    // Strict mode is chosen by assertCompileSuccessful and non-strict by assertCompileFailure;
    // both contexts are reused across calls on this instance.
    ParsingContext parsingContext = strictMode ? strictParsingContext : nonStrictParsingContext;
    // withMessageCollector is given a newly created collector on each call, so this parse collects
    // into its own collector rather than one shared with earlier parses on the same context.
    PhaseResult<TypeCheckingResult<ModuleNode>> result = ModuleParser.parse(ModuleParser.typeCheckPhase(),
        anonymous(script), parsingContext.withMessageCollector(MessageCollector.apply()));
    org.mule.weave.v2.api.tooling.message.MessageCollector messageCollector = result.messages();
    // List.of yields unmodifiable lists, which is why assertValidationMessage copies before
    // sorting.
    return new CollectedMessages(List.of(messageCollector.getErrorValidationMessages()),
        List.of(messageCollector.getWarningValidationMessages()));
  }

  private ParsingContext createParsingContext(boolean strictMode) {
    // Binds ConnectorValidationAnnotationProcessor to the fully qualified FlowConnectorElement
    // annotation name, so scripts under test are checked against the subclass's configuration.
    return ParsingContextFactory.createParsingContext(strictMode)
        .registerAnnotationProcessor(NameIdentifier.apply(
              "com::mulesoft::connectivity::flow::Metadata::FlowConnectorElement", Option.empty()),
            new ConnectorValidationAnnotationProcessor(getValidationConfiguration()));
  }

  /**
   * Compiles in strict mode and fails if any error is reported; warnings are not checked and are
   * returned for the caller to inspect. Errors are mapped to their text, so a failure lists what
   * was reported.
   */
  protected CollectedMessages assertCompileSuccessful(String scriptContent) {
    CollectedMessages collectedMessages = parseModule(true, scriptContent);
    assertThat(collectedMessages.getErrors().stream().map((m) -> m.getMessage().getMessage()).toList(),
        describedAs("no validation errors", empty()));
    return collectedMessages;
  }

  /**
   * Compiles in non-strict mode and fails only when no error was reported; the collected messages
   * are returned so the test can assert which errors appeared.
   */
  protected CollectedMessages assertCompileFailure(String scriptContent) {
    CollectedMessages collectedMessages = parseModule(false, scriptContent);
    if (collectedMessages.getErrors().isEmpty()) {
      fail("Script compilation was supposed to fail when validation operation");
    }
    return collectedMessages;
  }

  /**
   * Matches actual messages to expected (message, kind, location text) triples regardless of
   * order: sizes must agree, then both lists are sorted by message text and compared pairwise.
   * Example: actual texts b, a and expected texts a, b both sort to a, b and pair up. Entries
   * sharing one text keep their input order, since List.sort is stable.
   */
  protected static void assertValidationMessage(List<ValidationMessage> validationMessages,
      List<Triple<String, String, String>> expectedMessages) {
    assertThat(validationMessages, hasSize(expectedMessages.size()));
    // Copies because the incoming lists may be unmodifiable, as those from parseModule are, and
    // sorting them in place would throw.
    validationMessages = new ArrayList<>(validationMessages);
    validationMessages.sort(comparing(vm -> vm.getMessage().getMessage()));
    expectedMessages = new ArrayList<>(expectedMessages);
    expectedMessages.sort(comparing(Triple::getLeft));
    // Size equality was asserted above, so every index is valid in both lists.
    for (int x = 0; x < validationMessages.size(); x++) {
      Triple<String, String, String> expected = expectedMessages.get(x);
      assertValidationMessage(validationMessages.get(x), expected.getLeft(), expected.getMiddle(), expected.getRight());
    }
  }

  /**
   * Exact-match form of the matcher overload below.
   */
  protected static void assertValidationMessage(ValidationMessage validationMessage, String message, String kind,
      String locationText) {
    assertValidationMessage(validationMessage, equalTo(message), kind, equalTo(locationText));
  }

  /**
   * Checks text, kind and location. The location is asserted non-null first, so a missing location
   * fails as an assertion rather than as a NullPointerException on toStringRepresentation.
   */
  protected static void assertValidationMessage(ValidationMessage validationMessage, Matcher<? super String> messageMatcher, String kind,
      Matcher<? super String> locationTextMatcher) {
    assertThat(validationMessage.getMessage().getMessage(), messageMatcher);
    assertThat(validationMessage.getMessage().getKind(), equalTo(kind));
    assertThat(validationMessage.getLocation(), not(nullValue()));
    assertThat(validationMessage.getLocation().toStringRepresentation(), locationTextMatcher);
  }

  /**
   * Combines message text, kind and location text into one matcher, each as a FeatureMatcher so a
   * mismatch reports which feature differed; the result can be passed to collection matchers.
   */
  protected static Matcher<ValidationMessage> validationMessageMatcher(Matcher<String> messageMatcher, String kind,
      Matcher<String> locationTextMatcher) {
    return allOf(new FeatureMatcher<ValidationMessage, String>(messageMatcher, "message", "message") {

      @Override
      protected String featureValueOf(ValidationMessage actual) {
        return actual.getMessage().getMessage();
      }
    }, new FeatureMatcher<ValidationMessage, String>(equalTo(kind), "kind", "kind") {

      @Override
      protected String featureValueOf(ValidationMessage actual) {
        return actual.getMessage().getKind();
      }
    }, new FeatureMatcher<ValidationMessage, String>(locationTextMatcher, "location", "location") {

      @Override
      protected String featureValueOf(ValidationMessage actual) {
        return actual.getLocation().toStringRepresentation();
      }
    });
  }

  /**
   * One expected failure: path is relative to the owning param's path (empty for none), and reason
   * is the offending type text.
   */
  protected record Reason(String path, String reason) {
  }

  /**
   * Pairs of a supported type name and a literal of that type, the base for the composite
   * providers below.
   */
  static List<Arguments> getValidTypes() {
    return List.of(of("Boolean", "true"), of("Number", "777"), of("String", "\"foo\""),
        of("DateTime", "|2003-10-01T23:57:59-08:00|"), of("Date", "|2003-10-01-08:00|"),
        of("Time", "|23:57:59-08:00|"));
  }

  /**
   * Ten unsupported type names. None sets a reason, so build() gives each one reason with an empty
   * path and the type itself as text; for example, Regex yields Reason("", "Regex").
   */
  static List<UnsupportedTypeTestParam> getInvalidTypes() {
    return Stream.of("Any", "Binary", "LocalDateTime", "LocalTime", "Nothing", "Period", "Regex", "TimeZone", "Range",
        "() -> String").map(t -> new UnsupportedTypeTestParam.Builder(t).build())
        .toList();
  }

  static UnsupportedTypeTestParam[] getUnsupportedInputTypes() {
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    // Each invalid type gets a reason at input plus its copied default reason, so Any expects both
    // Reason("input", "Any") and Reason("", "Any").
    getInvalidTypes().stream().map(param -> new UnsupportedTypeTestParam.Builder(param.type)
        .withReason("input", param.type).withReasons(param.reasons).build()).forEach(result::add);
    // These four forms are listed as unsupported for input, though types of the same forms appear
    // among the valid output types.
    result.add(new UnsupportedTypeTestParam.Builder("Null").withReason("input", "Null").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<String>").withReason("input", "Array<String>").build());
    result.add(new UnsupportedTypeTestParam.Builder("Null | String").withReason("input", "Null | String").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property1: String } & { property2: Number }").withReason("input",
        "{ property1: String } & { property2: Number }").build());
    return result.toArray(new UnsupportedTypeTestParam[0]);
  }

  static List<Arguments> getValidArrayTypes() {
    // Wraps each valid scalar, union and intersection pair as an array type and a one-element
    // array literal, e.g. ("Number", "777") becomes ("Array<Number>", "[777]"). The list is
    // collected into an ArrayList so more entries can be added.
    List<Arguments> result =
        getValidTypes().stream().map(arguments -> Arguments.of("Array<" + arguments.get()[0] + ">", "[" + arguments.get()[1] +
            "]")).collect(Collectors.toCollection(ArrayList::new));
    result.addAll(getValidUnionTypes().stream().map(arguments -> Arguments.of("Array<" + arguments.get()[0] + ">", "[" +
        arguments.get()[1] +
        "]")).toList());
    result.addAll(getValidIntersectionTypes().stream().map(arguments -> Arguments.of("Array<" + arguments.get()[0] +
        ">", "[" + arguments.get()[1] + "]")).toList());
    result.add(of("Array<{property: String}>", "[{property: \"foo\"}]"));
    result.add(of("Array<Array<String>>", "[[\"foo\"]]"));
    result.add(of("Array<Array<{property: String}>>", "[[{property: \"foo\"}]]"));
    result.add(of("Array<Array<{property1: String} & {property2: Number}>>",
        "[[{property1: \"foo\", property2: 777}]]"));
    return result;
  }

  private static List<UnsupportedTypeTestParam> getInvalidArrayTypes() {
    // Each invalid type inside Array<> fails at the element path "[]", e.g. Array<Binary> expects
    // Reason("[]", "Binary"); giving a reason stops build() from adding the default one.
    List<UnsupportedTypeTestParam> result = getInvalidTypes().stream()
        .map(param -> new UnsupportedTypeTestParam.Builder("Array<" + param.type + ">").withReason("[]",
            param.type).build()).collect(Collectors.toList());
    result.add(new UnsupportedTypeTestParam.Builder("Array<Null>").withReason("[]", "Null").build());
    getInvalidUnionTypes().stream().map(param -> new UnsupportedTypeTestParam.Builder("Array<" + param.type + ">")
        .withReasons(param.reasons.stream().map(r -> new Reason("[]" + (r.path.isEmpty() ? "" : ".") + r.path, r.reason))
            .toList()).build()).forEach(result::add);
    result.add(new UnsupportedTypeTestParam.Builder("Array<{ property: Any }>").withReason("[].property",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<Array<Any>>").withReason("[][]", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<Array<{ property: Any }>>").withReason("[][].property",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<{ property: Array<Any> }>").withReason("[].property[]",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<String | String>").withReason("[]", "String | String")
        .build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<Array<{ property1: Any } & { property2: Number }>>")
        .withReason("[][].property1", "Any").build());
    return result;
  }

  static List<Arguments> getValidIntersectionTypes() {
    List<Arguments> result = new ArrayList<>();
    result.add(Arguments.of("{property1: String} & {property2: Number}", "{property1: \"foo\", property2: 777}"));
    return result;
  }

  static List<UnsupportedTypeTestParam> getInvalidIntersectionTypes() {
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    // Each case expects the failure at the property holding Any, with no input prefix;
    // getInvalidObjectTypes adds that prefix through withPath.
    result.add(new UnsupportedTypeTestParam.Builder("{ property1: Any } & { property2: Number }").withReason(
        "property1", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property1: String } & { property2: Any }").withReason("property2",
        "Any").build());
    return result;
  }

  static List<Arguments> getValidUnionTypes() {
    List<Arguments> result = new ArrayList<>();
    for (Arguments arguments : getValidTypes()) {
      // Each valid type unioned with Null keeps the same literal, e.g. ("Null | Number", "777").
      result.add(Arguments.of("Null | " + arguments.get()[0], arguments.get()[1]));
    }
    result.add(Arguments.of("Null | {property: String}", "null"));
    result.add(Arguments.of("{property: String} | Null", "{property: \"foo\"}"));
    result.add(Arguments.of("Null | {property: Array<String>}", "null"));
    result.add(Arguments.of("{property: Array<String>} | Null", "{property: []}"));
    result.add(Arguments.of("{property1: String} & {property2: Number} | Null", "{property1: \"foo\", property2: 777}"));
    result.add(Arguments.of("Null | {property1: String} & {property2: Number}", "null"));
    // Unions of literal types count as supported, with or without Null, and the sample value is
    // one of the members or null.
    result.add(Arguments.of("1 | 2 | 3", "2"));
    result.add(Arguments.of("\"A\" | \"B\" | \"C\"", "\"B\""));
    result.add(Arguments.of("true | false", "true"));
    result.add(Arguments.of("1 | 2 | 3 | Null", "null"));
    result.add(Arguments.of("Null | true | false", "null"));
    result.add(Arguments.of("\"A\" | \"B\" | Null | \"C\"", "null"));

    return result;
  }

  static List<UnsupportedTypeTestParam> getInvalidUnionTypes() {
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    // "Null | T" for each invalid T expects a single reason with an empty path naming only T, e.g.
    // Null | Range expects Reason("", "Range").
    getInvalidTypes().forEach(param -> result.add(new UnsupportedTypeTestParam.Builder("Null | " + param.type)
        .withReason(param.type).build()));
    result.add(new UnsupportedTypeTestParam.Builder("Regex | Null").withReason("Regex").build());
    result.add(new UnsupportedTypeTestParam.Builder("Null | Null").withReason("Null").build());
    result.add(new UnsupportedTypeTestParam.Builder("Null | { property: Any }").withReason("property", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: Any } | Null").withReason("property", "Any").build());
    result.add(
        new UnsupportedTypeTestParam.Builder("Null | { property: Array<Any> }").withReason("property[]", "Any").build());
    result.add(
        new UnsupportedTypeTestParam.Builder("{ property: Array<Any> } | Null").withReason("property[]", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property1: Any } & { property2: Number } | Null").withReason(
        "property1", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Null | { property1: Any } & { property2: Number }").withReason(
        "property1", "Any").build());
    // These unions of non-Null types get no reason, so build() expects the whole union text, e.g.
    // Reason("", "String | String").
    result.add(new UnsupportedTypeTestParam.Builder("String | Number | Boolean").build());
    result.add(new UnsupportedTypeTestParam.Builder("String | String").build());
    result.add(new UnsupportedTypeTestParam.Builder("Number | Number").build());
    result.add(new UnsupportedTypeTestParam.Builder("Boolean | Boolean").build());
    return result;
  }

  /**
   * Gathers every valid type, then nests each as the value of a property, e.g. ("Number", "777")
   * becomes ("{ property: Number}", "{ property: 777}").
   */
  static List<Arguments> getValidObjectTypes() {
    List<Arguments> result = new ArrayList<>();
    result.addAll(getValidTypes());
    result.addAll(getValidArrayTypes());
    result.addAll(getValidUnionTypes());
    result.addAll(getValidIntersectionTypes());
    result.add(Arguments.of("{property: String}", "{property: \"foo\"}"));
    result.add(Arguments.of("{property: Array<String>}", "{property: [\"foo\"]}"));
    result.add(Arguments.of("{property: Null | String}", "{property: null}"));
    result.add(Arguments.of("{property: 1 | 2 | 3}", "{property: 2}"));
    return result.stream().map(argument -> of("{ property: " + argument.get()[0] + "}", "{ property: " +
        argument.get()[1] + "}")).toList();
  }

  static List<UnsupportedTypeTestParam> getInvalidObjectTypes() {
    // Wraps a param's type as a property, sets path input.property and copies its reasons, so
    // getPath joins them: reason path "" gives input.property, "[]" gives input.property[] and
    // "property1" gives input.property.property1.
    Function<UnsupportedTypeTestParam, UnsupportedTypeTestParam> mapToObjectProperty = param -> {
      List<Reason> reasons = new ArrayList<>(param.reasons);
      return new UnsupportedTypeTestParam.Builder("{property: " + param.type + "}").withPath("input.property")
          .withReasons(reasons).build();
    };
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    result.addAll(getInvalidTypes().stream().map(mapToObjectProperty).toList());
    result.addAll(getInvalidUnionTypes().stream().map(mapToObjectProperty).toList());
    result.addAll(getInvalidArrayTypes().stream().map(mapToObjectProperty).toList());
    result.addAll(getInvalidIntersectionTypes().stream().map(mapToObjectProperty).toList());
    // The entries below call no withPath, so their reason paths are written out in full from
    // input.
    result.add(new UnsupportedTypeTestParam.Builder("{ property: Null }").withReason("input.property",
        "Null").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: { property: Any }}").withReason("input.property.property",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: { property: Array<Any> }}").withReason(
        "input.property.property[]", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: { property: String | String }}").withReason(
        "input.property.property", "String | String").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: { property: Array<Any> }}").withReason(
        "input.property.property[]", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: Array<Any> }").withReason("input.property[]",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{ property: Array<{ property: Any }> }").withReason(
        "input.property[].property", "Any").build());
    return result;
  }

  static List<Arguments> getValidOutputTypes() {
    List<Arguments> result = new ArrayList<>();
    // Output also accepts Null on its own, which the input providers list as unsupported.
    result.addAll(getValidObjectTypes());
    result.addAll(getValidTypes());
    result.addAll(getValidArrayTypes());
    result.addAll(getValidUnionTypes());
    result.addAll(getValidIntersectionTypes());
    result.add(of("Null", "null"));
    return result;
  }

  static List<UnsupportedTypeTestParam> getUnsupportedOutputTypes() {
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    // Each output case carries a value of the unsupported type for the script to return and
    // expects the failure at the path output.
    result.add(new UnsupportedTypeTestParam.Builder("Any").withOutputValue("{}").withReason("output",
        "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Binary").withOutputValue("\"text\" as Binary").withReason(
        "output", "Binary").build());
    result.add(new UnsupportedTypeTestParam.Builder("LocalDateTime").withOutputValue("|2003-10-01T23:57:59|").withReason(
        "output", "LocalDateTime").build());
    result.add(new UnsupportedTypeTestParam.Builder("LocalTime").withOutputValue("|10:34:37.276399|").withReason("output",
        "LocalTime").build());
    result.add(
        new UnsupportedTypeTestParam.Builder("Period").withOutputValue("years(1)").withReason("output", "Period").build());
    result.add(new UnsupportedTypeTestParam.Builder("Regex").withOutputValue("/([a-z]*).[a-z]*/").withReason("output",
        "Regex").build());
    result.add(new UnsupportedTypeTestParam.Builder("TimeZone").withOutputValue("|-08:00|").withReason("output",
        "TimeZone").build());
    result.add(new UnsupportedTypeTestParam.Builder("Range").withOutputValue("1 to 15").withReason("output",
        "Range").build());
    result.add(new UnsupportedTypeTestParam.Builder("() -> String").withOutputValue("() -> \"foo\"").withReason("output",
        "() -> String").build());
    return result;
  }

  static List<UnsupportedTypeTestParam> getUnsupportedComplexOutputTypes() {
    List<UnsupportedTypeTestParam> result = new ArrayList<>();
    // Some cases expect two errors, one at the full output path and one at a relative or empty
    // path. With no param path, Reason("", "Any") yields the message "Unsupported type at : Any".
    result.add(new UnsupportedTypeTestParam.Builder("{property: Any}").withOutputValue("{property: \"foo\"}").withReason(
        "output.property", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<Any>").withOutputValue("[1, 2, 3]").withReason("output[]",
        "Any").withReason("", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Array<{ property: Any }>").withOutputValue("[{property: \"foo\"}, {property: \"bar\"}]")
        .withReason("output[].property", "Any").withReason("property", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{property: Array<Any>}").withOutputValue("{property: [\"foo\", \"bar\"]}")
        .withReason("output.property[]", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("Null | Any").withOutputValue("null").withReason("output", "Any")
        .withReason("", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("{property1: Any} & {property2: Number}").withOutputValue("{property1: \"foo\", property2: 123}")
        .withReason("output.property1", "Any").build());
    result.add(new UnsupportedTypeTestParam.Builder("String | Number").withOutputValue("1").withReason("output",
        "String | Number").build());
    return result;
  }

  /**
   * Expected-failure description for one type expression; the package-private fields are filled by
   * Builder and read directly by the providers.
   */
  protected static class UnsupportedTypeTestParam {

    String type;
    /**
     * Prefix joined before every reason path in getPath; null unless withPath was called.
     */
    String path;
    /**
     * Value the script returns in output cases; null where withOutputValue was not called.
     */
    Object outputValue;
    List<Reason> reasons;

    @Override
    public String toString() {
      return "UnsupportedTypeTestParam{" + "type='" + type + '\'' + ", path=" + path + ", outputValue=" + outputValue
          + ", reasons=" + reasons + '}';
    }

    /**
     * Example: path input.property and Reason("[]", "Any") give "Unsupported type at
     * input.property[]: Any".
     */
    protected String getExpectedMessage(Reason reason) {
      return "Unsupported type at " + getPath(reason) + ": " + reason.reason;
    }

    /**
     * Joins path and reason path with a dot, unless the reason path is empty or starts with "[]",
     * in which case it attaches directly. Null or empty parts are skipped, so two empty parts give
     * "".
     */
    public String getPath(Reason reason) {
      StringBuilder builder = new StringBuilder();
      if (path != null && !path.isEmpty()) {
        builder.append(path);
        if (reason.path != null && !reason.path.isEmpty() && !reason.path.startsWith("[]")) {
          builder.append('.');
        }
      }
      if (reason.path != null && !reason.path.isEmpty()) {
        builder.append(reason.path);
      }
      return builder.toString();
    }

    static class Builder {

      private final UnsupportedTypeTestParam unsupportedTypeTestParam;
      /**
       * Handed to the param by reference in build(), so each builder should build only once; a
       * later withReason call would alter the param already built.
       */
      private final List<Reason> reasons = new ArrayList<>();

      public Builder(String type) {
        unsupportedTypeTestParam = new UnsupportedTypeTestParam();
        unsupportedTypeTestParam.type = type;
      }

      UnsupportedTypeTestParam build() {
        // With no reason given, the whole type is expected as the reason at an empty path.
        if (reasons.isEmpty()) {
          withReason(unsupportedTypeTestParam.type);
        }
        unsupportedTypeTestParam.reasons = reasons;
        return unsupportedTypeTestParam;
      }

      Builder withOutputValue(Object outputValue) {
        unsupportedTypeTestParam.outputValue = outputValue;
        return this;
      }

      Builder withReason(String path, String reason) {
        this.reasons.add(new Reason(path, reason));
        return this;
      }

      /**
       * Reason at an empty path, so getPath yields only the param path.
       */
      Builder withReason(String reason) {
        this.reasons.add(new Reason("", reason));
        return this;
      }

      Builder withReasons(List<Reason> reasons) {
        this.reasons.addAll(reasons);
        return this;
      }

      /**
       * Set by getInvalidObjectTypes to input.property; getPath prefixes it to each reason path.
       */
      public Builder withPath(String path) {
        unsupportedTypeTestParam.path = path;
        return this;
      }
    }
  }
}
