/*
 * Minimal concrete analyzer for tests. It passes the element class, the check class and a check
 * list to the base class. It creates TestArchiveAnalyzer instances bound to itself and reports a
 * fixed extension id and configuration schema.
 */
package com.garletia.connectivity.analyzer.api;

import com.garletia.connectivity.analyzer.api.element.Element;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.revapi.API;
import org.revapi.ArchiveAnalyzer;

public class TestApiAnalyzer extends AbstractApiAnalyzer<TestElementType, TestCheck> {

  public TestApiAnalyzer() {
    // With no arguments, the analyzer starts with an empty, mutable check list.
    this(new ArrayList<>());
  }

  public TestApiAnalyzer(Iterable<TestCheck> checks) {
    super(TestElementType.class, TestCheck.class, checks);
  }

  @Override
  public ArchiveAnalyzer<Element<TestElementType>> getArchiveAnalyzer(API api) {
    return new TestArchiveAnalyzer(this, api);
  }

  @Override
  public String getExtensionId() {
    return "test-analyzer";
  }

  /**
   * The schema describes a configuration object with one string property, testProperty.
   */
  public Reader getJSONSchema() {
    return new StringReader("{\n" +
        "  \"type\": \"object\",\n" +
        "  \"properties\": {\n" +
        "    \"testProperty\": {\n" +
        "      \"type\": \"string\",\n" +
        "      \"description\": \"A test property\"\n" +
        "    }\n" +
        "  }\n" +
        "}\n");
  }
}
