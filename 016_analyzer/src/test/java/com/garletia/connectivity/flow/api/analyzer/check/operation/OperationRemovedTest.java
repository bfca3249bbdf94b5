/*
 * Drives the OperationRemoved check directly, without a Revapi run, over one operation element
 * built on a mocked connector and a mocked operation model. A visit with both sides present yields
 * no difference. A visit with the new side null yields a single operation.removed difference whose
 * path joins the connector path, the word operations and the operation name.
 */
package com.garletia.connectivity.flow.api.analyzer.check.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.OperationElement;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.revapi.API;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

class OperationRemovedTest {

  /** Only an operation missing from the new side is reported, with its name and path. */
  @Test
  void reportsAnOperationMissingFromTheNewVersion() {
    OperationRemoved check = new OperationRemoved();
    check.initialize(AnalysisContext.builder().withLocale(Locale.ROOT).build());
    @SuppressWarnings("unchecked")
    Element<FlowElementType> connector = mock(Element.class);
    when(connector.getLocalPathName()).thenReturn("connector.Orders");
    API api = API.builder().build();
    OperationModel model = mock(OperationModel.class);
    when(model.getName()).thenReturn("getOrder");
    OperationElement getOrder = new OperationElement(api, null, connector, model);

    check.visit(getOrder, getOrder);
    assertTrue(check.visitEnd().isEmpty());
    // Passing null as the new element is how a missing operation reaches the check; visitEnd then
    // returns the one difference collected for this pair.
    check.visit(getOrder, null);
    List<Difference> differences = check.visitEnd();

    assertEquals(1, differences.size());
    assertEquals("operation.removed", differences.get(0).code);
    assertEquals("Operation removed", differences.get(0).name);
    assertEquals("connector.Orders.operations.getOrder", differences.get(0).attachments.get("path"));
  }
}
