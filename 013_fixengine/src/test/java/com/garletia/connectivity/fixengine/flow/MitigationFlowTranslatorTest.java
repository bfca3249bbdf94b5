package com.garletia.connectivity.fixengine.flow;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.fixengine.api.FlowTranslatorMitigationConfig;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedOperationStrategy;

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
}
