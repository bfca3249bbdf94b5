/*
 * Checks that SpecTranslator turns OpenAPI text into DataWeave modules by printing them with the
 * DataWeave code generator and searching the printed text for expected fragments. Both translation
 * tests go through translate, which parses the spec, queues every operation and type, prints each
 * module and joins the results. Each assertion passes the whole output as its message, so a
 * failure shows what was printed. The last test covers input that is not a specification, where
 * the failure only appears when the future is read.
 */
package com.garletia.connectivity.codegen.api.ccm;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.codegen.CodeGenerator$;
import org.mule.weave.v2.codegen.CodeGeneratorSettings;
import org.mule.weave.v2.codegen.InfixOptions;

class SpecTranslatorTest {

  /**
   * Covers a query parameter, a path parameter, an array response of a referenced schema, an
   * x-instructions extension, and an object with one required and one optional property.
   */
  private static final String PETSTORE = """
      openapi: 3.0.0
      info:
        title: Pets
        version: "1.0"
      paths:
        /pets:
          get:
            operationId: listPets
            parameters:
              - name: limit
                in: query
                schema:
                  type: integer
            responses:
              "200":
                description: the pets
                content:
                  application/json:
                    schema:
                      type: array
                      items:
                        $ref: "#/components/schemas/Pet"
        /pets/{petId}:
          get:
            operationId: getPet
            x-instructions: Reads one pet
            responses:
              "200":
                description: the pet
                content:
                  application/json:
                    schema:
                      $ref: "#/components/schemas/Pet"
      components:
        schemas:
          Pet:
            type: object
            required: [id]
            properties:
              id:
                type: integer
                format: int64
              name:
                type: string
      """;

  @Test
  void translatesOperationsAndTypesIntoModulesThatTheCodeGeneratorPrints() throws Exception {
    String all = translate(PETSTORE);
    // The required id prints without a question mark and the optional name prints with one; the
    // int64 format becomes Int64 rather than a plain integer type.
    assertTrue(all.contains("  Pet: {\n    id: Int64,\n    name?: String\n  }"), all);
    // The array of a component reference prints as Array of Types.Pet inside an HttpResponse keyed
    // by the status code.
    assertTrue(all.contains("\"200\": HttpResponse<Array<Types.Pet>>"), all);
    // The {petId} template segment becomes an interpolation of uri.petId.
    assertTrue(all.contains("path: \"/pets/$(uri.petId)\""), all);
    // The x-instructions extension is carried into an instructions field.
    assertTrue(all.contains("instructions: \"Reads one pet\""), all);
  }

  /**
   * Three operations have an operationId and the DELETE has none; level is a number without a
   * format and height is a number with the double format.
   */
  private static final String STATIONS = """
      openapi: 3.0.0
      info: {title: Stations, version: "1.0"}
      paths:
        /stations:
          get:
            operationId: listStations
            summary: Lists the stations of a city
            responses: {"200": {description: ok}}
          post:
            operationId: addStation
            responses: {"201": {description: added}}
        /stations/{id}:
          get:
            operationId: getStation
            responses: {"200": {description: ok}}
          delete:
            summary: Removes a station
            responses: {"204": {description: removed}}
      components:
        schemas:
          Station:
            type: object
            properties:
              level: {type: number}
              height: {type: number, format: double}
      """;

  @Test
  void operationsAreNamedByTheirIdsAndNumbersKeepTheirFormat() throws Exception {
    String all = translate(STATIONS);
    // The DELETE operation has no operationId, so the test expects it to be named by its method in
    // upper case, a space and its path template.
    for (String name : new String[] {"listStations", "addStation", "getStation", "DELETE /stations/{id}"}) {
      assertTrue(all.contains("name: \"" + name + "\","), name + " in " + all);
    }
    // Neither property is listed as required, so both print as optional; number alone maps to
    // Number, while format double maps to Double.
    assertTrue(all.contains("level?: Number,\n    height?: Double"), all);
  }

  /** Translates every operation and type of the spec and prints the modules. */
  private static String translate(String spec) throws Exception {
    // fromContents hands back a future, and get waits for the parse and rethrows any failure
    // wrapped in an ExecutionException.
    SpecTranslator translator = SpecTranslator.fromContents(spec).get();
    // Both queues are filled before getModules, because the assertions look for operation
    // fragments and schema type fragments in the same output.
    translator.queueAllOperations();
    translator.queueAllTypes();
    CodeGeneratorSettings settings = CodeGeneratorSettings.apply(InfixOptions.KEEP(), false, true, true, true, false);
    // Each module is printed on its own with the same settings, and the outputs follow the
    // iteration order of getModules.
    return translator.getModules().values().stream()
        .map(m -> CodeGenerator$.MODULE$.generate(m, settings)).collect(Collectors.joining("\n"));
  }

  @Test
  void textThatIsNoSpecificationFailsInTheTranslator() {
    // fromContents itself does not throw; the failure surfaces only through get.
    ExecutionException failure = assertThrows(ExecutionException.class,
                                              () -> SpecTranslator.fromContents("just some words").get());
    // The test expects a ClassCastException as the wrapped cause, not a parsing exception.
    assertInstanceOf(ClassCastException.class, failure.getCause());
  }
}
