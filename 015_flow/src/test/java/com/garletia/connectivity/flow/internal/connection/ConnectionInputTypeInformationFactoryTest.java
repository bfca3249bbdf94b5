/*
 * Tests that ConnectionInputTypeInformationFactory turns a ConnectionProviderModel into
 * ConnectionInputTypeInformation whose getAuthInfo list holds one map per input, looked up by its
 * "name" key. The nested tests compile small DataWeave scripts through the shared ENGINE into a
 * DWType and set it as the model's input type. They then check per-field keys such as required,
 * helpText, shouldHide, formula and isFormulaInput. The top-level tests cover a provider without a
 * model reference (IllegalStateException), a null authentication type (null result) and an API key
 * authentication type. connectionProviderModelBuilder supplies defaults that each test overrides,
 * and ConnectionsFactoryTest reuses it.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.TypeType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class ConnectionInputTypeInformationFactoryTest {

  /**
   * One engine is built when the class loads and is reused by every nested test through
   * createDWType.
   */
  public static final DWScriptingEngine ENGINE = DWScriptingEngine.builder().build();

  /**
   * Groups the cases where field inputs come from the DWType inferred for the model's input type.
   * As a non-static inner class it reaches ENGINE like any other member.
   */
  @Nested
  public class PopulateInputTypeVisitorTest {

    @Test
    @DisplayName(
        "GIVEN a connection with ObjectDataType as Input Type\n" +
            "WHEN createConnectionInputTypeInformation is called\n" +
            "THEN it adds the input values for the object\n")
    public void objectDataTypeAsInputTypeAddsInputValues() {
      String script = "%dw 2.8\n" +
          "type Root = {\n" +
          "  field1: String\n" +
          "}\n" +
          "---\n" +
          "Root\n";
      // Both the input TypeModel and the provider get the same model reference. Setting it on the
      // provider avoids the IllegalStateException that noModelReferenceThrowsException expects
      // when it is absent.
      ConnectionProviderModel connection = connectionProviderModelBuilder()
          .inputType(new TypeModel.Builder().withModelReference("com::bla").withDataType(createDWType(script)).build())
          .withModelReference("com::bla")
          .name("connection")
          .build();

      ConnectionInputTypeInformation connectionInputTypeInformation =
          new ConnectionInputTypeInformationFactory().createConnectionInputTypeInformation(connection);

      // A field without "?" is expected to be required. With no HelpText annotation, its helpText
      // entry is expected to be null.
      assertField(connectionInputTypeInformation, "field1", null, true);

    }

    @Test
    @DisplayName(
        "GIVEN a connection with ObjectDataType as Input Type WITH OPTIONAL FIELD\n" +
            "WHEN createConnectionInputTypeInformation is called\n" +
            "THEN it adds the input values for the object\n")
    public void objectDataTypeAsInputTypeWithOptionalFieldAddsInputValues() {
      String script = "%dw 2.8\n" +
          "type Root = {\n" +
          "  fieldRequired: String,\n" +
          "  fieldOptional?: String\n" +
          "}\n" +
          "---\n" +
          "Root";
      ConnectionProviderModel connection = connectionProviderModelBuilder()
          .inputType(new TypeModel.Builder().withModelReference("com::bla").withDataType(createDWType(script)).build())
          .withModelReference("com::bla")
          .name("connection")
          .build();

      ConnectionInputTypeInformation connectionInputTypeInformation =
          new ConnectionInputTypeInformationFactory().createConnectionInputTypeInformation(connection);

      assertField(connectionInputTypeInformation, "fieldRequired", null, true);
      // The "?" suffix in the script makes fieldOptional optional, which the factory must report
      // as required false.
      assertField(connectionInputTypeInformation, "fieldOptional", null, false);

    }


    @Test
    @DisplayName(
        "GIVEN a connection with ObjectDataType as Input Type WITH HELP TEXT\n" +
            "WHEN createConnectionInputTypeInformation is called\n" +
            "THEN it adds the input values for the object\n")
    public void objectDataTypeAsInputTypeWithHelpTextAddsInputValues() {
      // HelpText is declared with @Metadata key "helpText". The test expects the annotation's
      // value to appear under the map key of that same name.
      String script = "%dw 2.8\n" +
          "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
          "@Metadata(key = \"helpText\")\n" +
          "annotation HelpText(value: String)\n" +
          "\n" +
          "type Root = {\n" +
          "  field: @HelpText(value = \"my helpText\") String\n" +
          "}\n" +
          "---\n" +
          "Root";
      ConnectionProviderModel connection = connectionProviderModelBuilder()
          .inputType(new TypeModel.Builder().withModelReference("com::bla").withDataType(createDWType(script)).build())
          .withModelReference("com::bla")
          .name("connection")
          .build();

      ConnectionInputTypeInformation connectionInputTypeInformation =
          new ConnectionInputTypeInformationFactory().createConnectionInputTypeInformation(connection);

      assertField(connectionInputTypeInformation, "field", "my helpText", true);

    }


    @Test
    @DisplayName(
        "GIVEN a connection with ReferenceType as Input Type\n" +
            "WHEN createConnectionInputTypeInformation is called\n" +
            "THEN it adds the input values for the referenced object\n")
    public void referenceTypeAsInputTypeAddsInputValues() {
      // Reference is an alias of Root, so the inferred type must be followed to reach Root's
      // fields. The expected entries are the same as in the non-aliased optional-field test.
      String script = "%dw 2.8\n" +
          "type Root = {\n" +
          "  fieldRequired: String,\n" +
          "  fieldOptional?: String\n" +
          "}\n" +
          "type Reference = Root\n" +
          "---\n" +
          "Reference";
      ConnectionProviderModel connection = connectionProviderModelBuilder()
          .inputType(new TypeModel.Builder().withModelReference("com::bla").withDataType(createDWType(script)).build())
          .withModelReference("com::bla")
          .name("connection")
          .build();

      ConnectionInputTypeInformation connectionInputTypeInformation =
          new ConnectionInputTypeInformationFactory().createConnectionInputTypeInformation(connection);

      assertField(connectionInputTypeInformation, "fieldRequired", null, true);
      assertField(connectionInputTypeInformation, "fieldOptional", null, false);
    }

    @Test
    public void objectDataTypeAsInputTypeWithTemplateAddsInputValues() {
      // Declares Hidden and Template annotations with metadata keys "hidden" and "template".
      // baseUri carries both, and its template refers to account through {{account}}.
      String script = "%dw 2.8\n" +
          "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
          "@Metadata(key = \"hidden\")\n" +
          "annotation Hidden(value: {} = {})\n" +
          "\n" +
          "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
          "@Metadata(key = \"template\")\n" +
          "annotation Template(value: String)\n" +
          "\n" +
          "type Root = {\n" +
          "  account: String,\n" +
          "  baseUri: @Hidden() @Template(value = \"http://{{account}}.com\") String\n" +
          "}\n" +
          "---\n" +
          "Root";
      ConnectionProviderModel connection = connectionProviderModelBuilder()
          .inputType(new TypeModel.Builder().withModelReference("com::bla").withDataType(createDWType(script)).build())
          .withModelReference("com::bla")
          .name("connection")
          .build();

      ConnectionInputTypeInformation connectionInputTypeInformation =
          new ConnectionInputTypeInformationFactory().createConnectionInputTypeInformation(connection);

      // get() is called without an isPresent check, so a missing baseUri entry fails with
      // NoSuchElementException instead of an assertion message.
      Map<String, Object> apiKeyInputMap = connectionInputTypeInformation.getAuthInfo().stream()
          .filter(i -> i.getOrDefault("name", "").equals("baseUri"))
          .findFirst()
          .get();
      // The Hidden annotation is expected as shouldHide true. The Template value is expected as
      // formula, copied verbatim with its placeholder.
      Assertions.assertEquals(true, apiKeyInputMap.get("shouldHide"));
      Assertions.assertEquals("http://{{account}}.com", apiKeyInputMap.get("formula"));

      // account has no annotation of its own. It is expected to be flagged isFormulaInput because
      // baseUri's template names it.
      apiKeyInputMap = connectionInputTypeInformation.getAuthInfo().stream()
          .filter(i -> i.getOrDefault("name", "").equals("account"))
          .findFirst()
          .get();
      Assertions.assertEquals(true, apiKeyInputMap.get("isFormulaInput"));

    }

    /**
     * Takes the first auth info map whose name matches, so with duplicate names only the first is
     * checked. getOrDefault with "" keeps maps without a name from throwing in equals. It then
     * compares name, helpText and required exactly, so a missing helpText must be null, not
     * absent-but-defaulted.
     */
    private void assertField(ConnectionInputTypeInformation connectionInputTypeInformation, String name,
                             String helpText, boolean required) {
      Optional<Map<String, Object>> apiKeyInputMapOptional =
          connectionInputTypeInformation.getAuthInfo().stream()
              .filter(i -> i.getOrDefault("name", "").equals(name))
              .findFirst();
      Assertions.assertTrue(apiKeyInputMapOptional.isPresent());
      Map<String, Object> apiKeyInputMap = apiKeyInputMapOptional.get();
      Assertions.assertEquals(name, apiKeyInputMap.get("name"));
      Assertions.assertEquals(helpText, apiKeyInputMap.get("helpText"));
      Assertions.assertEquals(required, apiKeyInputMap.get("required"));
    }

    /**
     * The script's body is a type name such as Root, so the inferred result is a TypeType, and
     * getType unwraps it to the described type itself. If the script cannot be inferred, or its
     * body is not a type, the unchecked get or the casts throw and the test fails.
     */
    private DWType createDWType(String script) {
      DWType weaveType = (DWType) ENGINE.inferDWTypeOf(script).get();
      return ((TypeType) weaveType).getType();
    }

  }

  @Test
  @DisplayName(
      "GIVEN a connection with no modelReference\n" +
          "WHEN createConnectionInputTypeInformation is called\n" +
          "THEN throws IllegalStateException\n")
  public void noModelReferenceThrowsException() {
    ConnectionInputTypeInformationFactory factory = new ConnectionInputTypeInformationFactory();
    // The provider gets no withModelReference call, and the default input type carries an empty
    // reference; the factory is expected to throw.
    ConnectionProviderModel connection = connectionProviderModelBuilder()
        .name("connection")
        .build();

    Assertions.assertThrows(IllegalStateException.class,
                            () -> factory.createConnectionInputTypeInformation(connection));
  }

  @Test
  @DisplayName(
      "GIVEN null authentication type\n" +
          "WHEN createConnectionInputTypeInformation is called\n" +
          "THEN returns null")
  public void nullAuthenticationTypeReturnsNull() {
    ConnectionInputTypeInformationFactory factory = new ConnectionInputTypeInformationFactory();
    // This provider also lacks a model reference, yet null is expected rather than
    // IllegalStateException. So a null authentication type must be handled before the reference is
    // required.
    ConnectionProviderModel connection = connectionProviderModelBuilder()
        .authenticationType(null)
        .name("connection")
        .build();

    ConnectionInputTypeInformation connectionInputTypeInformation =
        factory.createConnectionInputTypeInformation(connection);

    Assertions.assertNull(connectionInputTypeInformation);

  }

  @Test
  @DisplayName(
      "GIVEN a connection with ApiKeyHttpAuthenticationType\n" +
          "WHEN createConnectionInputTypeInformation is called\n" +
          "THEN it adds the input values for such authentication type\n"
  )
  public void apiKeyHttpAuthenticationTypeAddsInputValues() {
    ConnectionInputTypeInformationFactory factory = new ConnectionInputTypeInformationFactory();
    // Arguments are the subtype, the cookie location and the key name "authName".
    ConnectionProviderModel connection = connectionProviderModelBuilder()
        .authenticationType(new ApiKeyHttpAuthenticationType("subtype", ApiKeyHttpAuthenticationType.In.cookie,
                                                             "authName"))
        .name("connection")
        .withModelReference("com::bla")
        .build();

    ConnectionInputTypeInformation connectionInputTypeInformation =
        factory.createConnectionInputTypeInformation(connection);

    // The factory is expected to add an entry named authKeyName whose value is the configured key
    // name. The entry should be marked not required and with userInputNeeded false.
    Optional<Map<String, Object>> apiKeyInputMapOptional =
        connectionInputTypeInformation.getAuthInfo().stream()
            .filter(i -> i.getOrDefault("name", "").equals("authKeyName"))
            .findFirst();
    Assertions.assertTrue(apiKeyInputMapOptional.isPresent());
    Map<String, Object> apiKeyInputMap = apiKeyInputMapOptional.get();
    Assertions.assertEquals("authKeyName", apiKeyInputMap.get("name"));
    Assertions.assertEquals("authName", apiKeyInputMap.get("value"));
    Assertions.assertEquals(false, apiKeyInputMap.get("required"));
    Assertions.assertEquals(false, apiKeyInputMap.get("userInputNeeded"));
  }

  /**
   * Shared defaults are basic HTTP authentication, no extensions, an input type with an empty
   * model reference and a Mockito-mocked DWType, and an empty test connection model. The provider
   * itself gets no model reference unless the caller adds one, and callers must call build
   * themselves.
   */
  public static ConnectionProviderModel.Builder connectionProviderModelBuilder() {
    return new ConnectionProviderModel.Builder()
        .authenticationType(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null))
        .hasExtensions(false)
        .inputType(new TypeModel.Builder().withModelReference("").withDataType(Mockito.mock(DWType.class)).build())
        .testConnection(new TestConnectionModel.Builder().build());
  }

}
