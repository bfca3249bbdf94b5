/*
 * Outcome of one phase: its name and status are required, while the stack-trace text and the
 * messages grouped by Level may be null.
 */
package com.garletia.connectivity.maven.api.model;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
@AllArgsConstructor
public class PhaseSummary {
  @NonNull
  private Phase phaseName;
  @NonNull
  private Status status;
  private String rawMessage;
  private Map<Level, List<String>> messages;
}
