/*
 * Holds ten fixed switches that tell the scaffolder which descriptor fields to write. Each switch
 * is set once in the constructor and read through its own getter, and nothing changes them later.
 */
package com.garletia.connectivity.rest.sdk.api;

/**
 * Which fields {@link DescriptorScaffolder} fills in the descriptor; a field switched off is left out.
 */
public class DescriptorMode {

    /**
     * All fields are final, so a mode can't change after construction and can be shared between
     * calls.
     */
    private final boolean generateApiSpec;
    private final boolean generateApiName;
    private final boolean generateDescription;
    private final boolean generateConnectorGav;
    private final boolean generateBaseUri;
    private final boolean generateEndpoints;
    private final boolean generatePaginations;
    private final boolean generateSecurity;
    private final boolean generateDefaultPackage;
    private final boolean generateExtensionXml;

    /**
     * The ten flags are positional and all boolean, so the compiler can't catch two of them being
     * swapped; pass them in the same order as the fields.
     */
    public DescriptorMode(boolean generateApiSpec, boolean generateApiName, boolean generateDescription,
                          boolean generateConnectorGav, boolean generateBaseUri, boolean generateEndpoints,
                          boolean generatePaginations, boolean generateSecurity, boolean generateDefaultPackage,
                          boolean generateExtensionXml) {
        this.generateApiSpec = generateApiSpec;
        this.generateApiName = generateApiName;
        this.generateDescription = generateDescription;
        this.generateConnectorGav = generateConnectorGav;
        this.generateBaseUri = generateBaseUri;
        this.generateEndpoints = generateEndpoints;
        this.generatePaginations = generatePaginations;
        this.generateSecurity = generateSecurity;
        this.generateDefaultPackage = generateDefaultPackage;
        this.generateExtensionXml = generateExtensionXml;
    }

    /**
     * Each getter returns its constructor argument unchanged; a false value means the scaffolder
     * leaves that field out of the descriptor.
     */
    public boolean isGenerateApiSpec() {
        return generateApiSpec;
    }

    public boolean isGenerateApiName() {
        return generateApiName;
    }

    public boolean isGenerateDescription() {
        return generateDescription;
    }

    public boolean isGenerateConnectorGav() {
        return generateConnectorGav;
    }

    public boolean isGenerateBaseUri() {
        return generateBaseUri;
    }

    public boolean isGenerateEndpoints() {
        return generateEndpoints;
    }

    public boolean isGeneratePaginations() {
        return generatePaginations;
    }

    public boolean isGenerateSecurity() {
        return generateSecurity;
    }

    public boolean isGenerateDefaultPackage() {
        return generateDefaultPackage;
    }

    public boolean isGenerateExtensionXml() {
        return generateExtensionXml;
    }
}
