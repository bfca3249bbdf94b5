/*
 * Runs one Revapi analysis of an old archive against a new one and returns the
 * ProblemOccurrenceReporter holding the differences found. Subclasses supply the analyzer class
 * and a default JSON configuration, which is used whenever the caller passes no configuration.
 * Transforms, filters and matchers are loaded from the thread context classloader.
 */
package com.garletia.connectivity.analyzer.integration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Locale;

import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.AnalysisResult;
import org.revapi.ApiAnalyzer;
import org.revapi.Archive;
import org.revapi.Element;
import org.revapi.Revapi;
import org.revapi.base.FileArchive;

public abstract class TestAnalyzer
{

    /**
     * configuration is a JSON string; when it is null, the subclass default is parsed and used
     * instead. A failed analysis throws from throwIfFailed.
     */
    public ProblemOccurrenceReporter runAnalysis(File oldVersionArchive, File newVersionArchive, String configuration)
            throws Exception
    {
        FileArchive oldArchive = new FileArchive(oldVersionArchive);
        FileArchive newArchive = new FileArchive(newVersionArchive);

        Revapi revapi = createRevapi();

        AnalysisContext.Builder builder = AnalysisContext.builder(revapi)
                .withOldAPI(API.of(new Archive[]{oldArchive}).build())
                .withNewAPI(API.of(new Archive[]{newArchive}).build());

        if (configuration != null)
        {
            builder.withConfigurationFromJSON(configuration);
        }
        else
        {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode configJson = mapper.readTree(getDefaultJsonConfiguration());
            builder.withConfiguration(configJson);
        }

        builder.withLocale(Locale.getDefault());

        AnalysisContext ctx = builder.build();
        // The configuration is validated against the extensions before any analysis runs.
        revapi.validateConfiguration(ctx);

        try (AnalysisResult result = revapi.analyze(ctx))
        {
            result.throwIfFailed();
        // The reporter's close method is empty, so its collected list stays readable after the
        // result is closed here.
        return (ProblemOccurrenceReporter) result.getExtensions().getFirstExtension(ProblemOccurrenceReporter.class,
                    null);
        }
    }

    private Revapi createRevapi()
    {
        // Only the analyzer and the reporter are registered explicitly; every other extension kind
        // is discovered from the classpath.
        return Revapi.builder().withAnalyzers(getApiAnalyzerClass()).withReporters(ProblemOccurrenceReporter.class)
                .withTransformsFromThreadContextClassLoader().withFiltersFromThreadContextClassLoader()
                .withMatchersFromThreadContextClassLoader().build();
    }

    protected abstract String getDefaultJsonConfiguration();

    protected abstract <E extends Element<E>> Class<ApiAnalyzer<E>> getApiAnalyzerClass();
}
