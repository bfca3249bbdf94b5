/*
 * Plugs the flow-connector analyzer into Revapi. It gathers FlowCheck implementations, by default
 * through ServiceLoader with this class's own class loader, and passes them to the shared base
 * together with the FlowElementType enum. For each API it hands the archives to a
 * FlowArchiveAnalyzer. Its extension id and JSON schema describe a configuration object that must
 * carry a string connectorName.
 */
package com.garletia.connectivity.flow.api.analyzer;

import com.garletia.connectivity.analyzer.api.AbstractApiAnalyzer;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;

import java.io.Reader;
import java.io.StringReader;
import java.util.ServiceLoader;

import org.revapi.API;
import org.revapi.ArchiveAnalyzer;

public class FlowApiAnalyzer extends AbstractApiAnalyzer<FlowElementType, FlowCheck> {

  public FlowApiAnalyzer() {
    this(ServiceLoader.load(FlowCheck.class, FlowApiAnalyzer.class.getClassLoader()));
  }

  /**
   * Lets code in this package supply the checks directly instead of relying on service discovery.
   */
  FlowApiAnalyzer(Iterable<FlowCheck> checks) {
    super(FlowElementType.class, FlowCheck.class, checks);
  }

  @Override
  public ArchiveAnalyzer<Element<FlowElementType>> getArchiveAnalyzer(API api) {
    return new FlowArchiveAnalyzer(this, api);
  }

  @Override
  public String getExtensionId() {
    return "flow-connector-analyzer";
  }

  @Override
  public Reader getJSONSchema() {
    // The schema declares a single string property, connectorName, and lists it as required.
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
