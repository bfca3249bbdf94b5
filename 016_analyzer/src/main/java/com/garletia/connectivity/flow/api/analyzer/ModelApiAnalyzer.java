/*
 * Groups the available checks by each model element type they declare interest in, then shares
 * that grouping with the analysis phases. The public constructor discovers checks through
 * ServiceLoader, and the package constructor accepts any iterable of checks. The analysis context
 * reaches the checks through initialize, and the difference analyzer receives the same grouped
 * map. A check listed under several types is initialized once per list it appears in.
 */
package com.garletia.connectivity.flow.api.analyzer;

import com.garletia.connectivity.flow.api.analyzer.check.Check;
import com.garletia.connectivity.flow.api.analyzer.check.Type;
import com.garletia.connectivity.flow.api.analyzer.element.ModelElement;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.ArchiveAnalyzer;
import org.revapi.DifferenceAnalyzer;
import org.revapi.base.BaseApiAnalyzer;

/**
 * The main api analyzer.
 *
 * <p>
 * This class is the entry point for the revapi plugin that does all the comparisons.
 *
 */
@SuppressWarnings("rawtypes")
public class ModelApiAnalyzer extends BaseApiAnalyzer<ModelElement> {

    /**
     * EnumMap keyed by Type; a type that no check names has no entry at all.
     */
    private final Map<Type, List<Check>> checksByInterest = new EnumMap<>(Type.class);

    public ModelApiAnalyzer() {
        this(ServiceLoader.load(Check.class, ModelApiAnalyzer.class.getClassLoader()));
    }

    ModelApiAnalyzer(Iterable<Check> checks) {
        // A check is appended to the list of every type in its interest, so one check can sit in
        // several lists.
        checks.forEach(c -> c.getInterest()
                             .forEach(i -> checksByInterest.computeIfAbsent(i, type -> new ArrayList<>())
                                                           .add(c)));
    }

    @Override
    public void initialize(AnalysisContext analysisContext) {
        // Initialize the checks that are in interest of each type of model element
        for (List<Check> checks : checksByInterest.values()) {
            checks.forEach(check -> check.initialize(analysisContext));
        }
    }

    @Override
    public ArchiveAnalyzer<ModelElement> getArchiveAnalyzer(API api) {
        return new ModelArchiveAnalyzer(this, api);
    }

    @Override
    public String getExtensionId() {
        return "flow-connector-analyzer";
    }

    @Override
    public DifferenceAnalyzer<ModelElement> getDifferenceAnalyzer(ArchiveAnalyzer<ModelElement> oldArchive, ArchiveAnalyzer<ModelElement> newArchive) {
        // Both archive analyzers are ignored; the difference analyzer reads the same map instance,
        // not a copy.
        return new ModelDifferenceAnalyzer(checksByInterest);
    }

    @Override
    public Reader getJSONSchema() {
        // Configuration must be an object with a string connectorName property.
        return new StringReader("{\n" +
                                "  \"type\": \"object\",\n" +
                                "  \"properties\": {\n" +
                                "    \"connectorName\": {\n" +
                                "      \"type\": \"string\",\n" +
                                "      \"description\": \"The Connector name\"\n" +
                                "    }\n" +
                                "  },\n" +
                                "  \"required\": [\"connectorName\"]\n" +
                                "}\n");
    }
}
