package com.garletia.connectivity.codegen.api.flow;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.codegen.api.flow.config.FlowTranslatorConfig;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

class FlowTranslatorTest {

  /** The connectivity model is read from the DataWeave modules, which needs the DataWeave engine. */
  @Test
  void loadingTheModulesReachesTheDataWeaveStandIn() {
    NoDataWeaveEngineException failure = assertThrows(NoDataWeaveEngineException.class,
        () -> FlowTranslator.fromModules(mock(FlowTranslatorConfig.class), "example::petstore::Connector"));
    assertTrue(failure.getMessage().startsWith(NoDataWeaveEngineException.MESSAGE), failure.getMessage());
  }
}
