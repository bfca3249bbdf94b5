/*
 * Base of an API analyzer over Element trees. It indexes the supplied checks by the element types
 * each one declares interest in, and initializes them with the analysis context. It then gives
 * that index to a new difference analyzer for each comparison. Subclasses supply the archive
 * analyzer, extension id and JSON schema.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.check.Check;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.analyzer.api.element.ElementType;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.ArchiveAnalyzer;
import org.revapi.DifferenceAnalyzer;
import org.revapi.base.BaseApiAnalyzer;

public abstract class AbstractApiAnalyzer<T extends Enum<T> & ElementType<T, C>, C extends Check<T>>
    extends BaseApiAnalyzer<Element<T>> {

  /**
   * Shared by reference with every difference analyzer built below, so the lists are filled once
   * here and only read during analysis. A type that no check is interested in has no key at all.
   */
  private final Map<T, List<C>> checksByInterest;
  private final Class<T> elementTypeClass;
  private final Class<C> checkClass;

  protected AbstractApiAnalyzer(Class<T> elementTypeClass, Class<C> checkClass, Iterable<C> checks) {
    this.elementTypeClass = elementTypeClass;
    this.checkClass = checkClass;
    this.checksByInterest = new EnumMap<>(elementTypeClass);
    // A check is added once to the list of each type it names: interest {A, B} stores it under
    // both A and B. A check with an empty interest set is never stored.
    checks.forEach(c ->
        c.getInterest().forEach(i ->
            this.checksByInterest.computeIfAbsent(i, t -> new ArrayList<>()).add(c)));
  }


  @Override
  public void initialize(AnalysisContext analysisContext) {
    // Walks the per-type lists, so a check stored under two types is initialized twice. A check
    // with no interest is never initialized.
    checksByInterest.values().forEach(checks ->
        checks.forEach(check -> check.initialize(analysisContext)));
  }

  @Override
  public abstract ArchiveAnalyzer<Element<T>> getArchiveAnalyzer(API api);

  @Override
  public abstract String getExtensionId();

  @Override
  public DifferenceAnalyzer<Element<T>> getDifferenceAnalyzer(ArchiveAnalyzer<Element<T>> oldArchive,
                                                                   ArchiveAnalyzer<Element<T>> newArchive) {
    // Fully qualified because its simple name clashes with the imported Revapi DifferenceAnalyzer
    // interface.
    return new com.garletia.connectivity.analyzer.api.difference.DifferenceAnalyzer<>(checksByInterest);
  }


  @Override
  public abstract Reader getJSONSchema();
}
