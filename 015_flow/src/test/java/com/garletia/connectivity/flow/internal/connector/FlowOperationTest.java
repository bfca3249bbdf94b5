/*
 * Unit tests for FlowOperation.execute(parameters, flag). A false flag must route to the
 * interpreter's executeOperation and true to executeOperationNextPage. Both paths must pass the
 * connection's holder and the caller's parameters through, and return the interpreter's
 * OperationResult unchanged. The connection and version are mocks, and the shared helper supplies
 * a paginated version with a fixed model reference.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Result;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

public class FlowOperationTest {

  @Test
  @DisplayName("""
      GIVEN a FlowOperation
      WHEN execute is called
      THEN modelInterpreter.executeOperation is called with ConnectionHolder, OperationModel and parameters""")
  void FlowOperationCallingExecute() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Connection mockConnectionHolder = Mockito.mock(Connection.class);
    FlowConnection mockConnection = Mockito.mock(FlowConnection.class);
    OperationResult mockOperationResult = Mockito.mock(OperationResult.class);
    ExecutableVersion executableVersion = createExecutableVersion();
    // asHolder returns a distinct mock holder so the eq matcher in the verify can tell it apart
    // from any other Connection.
    Mockito.when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    // The stub answers any holder, model and parameters, so the assertEquals below shows the
    // returned result is the interpreter's, not a new one.
    Mockito.when(mockModelInterpreter.executeOperation(Mockito.any(Connection.class),
        Mockito.any(BaseExecutableComponentModel.class), Mockito.any())).thenReturn(mockOperationResult);
    FlowOperation flowOperation = new FlowOperation("testOperation", mockModelInterpreter, executableVersion,
        mockConnection);
    Object parameters = new Object();

    // false selects the first-page path, so executeOperation is the interpreter call expected
    // here.
    OperationResult<? extends Result> result = flowOperation.execute(parameters, false);

    Assertions.assertEquals(mockOperationResult, result);
    // eq on parameters uses Object.equals, which for a plain Object is identity, so the exact
    // instance must reach the interpreter.
    Mockito.verify(mockModelInterpreter).executeOperation(Mockito.eq(mockConnectionHolder),
        Mockito.any(BaseExecutableComponentModel.class), Mockito.eq(parameters));
    // The holder is fetched exactly once per execute call.
    Mockito.verify(mockConnection).asHolder();
  }

  @Test
  @DisplayName("""
      GIVEN a FlowOperation
      WHEN executeNextPage is called
      THEN modelInterpreter.executeOperationNextPage is called with ConnectionHolder, OperationModel and parameters""")
  void FlowOperationCallingExecuteNextPage() {
    ModelInterpreter mockModelInterpreter = Mockito.mock(ModelInterpreter.class);
    Connection mockConnectionHolder = Mockito.mock(Connection.class);
    FlowConnection mockConnection = Mockito.mock(FlowConnection.class);
    OperationResult mockOperationResult = Mockito.mock(OperationResult.class);
    ExecutableVersion executableVersion = createExecutableVersion();
    Mockito.when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    Mockito.when(mockModelInterpreter.executeOperationNextPage(Mockito.any(Connection.class),
        Mockito.any(BaseExecutableComponentModel.class), Mockito.any())).thenReturn(mockOperationResult);
    FlowOperation flowOperation = new FlowOperation("testOperation", mockModelInterpreter, executableVersion,
        mockConnection);
    Object parameters = new Object();

    // true selects executeOperationNextPage; the version is paginated in both tests, so only this
    // flag differs between them.
    OperationResult<? extends Result> result = flowOperation.execute(parameters, true);

    Assertions.assertEquals(mockOperationResult, result);
    Mockito.verify(mockModelInterpreter).executeOperationNextPage(Mockito.eq(mockConnectionHolder),
        Mockito.any(BaseExecutableComponentModel.class), Mockito.eq(parameters));
    Mockito.verify(mockConnection).asHolder();
  }

  /**
   * Builds a mock version with model reference "testModel::Reference" and isPaginated true, shared
   * by both tests.
   */
  private ExecutableVersion createExecutableVersion() {
    ExecutableVersion executableVersion = Mockito.mock(ExecutableVersion.class);
    Mockito.when(executableVersion.getModelReference()).thenReturn("testModel::Reference");
    Mockito.when(executableVersion.isPaginated()).thenReturn(true);
    return executableVersion;
  }
}
