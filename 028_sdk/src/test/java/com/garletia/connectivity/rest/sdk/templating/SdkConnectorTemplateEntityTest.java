/*
 * Builds connector models in memory from operations, parameters, types, triggers and security
 * schemes. Each model is run through SdkConnectorTemplateEntity.applyTemplates into a temporary
 * folder. The written Java sources under PetStore/src/main/generated are then read back as one
 * string, and the tests search that string for expected snippets. generate builds a get and a
 * create operation for a given security scheme. operation and pet fill the long constructors with
 * fixed defaults. write wraps the operations and triggers in a Pet Store model, and
 * readJavaSources joins the files. Two tests also compile the written project through
 * SdkPaginationOperationTest.compile, which fails unless javac exits with 0.
 */
package com.garletia.connectivity.rest.sdk.templating;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorCategory;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorConfiguration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.Protocol;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.TriggerParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The template step as the program joins it, on a connector model built with the model's own
 * builders on the path that runs no DataWeave script (ConnectorModelBuilder.build() compiles the
 * identifier scripts and needs the engine): two operations, a path parameter and a JSON body.
 */
class SdkConnectorTemplateEntityTest {

  /**
   * This is an object schema with an integer id and a string name, supplied lazily to every type
   * that pet builds.
   */
  private static final String PET_SCHEMA =
      "{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"},\"name\":{\"type\":\"string\"}}}";

  @Test
  void writesAConnectorProjectWhoseSourcesUseRestCommons(@TempDir Path outputDir) throws Exception {
    // An unsecured scheme with no parameters; it is built the same way in three tests.
    ConnectorSecurityScheme unsecured =
        ConnectorSecurityScheme.builder("unsecured", Collections.emptyList(), Collections.emptyList(), null)
            .buildUnsecuredScheme();
    String sources = generate(unsecured, outputDir);
    // Besides the sources, the template step writes a Maven pom at the project root.
    assertTrue(Files.isRegularFile(outputDir.resolve("PetStore/pom.xml")));
    assertTrue(sources.contains("import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;"));
    assertTrue(sources.contains("import com.garletia.connectivity.rest.commons.api.connection.UnsecuredAuthenticationConnectionProvider;"));
    // The path parameter from the /pets/{petId} template must be bound by its name in the written
    // getPet code.
    assertTrue(sources.contains(".addUriParam(\"petId\", petId)"));
    // Each written operation extends a refinement class named after it.
    assertTrue(sources.contains("class CreatePetOperation extends CreatePetOperationRefinement"));
  }

  /**
   * An OAuth client credentials scheme: its provider carries the token URL, reads its custom header
   * as an OAuth parameter and leaves createConnection to the OAuth base class.
   */
  @Test
  void clientCredentialsProviderUsesTheOAuthBaseAndAnnotation(@TempDir Path outputDir) throws Exception {
    // A header parameter whose wire name x-tenant differs from its Java name xTenant, so the alias
    // check below is meaningful.
    ParameterBuilder tenant = new ParameterBuilder(ParameterType.HEADER, "x-tenant", "xTenant").displayName("Tenant");
    tenant.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    // The tenant header goes in the builder's third list, which makes it a custom parameter of the
    // scheme read by the provider.
    ConnectorSecurityScheme oauth =
        ConnectorSecurityScheme.builder("oauth", Collections.emptyList(),
                                        Collections.singletonList(tenant.buildParameter(new TypeSchemaPool(), Optional.empty())), null)
            .buildOAuth2ClientCredentialsScheme(null, "http://localhost:8081/token", Collections.emptyList());
    String sources = generate(oauth, outputDir);
    assertTrue(sources.contains("@ClientCredentials(tokenUrl = \"http://localhost:8081/token\""));
    assertTrue(sources.contains("extends BaseClientCredentialsConnectionProvider"));
    assertTrue(sources.contains("@OAuthParameter(requestAlias = \"x-tenant\")"));
    // No createConnection may be written, because the OAuth base class supplies it.
    assertFalse(sources.contains("createConnection("));
  }

  /**
   * A GET whose query parameters are an array of enum values and an optional boolean: the operation compiles, and an
   * unset boolean is sent as no value.
   */
  @Test
  void enumArrayAndOptionalBooleanQueryParametersCompile(@TempDir Path outputDir) throws Exception {
    // One pool is shared by every type and parameter of this model.
    TypeSchemaPool pool = new TypeSchemaPool();
    ParameterBuilder status = new ParameterBuilder(ParameterType.QUERY, "status", "status").displayName("Status");
    // The array's item type is a string restricted to two enum values, so an enum class must be
    // written for it.
    status.getTypeDefinitionBuilder().array(new TypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING)
                                                .enumValues(List.of("available", "sold")));
    // Marking verbose as not required lets the generated code receive null for it.
    ParameterBuilder verbose = new ParameterBuilder(ParameterType.QUERY, "verbose", "verbose").displayName("Verbose").required(false);
    verbose.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.BOOLEAN);
    ConnectorSecurityScheme unsecured =
        ConnectorSecurityScheme.builder("unsecured", Collections.emptyList(), Collections.emptyList(), null)
            .buildUnsecuredScheme();
    // The query parameters sit in the tenth argument, the output pet type in the seventeenth, and
    // the remaining arguments take the same defaults that operation uses.
    ConnectorOperation listPets =
        new ConnectorOperation("list-pets", "List pets", "List pets", null, "/pets", null, Collections.emptyList(),
                               HTTPMethod.GET, Collections.emptyList(),
                               List.of(status.buildParameter(pool, Optional.empty()), verbose.buildParameter(pool, Optional.empty())),
                               Collections.emptyList(), null, null, null, null, null, pet(pool), null,
                               Collections.singletonList(unsecured), null, null, false, false,
                               QueryParamArrayFormat.MULTIMAP, false, false, false, false, null, false, false, null);
    String sources = write(List.of(listPets), Collections.emptyList(), outputDir);

    SdkPaginationOperationTest.compile(outputDir.resolve("PetStore/src/main"), outputDir.resolve("classes"));
    // String.valueOf of a null Boolean would give the text "null", so the written code must test
    // for null first and pass null.
    assertTrue(sources.contains(".addQueryParam(\"verbose\", verbose != null ? String.valueOf(verbose) : null)"), sources);
  }

  /**
   * Two triggers whose parameter "status" takes different enum values: the second enum class is named after its trigger.
   */
  @Test
  void triggerParameterEnumIsNamedAfterItsTrigger(@TempDir Path outputDir) throws Exception {
    TypeSchemaPool pool = new TypeSchemaPool();
    ConnectorSecurityScheme unsecured =
        ConnectorSecurityScheme.builder("unsecured", Collections.emptyList(), Collections.emptyList(), null)
            .buildUnsecuredScheme();
    // Both triggers poll this one operation, which is also the model's only operation.
    ConnectorOperation listPets = operation("list-pets", "List pets", "/pets", HTTPMethod.GET, Collections.emptyList(), null,
                                            pet(pool), unsecured);
    List<Trigger> triggers = new ArrayList<>();
    // Two value sets give two differing status enums, and the trigger names become
    // on-available-pet and on-new-pet.
    for (List<String> values : List.of(List.of("available", "sold"), List.of("new", "old"))) {
      TypeDefinition status = new TypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING)
          .enumValues(values).build(pool, null);
      // Both trigger parameters share the name status, so the enum class names would collide
      // unless one is named after its trigger.
      TriggerParameter parameter = new TriggerParameter("status", "Status", ParameterDataType.STRING, status, null, null, true,
                                                        null, null, null, null);
      triggers.add(new Trigger("on-" + values.get(0) + "-pet", "On pet", null, null, "payload", "item.id", null, "item.id",
                               ParameterDataType.STRING, List.of(parameter), Collections.emptyList(), pet(pool), null, null,
                               null, null, false, null, false, listPets));
    }
    String sources = write(List.of(listPets), triggers, outputDir);
    // No enum class name may begin with a null prefix, and one must take the Trigger form.
    assertFalse(sources.contains("nullStatusEnum"), sources);
    assertTrue(sources.contains("TriggerStatusEnum"), sources);
  }

  private static String generate(ConnectorSecurityScheme securityScheme, Path outputDir) throws Exception {
    TypeSchemaPool pool = new TypeSchemaPool();
    // A required string path parameter named petId.
    ParameterBuilder petId = new ParameterBuilder(ParameterType.URI, "petId", "petId").displayName("Pet id").required(true);
    petId.getTypeDefinitionBuilder().primitive(PrimitiveTypeDefinition.PrimitiveType.STRING);
    List<Parameter> uriParameters = Collections.singletonList(petId.buildParameter(pool, Optional.empty()));

    ConnectorOperation getPet = operation("get-pet", "Get pet", "/pets/{petId}", HTTPMethod.GET, uriParameters, null,
                                          pet(pool), securityScheme);
    // createPet takes the pet as both its JSON body and its response, while getPet has no input.
    ConnectorOperation createPet = operation("create-pet", "Create pet", "/pets", HTTPMethod.POST,
                                             Collections.emptyList(), pet(pool), pet(pool), securityScheme);
    return write(List.of(getPet, createPet), Collections.emptyList(), outputDir);
  }

  /**
   * Runs the template step on a Pet Store model with these operations and triggers; returns the written sources.
   */
  private static String write(List<ConnectorOperation> operations, List<Trigger> triggers, Path outputDir) throws Exception {
    // HTTP is the only protocol, and it is used both by the base URI and by the model.
    List<Protocol> protocols = Collections.singletonList(Protocol.HTTP);
    // Everything other than the given operations and triggers is fixed, so each test's output
    // differs only in those.
    ConnectorModel model = new ConnectorModel("Pet Store", "Reads and creates pets.", "com.garletia.connectors",
                                              "pet-store", "1.0.0-SNAPSHOT", "com.garletia.connectors.petstore",
                                              ConnectorCategory.COMMUNITY,
                                              new BaseUri("http://localhost:8081/api", BaseUri.Type.PARAMETER, null, protocols),
                                              protocols, operations, Collections.emptyList(), "pet-store", triggers,
                                              Collections.emptyList(), new ConnectorConfiguration(false));

    // The template step runs with an empty second list and a default run configuration.
    new SdkConnectorTemplateEntity(model, Collections.emptyList(), RestSdkRunConfiguration.builder().build(), outputDir)
        .applyTemplates();
    // Only the generated folder is read, so author folders such as refinement are not included.
    return readJavaSources(outputDir.resolve("PetStore/src/main/generated"));
  }

  private static TypeDefinition pet(TypeSchemaPool pool) {
    // Each call builds a fresh required JSON object type from PET_SCHEMA, registered in the given
    // pool.
    return new TypeDefinitionBuilder().object().typeSchema(() -> PET_SCHEMA).mediaType(MediaType.APPLICATION_JSON_TYPE).required(true)
        .build(pool, null);
  }

  private static ConnectorOperation operation(String internalName, String displayName, String path, HTTPMethod method,
                                              List<Parameter> uriParameters, TypeDefinition input, TypeDefinition output,
                                              ConnectorSecurityScheme securityScheme) {
    // The display name fills both name arguments, and every option without a parameter here is
    // null, false, an empty list or MULTIMAP query arrays.
    return new ConnectorOperation(internalName, displayName, displayName, null, path, null, Collections.emptyList(), method,
                                  uriParameters, Collections.emptyList(), Collections.emptyList(), null, null, null, null,
                                  input, output, null, Collections.singletonList(securityScheme), null, null, false, false,
                                  QueryParamArrayFormat.MULTIMAP, false, false, false, false, null, false, false, null);
  }

  private static String readJavaSources(Path dir) throws IOException {
    // Try-with-resources closes the directory stream that Files.walk opens.
    try (Stream<Path> files = Files.walk(dir)) {
      return files.filter(p -> p.toString().endsWith(".java")).map(p -> {
        try {
          // Each file is preceded by a line naming its path relative to dir, so a failing
          // assertion message shows which file holds a snippet.
          return "// " + dir.relativize(p) + "\n" + Files.readString(p);
        } catch (IOException e) {
          // The lambda cannot throw a checked IOException, so it is wrapped as an unchecked one.
          throw new UncheckedIOException(e);
        }
      }).collect(Collectors.joining("\n"));
    }
  }
}
