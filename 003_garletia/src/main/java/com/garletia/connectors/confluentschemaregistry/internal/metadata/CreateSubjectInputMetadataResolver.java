/*
 * Gives input metadata for the create-subject category from its own JSON schema file, in the
 * schema registry JSON media type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.metadata;

import com.garletia.connectivity.rest.commons.api.datasense.metadata.input.FromJsonInputMetadataResolver;

import org.mule.metadata.api.model.MetadataFormat;

public class CreateSubjectInputMetadataResolver extends FromJsonInputMetadataResolver {

    @Override
    public String getSchemaPath() {
        return "/schemas/create-subject-input-schema.json";
    }

    /**
     * CreateSubjectOutputMetadataResolver returns this same category name.
     */
    public String getCategoryName() {
        return "create-subject-type-resolver";
    }

    @Override
    public MetadataFormat getFormat() {
        // All three format slots hold the same media type string, and a fresh object is returned
        // on every call.
        return new MetadataFormat("application/vnd.schemaregistry.v1+json", "application/vnd.schemaregistry.v1+json", new String[]{"application/vnd.schemaregistry.v1+json"});
    }

}
