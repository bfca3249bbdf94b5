/*
 * Turns a connection provider model into a ConnectionInputTypeInformation describing its
 * authentication inputs. createConnectionInputTypeInformation fills a single list of maps in a
 * fixed order. First comes an entry for the API key name when the auth type is an API key. Then
 * comes one entry per property of the connection's input data type, gathered by an anonymous
 * DWTypeVisitor. It then reads the type and subtype through AuthenticationTypeExtractor and adds
 * the key location, the extensions flag and the model reference. isFieldFormulaInput flags fields
 * that a sibling's template refers to.
 */
package com.garletia.connectivity.flow.internal.connection;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;

public class ConnectionInputTypeInformationFactory {


    public ConnectionInputTypeInformation createConnectionInputTypeInformation(ConnectionProviderModel connection) {
        List<Map<String, Object>> inputTypeConnectorInfoList = new ArrayList<>();

        final AuthenticationType authenticationType = connection.getAuthenticationType();
        // Returns null rather than an empty object when the connection has no authentication type,
        // so nothing is walked or built in that case.
        if (authenticationType == null) {
            return null;
        }

        // add apiKey name if it is an ApiKey
        addApiKeyIfApplicable(authenticationType, inputTypeConnectorInfoList);

        // add input fields
        addInputFields(connection.getInputType().getDataType(), inputTypeConnectorInfoList);

        // add subtype and type for authentication
        final AuthenticationTypeExtractor typeExtractor = AuthenticationTypeExtractor.getFrom(authenticationType);

        // modelReference must be present and non-empty, or IllegalStateException is thrown. in is
        // filled only for API key auth, from the key's location.
        return ConnectionInputTypeInformation.builder()
                .type(typeExtractor.getType().name())
                .subType(typeExtractor.getSubType())
                .authInfo(inputTypeConnectorInfoList)
                .hasExtensions(connection.getHasExtensions())
                .in(authenticationType instanceof ApiKeyHttpAuthenticationType ? ((ApiKeyHttpAuthenticationType) authenticationType).getIn().toString() : null)
                .modelReference(connection.getModelReference().filter(Predicate.not(String::isEmpty)).orElseThrow(() -> new IllegalStateException("Model must have a valid selector set as model reference")))
                .build();
    }

    /**
     * The entry holds the key's name as a fixed value under "authKeyName", marked not required and
     * not needing user input.
     */
    private void addApiKeyIfApplicable(AuthenticationType authenticationType, List<Map<String, Object>> inputTypeConnectorInfoList) {
        if (authenticationType instanceof ApiKeyHttpAuthenticationType) {
            final ApiKeyHttpAuthenticationType authType = (ApiKeyHttpAuthenticationType) authenticationType;
            final String apiKeyName = authType.getName();
            HashMap<String, Object> input = new HashMap<>();
            input.put("name", "authKeyName");
            input.put("value", apiKeyName);
            input.put("required", false);
            input.put("userInputNeeded", false);
            inputTypeConnectorInfoList.add(input);
        }
    }

    private void addInputFields(DWType inputType, List<Map<String, Object>> inputTypeConnectorInfoList) {
        inputType.accept(visitAndPopulateInputType(inputTypeConnectorInfoList));
    }

    /**
     * Every entry goes into the list passed in, in the order the visitor reaches the fields.
     */
    private DWTypeVisitor visitAndPopulateInputType(List<Map<String, @Nullable Object>> inputTypeConnectorInfoList) {
        return new DWTypeVisitor() {
            @Override
            public void visitIntersectionType(IntersectionType intersectionType) {
                // Each member of the intersection is visited with this same visitor, so the fields
                // of all members land in one flat list, in member order.
                for (DWType t : intersectionType.intersectionOf()) {
                    t.accept(this);
                }
            }

            @Override
            public void visitObjectType(ObjectType objectType) {
                // Each property becomes a map with name, required (the inverse of an optional key)
                // and helpText, which may be null. shouldHide, formula and isFormulaInput are
                // added only when they apply.
                KeyValuePairType[] properties = objectType.getProperties();
                for (KeyValuePairType field : properties) {
                    Map<String, @Nullable Object> input = new HashMap<>();
                    input.put("name", field.getKeyName());
                    input.put("required", !field.isOptionalKey());
                    input.put("helpText", MetadataUtils.getHelpText(field).orElse(null));
                    if (MetadataUtils.isHidden(field)) {
                        input.put("shouldHide", true);
                    }
                    Optional<String> formula = MetadataUtils.getTemplate(field);
                    // A template made only of whitespace is ignored; a non-blank template is
                    // stored untrimmed.
                    if (formula.isPresent() && !formula.get().trim().isEmpty()) {
                        input.put("formula", formula.get());
                    }

                    // Only the properties of this one object type are searched, so a template in
                    // another intersection member does not count.
                    if (isFieldFormulaInput(field, properties)) {
                        input.put("isFormulaInput", true);
                    }

                    inputTypeConnectorInfoList.add(input);
                }
            }

            @Override
            public void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType) {
                // The resolved type is cast to ObjectType, and its properties are handled as for a
                // direct object type.
                DWType aType = simpleReferenceType.resolveType();
                this.visitObjectType(((ObjectType) aType));
            }
        };
    }

    /**
     * Builds the placeholder {{name}} and checks every property's template for it, the field's own
     * included. For example, field token with a sibling template "Bearer {{token}}" returns true.
     * The match is a plain substring test.
     */
    public boolean isFieldFormulaInput(KeyValuePairType fieldType, KeyValuePairType[] properties) {
        String forumlaString = "{{" + fieldType.getKeyName() + "}}";
        for (KeyValuePairType field : properties) {
            Optional<String> formula = MetadataUtils.getTemplate(field);
            if (formula.isPresent() && formula.get().contains(forumlaString)) {
                return true;
            }
        }

        return false;
    }
}
