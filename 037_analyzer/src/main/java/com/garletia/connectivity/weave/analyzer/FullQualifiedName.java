package com.garletia.connectivity.weave.analyzer;

/**
 * A fully qualified name, with the module name and local name.
 */
public record FullQualifiedName(String moduleName, String localName) {

    @Override
    public String toString() {
        // Example: moduleName "m" and localName "f" give "m::f". Lookups by nodeDirectiveName
        // compare against this exact form.
        return this.moduleName + "::" + this.localName;
    }

}
