/*
 * Serializable build report for one project: four identity strings are required at construction,
 * the overall status starts at SUCCESS, and the map holds at most one summary per Phase.
 */
package com.garletia.connectivity.maven.api.model;

import java.util.EnumMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@RequiredArgsConstructor
@AllArgsConstructor
public class ExecutionSummary {
    @NonNull
    private String groupId;
    @NonNull
    private String artifactId;
    @NonNull
    private String version;
    @NonNull
    private String name;
    @Setter
    private Status status = Status.SUCCESS;
    /**
     * An EnumMap keyed by Phase, so recording a phase again replaces its earlier entry.
     */
    private Map<Phase, PhaseSummary> phasesSummary = new EnumMap<>(Phase.class);
}
