package com.garletia.connectivity.codegen.api.ccm;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.codegen.CodeGenerator$;
import org.mule.weave.v2.codegen.CodeGeneratorSettings;
import org.mule.weave.v2.codegen.InfixOptions;

class SpecTranslatorTest {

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
    SpecTranslator translator = SpecTranslator.fromContents(PETSTORE).get();
    translator.queueAllOperations();
    translator.queueAllTypes();

    CodeGeneratorSettings settings = CodeGeneratorSettings.apply(InfixOptions.KEEP(), false, true, true, true, false);
    Map<String, String> sources = translator.getModules().entrySet().stream()
        .collect(Collectors.toMap(Map.Entry::getKey, e -> CodeGenerator$.MODULE$.generate(e.getValue(), settings)));

    String all = String.join("\n", sources.values());
    assertTrue(all.contains("  Pet: {\n    id: Int64,\n    name?: String\n  }"), all);
    assertTrue(all.contains("\"200\": HttpResponse<Array<Types.Pet>>"), all);
    assertTrue(all.contains("path: \"/pets/$(uri.petId)\""), all);
    assertTrue(all.contains("instructions: \"Reads one pet\""), all);
  }

  @Test
  void textThatIsNoSpecificationFailsInTheTranslator() {
    ExecutionException failure = assertThrows(ExecutionException.class,
                                              () -> SpecTranslator.fromContents("just some words").get());
    assertInstanceOf(ClassCastException.class, failure.getCause());
  }
}
