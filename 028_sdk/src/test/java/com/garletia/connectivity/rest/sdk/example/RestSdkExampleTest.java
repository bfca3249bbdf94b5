/*
 * Exercises the example generator and the validator on several spec and descriptor pairs. The
 * cases are an unsupported security scheme, a spec without operation ids, paged output schemas,
 * the rules on trigger bases, a sidecar descriptor, and pagination expressions that do not
 * compile. Some tests run the whole generator and read the written files, while others run only
 * the parser, the loaders or the validator and check the model or the error text. Two tests derive
 * their descriptor from a shared one by text replacement in the temporary folder.
 */
package com.garletia.connectivity.rest.sdk.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.api.ApiConnectorModelLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor.DescriptorConnectorModelLoader;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParser;
import com.garletia.connectivity.rest.sdk.internal.validation.RestSdkValidator;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModelFactory;

import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first steps of the README example (RestSdkExample): a descriptor that breaks a validation
 * rule stops the generation with that rule's message before any model is built.
 */
class RestSdkExampleTest {

  private static final Path API = Paths.get("src/test/resources/petstore/api.yaml");

  @Test
  void descriptorThatBreaksARuleStopsTheGenerationWithTheRulesMessage() throws Exception {
    // The spec is parsed first because descriptor validation compares the descriptor against the
    // API model.
    APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(API, false);
    ConnectorDescriptor descriptor =
        new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/petstore/bad-descriptor.yaml"));
    RestSdkValidator validator = new RestSdkValidator();

    // failOnErrors turns the validation results into a ModelGenerationException whose message
    // carries both the rule's text and the name of the offending scheme.
    ModelGenerationException e = assertThrows(ModelGenerationException.class,
        () -> RestSdkValidator.failOnErrors(validator.validateDescriptors(apiModel, Collections.singletonList(descriptor))));
    System.out.println(e.getMessage());
    assertTrue(e.getMessage().contains("All security schemes used in the descriptor must be supported by the API specification"),
               e.getMessage());
    assertTrue(e.getMessage().contains("'oauth'"), e.getMessage());
  }

  @Test
  void secondSpecWithoutOperationIdsGivesTheProjectWithTheComputedIdentifiers(@TempDir Path outputDir) throws Exception {
    // The three-argument generate keeps regenerate mode off, so the project lands in a folder
    // named after the connector under outputDir.
    RestSdkExample.generate(Paths.get("src/test/resources/bookshelf/api.yaml"),
                            Paths.get("src/test/resources/bookshelf/descriptor.yaml"), outputDir);

    Path operations = outputDir.resolve("BookShelf/src/main/generated/com/garletia/connectors/bookshelf/internal/operation");
    String getBook = Files.readString(operations.resolve("GetBooksBookIdOperation.java"));
    // Without operation ids, each name comes from the method and path. GET /books/{bookId} gives
    // the method getBooksBookId and the class GetBooksBookIdOperation, and the display name is the
    // method and path as written.
    assertTrue(getBook.contains("@DisplayName(\"GET /books/{bookId}\")") && getBook.contains("public void getBooksBookId("), getBook);
    assertTrue(Files.isRegularFile(operations.resolve("GetBooksOperation.java")));
    assertTrue(Files.isRegularFile(operations.resolve("PostBooksOperation.java")));
    assertTrue(Files.isRegularFile(outputDir.resolve("BookShelf/pom.xml")));
  }

  @Test
  void pagedOperationsGiveTheItemsArrayOfTheResponseSchemaAsOutput(@TempDir Path outputDir) throws Exception {
    RestSdkExample.generate(Paths.get("src/test/resources/paged/api.yaml"),
                            Paths.get("src/test/resources/paged/descriptor.yaml"), outputDir);

    // The output schema file is named after the operation, and it must point into the items
    // property rather than describe the whole response.
    String schema = Files.readString(outputDir.resolve("PagedBooks/src/main/resources/schemas/listBooksOffset-output-schema.json"));
    assertTrue(schema.contains("\"$ref\": \"#/properties/items\""), schema);
  }

  /**
   * A trigger based on a native trigger (tickets/bad-base-descriptor.yaml), refused once the builder is loaded, and two
   * triggers based on each other (tickets/circular-base-descriptor.yaml), refused before it is.
   */
  @Test
  void triggerBasesOnANativeTriggerOrOnEachOtherStopTheGeneration(@TempDir Path outputDir) {
    // Both descriptors share one spec, and each generate call must throw during validation, before
    // templates run, so the same outputDir is reused.
    Path api = Paths.get("src/test/resources/tickets/api.yaml");
    String fqn = assertThrows(ModelGenerationException.class, () -> RestSdkExample.generate(
        api, Paths.get("src/test/resources/tickets/bad-base-descriptor.yaml"), outputDir)).getMessage();
    System.out.println(fqn);
    assertTrue(fqn.contains("The trigger can not inherit from a FQN trigger type")
        && fqn.contains("Trigger with name: onTicketPushedAgain inherit from the FQN trigger: onTicketPushed"), fqn);
    String cycle = assertThrows(ModelGenerationException.class, () -> RestSdkExample.generate(
        api, Paths.get("src/test/resources/tickets/circular-base-descriptor.yaml"), outputDir)).getMessage();
    System.out.println(cycle);
    // The cycle's two members may be listed in either order, so both orders are accepted.
    assertTrue(cycle.contains("A circular dependency has been found in base triggers dependencies.")
        && (cycle.contains("onTicket, onTicketAgain") || cycle.contains("onTicketAgain, onTicket")), cycle);
  }

  /**
   * Triggers based on another that give no base endpoint or start value keep their base's: an adapter of onPagedTicket
   * polls the paged operation adapter, not the spec operation of the same path, and one of onUpdatedTicket starts from
   * parameters.since.
   */
  @Test
  void triggerBasedOnAnotherKeepsTheBaseEndpointAndStartValueItDoesNotGive(@TempDir Path outputDir) throws Exception {
    Path descriptor = outputDir.resolve("descriptor.yaml");
    // Inserts two triggers right after the triggers key that give only a base, so every other
    // setting must come from that base. The replace needs the file to contain a line that is
    // exactly the triggers key followed by a newline.
    Files.writeString(descriptor, Files.readString(Paths.get("src/test/resources/tickets/descriptor.yaml")).replace("triggers:\n",
        "triggers:\n  onPagedTicketAgain:\n    base: onPagedTicket\n  onUpdatedTicketAgain:\n    base: onUpdatedTicket\n"));
    APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(Paths.get("src/test/resources/tickets/api.yaml"), false);
    // Loads the API model and then the descriptor into one builder and builds without the
    // validator, so only the loaders' handling of bases is tested. toMap throws if two triggers
    // share a name.
    Map<String, Trigger> triggers = DescriptorConnectorModelLoader.load(new DescriptorParser().parseConnectorDescriptor(descriptor),
        ApiConnectorModelLoader.load(apiModel, new ConnectorModelBuilder())).build().getTriggers().stream()
        .collect(Collectors.toMap(Trigger::getName, trigger -> trigger));

    assertTrue(triggers.get("onPagedTicketAgain").getOperation().isAdapter());
    assertEquals("parameters.since", triggers.get("onUpdatedTicketAgain").getStartValueExpression());
  }

  @Test
  void sidecarDescriptorWritesItsTriggersIgnored(@TempDir Path outputDir) throws Exception {
    Path descriptor = outputDir.resolve("sidecar-descriptor.yaml");
    // Makes the descriptor a sidecar by adding sidecar: true after the category line, which only
    // works while that exact text is in the file.
    Files.writeString(descriptor, Files.readString(Paths.get("src/test/resources/tickets/descriptor.yaml"))
        .replace("connectorCategory: community", "connectorCategory: community\nsidecar: true"));
    RestSdkExample.generate(Paths.get("src/test/resources/tickets/api.yaml"), descriptor, outputDir);

    String trigger = Files.readString(
        outputDir.resolve("Tickets/src/main/generated/com/garletia/connectors/tickets/internal/source/OnUpdatedTicketTrigger.java"));
    // A sidecar descriptor still gets its trigger class written, and the class must carry the
    // Ignore annotation.
    assertTrue(trigger.contains("@Ignore"), trigger);
  }

  @Test
  void paginationExpressionsThatDoNotCompileAreValidationErrors() throws Exception {
    APIModel apiModel = new AMFAPIModelFactory(Collections.emptyList()).build(Paths.get("src/test/resources/bookshelf/api.yaml"), false);
    ConnectorDescriptor descriptor =
        new DescriptorParser().parseConnectorDescriptor(Paths.get("src/test/resources/bookshelf/bad-pagination.yaml"));

    // Gathers every validation result as text without failing, so one run shows the errors of
    // several paginations.
    String errors = new RestSdkValidator().validateDescriptors(apiModel, Collections.singletonList(descriptor)).stream()
        .map(ValidationResult::toString).collect(Collectors.joining("\n"));
    System.out.println(errors);
    // Each message names the field, the expression and the pagination it belongs to.
    assertTrue(errors.contains("'pagingResponse' expression 'payload.items +' in booksPaging is not valid"), errors);
    // link is an input of nextUrl only
    assertTrue(errors.contains("'nextToken' expression 'link.next' in tokenPaging is not valid"), errors);
  }
}
