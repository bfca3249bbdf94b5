package com.garletia.connectivity.fixengine.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.fixengine.MitigationIssue;
import com.garletia.connectivity.fixengine.MitigationIssueSink;
import com.garletia.connectivity.fixengine.api.ConnectorComponentType;
import com.garletia.connectivity.fixengine.api.FlowTranslatorMitigationConfig;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedOperationStrategy;
import com.garletia.connectivity.validation.Issue;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

class MitigationFlowTranslatorTest {

  /**
   * The translator finds an applier for its fix strategy, then reads the connector modules through
   * the flow translator, which needs the DataWeave engine.
   */
  @Test
  void buildingTheModulesReachesTheDataWeaveStandIn() {
    FlowTranslatorMitigationConfig config = mock(FlowTranslatorMitigationConfig.class);
    when(config.getFixStrategies()).thenReturn(List.of(new RemoveUnsupportedOperationStrategy()));
    MitigationFlowTranslator translator = new MitigationFlowTranslator(config, "example::petstore::Connector");

    NoDataWeaveEngineException failure =
        assertThrows(NoDataWeaveEngineException.class, () -> translator.buildModules(operations -> operations));
    assertTrue(failure.getMessage().startsWith(NoDataWeaveEngineException.MESSAGE), failure.getMessage());
  }

  /**
   * The issues the validator reports are sorted by the element they sit under: an error under a
   * connection is a connection issue (what the connection strategies fix), one on the connector
   * itself stays a connector issue.
   */
  @Test
  void errorsAreKeptUnderTheirConnectionOrConnector() {
    ValidationContext context = mock(ValidationContext.class, CALLS_REAL_METHODS);
    Validatable<String> connector = context.validatable("connector").withType(ValidatableType.CONNECTOR).build();
    Validatable<String> connection = context.validatable("basic").withType(ValidatableType.CONNECTION)
        .withName("basic").withParent(connector).build();
    Validatable<String> username = context.validatable("username").withName("username").withParent(connection).build();
    MitigationIssueSink sink = new MitigationIssueSink();

    sink.accept(new Issue(Issue.Level.ERROR, "Unsupported type at username", null, "type"), username);
    sink.accept(new Issue(Issue.Level.ERROR, "Icon Property is empty", null, "icon"), connector);

    assertEquals(List.of(ConnectorComponentType.CONNECTION, ConnectorComponentType.CONNECTOR),
                 sink.getMitigationIssues().stream().map(MitigationIssue::rootComponentType).toList());
  }
}
