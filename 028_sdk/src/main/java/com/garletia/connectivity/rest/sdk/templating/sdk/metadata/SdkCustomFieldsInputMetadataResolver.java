/*
 * Generates an input metadata resolver for custom fields whose class always extends the JSON input
 * custom-fields resolver from the commons library, whatever type definition it is given. All
 * construction work is handed unchanged to the shared custom-fields base, including the schema
 * name type, part name, override resolver and selector. This subclass supplies only the fixed
 * superclass, the class name suffix and the resolver name.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.customfields.JsonInputCustomFieldsHttpMetadataResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.FileGenerationUtils.SchemaNameType;

import java.nio.file.Path;

public class SdkCustomFieldsInputMetadataResolver extends SdkAbstractCustomFieldsMetadataResolver {

    public SdkCustomFieldsInputMetadataResolver(Path outputDir,
                                                ConnectorModel connectorModel,
                                                SdkConnector sdkConnector,
                                                String internalName,
                                                TypeDefinition typeDefinition,
                                                SchemaNameType schemaNameType,
                                                String partName,
                                                OverrideResolver overrideResolver,
                                                String selector,
                                                JavaTemplateEntity parentElement, RestSdkRunConfiguration runConfiguration) throws TemplatingException {
        // Arguments are forwarded in the same order; nothing is validated or stored here.
        super(outputDir, connectorModel, sdkConnector, internalName, typeDefinition, schemaNameType, partName,
                overrideResolver, selector, parentElement, runConfiguration);
    }

    @Override
    protected Class<?> buildSuperclass() throws TemplatingException {
        // No type definition is consulted, so XML or primitive definitions still get a JSON-based
        // input resolver, unlike in the output resolver.
        return JsonInputCustomFieldsHttpMetadataResolver.class;
    }

    @Override
    protected String getClassNameSuffix() {
        return "InputMetadataResolver";
    }

    @Override
    protected String buildGetResolverName(String internalName) {
        // Appends a fixed suffix, so an internal name of create-user yields
        // create-user-input-type-resolver.
        return internalName + "-input-type-resolver";
    }
}
