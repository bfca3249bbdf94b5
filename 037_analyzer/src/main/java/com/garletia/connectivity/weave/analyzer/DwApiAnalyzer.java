package com.garletia.connectivity.weave.analyzer;

import com.garletia.connectivity.analyzer.api.AbstractApiAnalyzer;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;

import java.io.Reader;
import java.io.StringReader;
import java.util.ServiceLoader;

import org.revapi.API;
import org.revapi.ArchiveAnalyzer;

/**
 * Revapi analyzer for DataWeave modules; the compatibility checks are supplied as DwCheck
 * instances.
 */
public class DwApiAnalyzer extends AbstractApiAnalyzer<DwElementType, DwCheck> {

    public DwApiAnalyzer() {
        // Loads checks with this class's own loader, so DwCheck providers registered on the same
        // classpath as the analyzer are found.
        this(ServiceLoader.load(DwCheck.class, DwApiAnalyzer.class.getClassLoader()));
    }

    /**
     * Constructs a DwApiAnalyzer with the specified compatibility checks.
     *
     * @param checks An iterable collection of Check instances
     *               representing the compatibility checks to be performed during API analysis.
     *               These checks determine how API elements are compared for compatibility.
     */
    DwApiAnalyzer(Iterable<DwCheck> checks) {
        // The element type and check classes are passed alongside the instances so the base class
        // can work with them by type.
        super(DwElementType.class, DwCheck.class, checks);
    }

    /**
     * Creates and returns a new ArchiveAnalyzer for use with this API analyzer.
     *
     * @param api The API instance on which the archive analyzer will operate.
     * @return An ArchiveAnalyzer instance configured to analyze an archive of API elements.
     */
    @Override
    public ArchiveAnalyzer<Element<DwElementType>> getArchiveAnalyzer(API api) {
        // A fresh archive analyzer is created on every call, bound to the given API.
        return new DwArchiveAnalyzer(this, api);
    }

    /**
     * Returns a schema for configuration properties supported by the plugin.
     *
     * @return a JSON Schema describing the supported configuration properties
     * @see <a href="https://json-schema.org/">JSON Schema</a>
     */
    @Override
    public Reader getJSONSchema() {
        return new StringReader("""
                {
                  "type": "object",
                  "properties": {
                    "resolveIntersections": {
                      "type": "boolean",
                      "description": "When true, intersection types are resolved before comparison. When false, intersection types are compared by structure.",
                      "default": true
                    },
                    "resolveReferences": {
                      "type": "boolean",
                      "description": "When true, reference types with the same fully qualified name are resolved and their structure is compared. When false, references to the same type are assumed compatible.",
                      "default": false
                    }
                  }
                }
                """);
    }

    /**
     * Returns the identifier of this extension.
     *
     * @return the extension id
     */
    @Override
    public String getExtensionId() {
        // Revapi identifies this extension, and its configuration, by this id.
        return "dw-analyzer";
    }

}
