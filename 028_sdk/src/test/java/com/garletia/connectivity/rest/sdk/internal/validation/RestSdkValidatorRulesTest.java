/*
 * Runs the validation step on fixtures: an API file built into a model by AMFAPIModelFactory and a
 * descriptor read by DescriptorParser go together through RestSdkValidator.validateDescriptors.
 * The tests then count the returned results per rule class and check their details. Two tests skip
 * the validator and call the expression check directly with hand-built bindings, to see how a
 * trigger expression is typed against a paged output schema and against a binary parameter.
 * Failure messages carry the joined details, so an unexpected or missing finding is printed in
 * full.
 */
package com.garletia.connectivity.rest.sdk.internal.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.garletia.connectivity.rest.sdk.internal.validation.util.DataWeaveExpressionValidationUtils.validateExpression;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.api.AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.api.OauthAccessTokenMustExistRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.connectormodel.TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule.BindingsBuilder;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.SecurityTypeMustBeTheSameRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor.TriggerCircularDependenciesRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultStringType;

/**
 * The API and descriptor rules that the validation step applies before a connector is generated:
 * each broken rule yields its own message, a valid API with its descriptor yields none.
 */
class RestSdkValidatorRulesTest {

  /**
   * JUnit creates a new test instance per method by default, so each test gets its own validator.
   */
  private final RestSdkValidator validator = new RestSdkValidator();

  @Test
  void validPetStoreAndDescriptorYieldNoResult() throws Exception {
    // Comparing with an empty list, rather than checking a size, prints every unexpected finding
    // if the valid pair stops validating cleanly.
    assertEquals(Collections.emptyList(), validate("petstore/api.yaml", "petstore/descriptor.yaml"));
  }

  @Test
  void oauthSchemeWithoutTokenUrlAndSchemeDeclaredWithAnotherKindAreReported() throws Exception {
    List<ValidationResult> results = validate("secured/api.yaml", "secured/descriptor.yaml");
    // Each line pairs the rule's simple class name with its detail, so the failure text tells
    // which rule produced which message.
    String all = results.stream().map(r -> r.getRule().getClass().getSimpleName() + ": " + r.getDetail())
        .collect(Collectors.joining("\n"));

    // the authorization code flow names no token URL; the basic scheme is no OAuth scheme
    assertEquals(1, count(results, OauthAccessTokenMustExistRule.class), all);
    // Two different rules fire on the same missing token URL, each with its own wording; the two
    // contains checks keep those wordings apart.
    assertTrue(all.contains("security scheme with name oauth, 'TokenUrl' was not declared."), all);
    assertEquals(1, count(results, AccessTokenUrlAndAuthorizationUrlMustNotBeNullRule.class), all);
    assertTrue(all.contains("security scheme with name oauth Parameter TokenUrl was not declared."), all);
    // the API's basic scheme declared as bearer is reported once; oauth2 for an authorization code flow is the same kind
    assertEquals(1, count(results, SecurityTypeMustBeTheSameRule.class), all);
    assertTrue(all.contains("API Security scheme with name: basicAuth and type: BASIC_AUTH was declared in the descriptor"
                            + " with this type: bearer. The type must be the same."), all);
    // One finding from each of the three rules and nothing else: any further rule firing on this
    // pair raises the total above 3.
    assertEquals(3, results.size(), all);
  }

  @Test
  void triggerWatermarkThatDoesNotCompileIsReportedAndItemIsThePagedOutputsElement() {
    // a paged operation's output schema: the page pointing at its items array
    String page = "{\"type\":\"object\",\"properties\":{\"items\":{\"type\":\"array\",\"items\":{\"type\":\"object\","
        + "\"properties\":{\"updated\":{\"type\":\"string\"}}}}},\"$ref\":\"#/properties/items\"}";
    // Payload and item both get the page schema. The test relies on its $ref to #/properties/items
    // to make item an element of the items array, so item.updated is that element's string.
    Map<String, MetadataType> bindings = new BindingsBuilder().payload(page).item(page).build();
    // The expression passes when its result is a string or a number; the check takes the metadata
    // type classes as a raw array.
    Class[] types = {DefaultStringType.class, DefaultNumberType.class};
    TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule rule = new TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule();
    // An empty Optional means no finding: item.updated resolves to the element's updated string,
    // which is an accepted type.
    assertEquals(Optional.empty(), validateExpression("item.updated", bindings, types, "onPagedTicket", rule));
    // "item.updated +" has 14 characters, so position 14 lies just past the trailing plus, where
    // an operand was expected. endsWith ignores whatever prefix the rule puts before the
    // compiler's text.
    assertTrue(validateExpression("item.updated +", bindings, types, "onPagedTicket", rule).get().getDetail()
        .endsWith("Value expected at 14 in: item.updated +"));
  }

  @Test
  void binaryTriggerParameterIsTypedAsBinary() {
    // A parameter named content with the BINARY data type; most other constructor arguments are
    // null.
    TriggerParameter content = new TriggerParameter("content", "Content", ParameterDataType.BINARY, null, null, null, true,
                                                    null, null, null, null);
    // Only the parameters binding is built, so the expression can reach the value only as
    // parameters.content.
    Map<String, MetadataType> bindings = new BindingsBuilder().parameters(List.of(content)).build();
    TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule rule = new TriggerDataWeaveExpressionsShouldReturnExpectedMetadataTypeRule();
    // Binary is the only accepted type, which shows the BINARY data type is bound as a binary
    // metadata type and not as a string.
    assertEquals(Optional.empty(),
                 validateExpression("parameters.content", bindings, new Class[] {DefaultBinaryType.class}, "onContent", rule));
  }

  @Test
  void cycleOfBaseTriggersIsReportedOnceWithoutATriggerThatOnlyInheritsFromIt() throws Exception {
    // This descriptor holds two triggers that are each other's base, and onTicketLater, which only
    // inherits from that cycle.
    List<ValidationResult> results = validate("tickets/api.yaml", "tickets/circular-base-and-heir-descriptor.yaml");
    String all = results.stream().map(ValidationResult::getDetail).collect(Collectors.joining("\n"));

    assertEquals(1, count(results, TriggerCircularDependenciesRule.class), all);
    // The order in which the cycle's members are listed is not fixed, so either order passes.
    assertTrue(all.contains("onTicket, onTicketAgain") || all.contains("onTicketAgain, onTicket"), all);
    // A trigger outside the cycle must not be reported, even though following its base leads into
    // the cycle.
    assertFalse(all.contains("onTicketLater"), all);
  }

  /**
   * Both paths are relative to src/test/resources; the validator takes a list of descriptors, here
   * a single one.
   */
  private List<ValidationResult> validate(String api, String descriptor) throws Exception {
    return validator.validateDescriptors(
        new AMFAPIModelFactory(Collections.emptyList()).build(Paths.get("src/test/resources", api), false),
        Collections.singletonList(new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources", descriptor))));
  }

  /**
   * isInstance also counts results whose rule is a subclass of the given class.
   */
  private static long count(List<ValidationResult> results, Class<?> rule) {
    return results.stream().filter(r -> rule.isInstance(r.getRule())).count();
  }
}
