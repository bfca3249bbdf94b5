/*
 * Contract for generated metadata resolvers: applyTemplates emits the class, and the getters
 * expose its name, package, type definition, schema name and whether one is required.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

public interface SdkMetadataResolver {

    void applyTemplates() throws TemplatingException;

    boolean getRequiresMetadataResolver();

    String getClassName();

    String getPackage();

    TypeDefinition getTypeDefinition();

    String getSchemaName();
}
