package com.garletia.connectivity.mule.internal.loader;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

class MuleModelLoaderTest {

  @Test
  void loadingAModuleReachesTheDataWeaveEngine() {
    // Without the DataWeave engine the loader stops where the module would be compiled, with the stand-in's message.
    NoDataWeaveEngineException exception = assertThrows(NoDataWeaveEngineException.class,
        () -> new MuleModelLoader(new DataWeaveScriptingEngine()).loadModule("com::example::pulse::Connector"));
    assertThat(exception.getMessage(), startsWith("No DataWeave engine is present"));
  }
}
