/*
 * Tests that FlowTrigger forwards its calls to a mocked ModelInterpreter. Each call hands over the
 * Connection from FlowConnection.asHolder, the executable's model and the caller's arguments. Each
 * test stubs asHolder and one or two interpreter methods, then builds a FlowTrigger named
 * "testTrigger" around a mocked ExecutableVersion and makes one call. It then checks that the
 * interpreter's stubbed result comes back as the same instance, and which interpreter method got
 * which arguments. The first two tests show that execute chooses between the first-page and
 * next-page interpreter calls by whether a poll is passed.
 */
package com.garletia.connectivity.flow.internal.connector;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class FlowTriggerTest {

  @Test
  @DisplayName("""
      GIVEN a FlowTrigger
      WHEN execute is called
      THEN modelInterpreter.executeTrigger is called with ConnectionHolder, TriggerModel, watermark and parameters""")
  void FlowTriggerCallingExecute() {
    // GIVEN
    final ModelInterpreter mockModelInterpreter = mock(ModelInterpreter.class);
    final Connection mockConnectionHolder = mock(Connection.class);
    final FlowConnection mockConnection = mock(FlowConnection.class);
    // Raw OperationResult mock, so the stubs can return it for any generic result type without
    // casts; the tests only check that the same instance comes back.
    final OperationResult mockOperationResult = mock(OperationResult.class);
    final ExecutableVersion executableVersion = createExecutableVersion();

    when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    // Plain any() for the watermark and parameters also matches null, while any(Connection.class)
    // needs a non-null Connection, so this stub only answers when the holder from asHolder is
    // passed.
    when(mockModelInterpreter.executeTrigger(any(Connection.class), any(BaseExecutableComponentModel.class), any(), any())).thenReturn(mockOperationResult);
    String watermark = "watermark";
    // This stub is the only source of a watermark on the first-page path; the verify below expects
    // exactly this string to reach executeTrigger.
    when(mockModelInterpreter.getInitialWatermark(any(), any(), any())).thenReturn(watermark);
    // WHEN
    final FlowTrigger flowTrigger = new FlowTrigger(mockModelInterpreter, "testTrigger", executableVersion, mockConnection);
    Object parameters = new Object();
    // A null poll and a null third argument select the first-page path, so executeTrigger is
    // expected rather than executeTriggerNextPage.
    final OperationResult<? extends TriggerPage<? extends TriggerItem>> result = flowTrigger.execute(parameters, null, null);

    // THEN
    Assertions.assertEquals(mockOperationResult, result);
    verify(mockModelInterpreter).executeTrigger(eq(mockConnectionHolder), any(BaseExecutableComponentModel.class), eq(watermark), eq(parameters));
    // Two asHolder calls match the two interpreter calls on this path: getInitialWatermark, whose
    // stubbed value reaches executeTrigger, and executeTrigger itself.
    verify(mockConnection, times(2)).asHolder();
  }

  @Test
  @DisplayName("""
      GIVEN a FlowTrigger
      WHEN executeNextPage is called
      THEN modelInterpreter.executeTriggerNextPage is called with ConnectionHolder, TriggerModel and NextData""")
  void FlowTriggerCallingExecuteNextPage() {
    // GIVEN
    final ModelInterpreter mockModelInterpreter = mock(ModelInterpreter.class);
    final Connection mockConnectionHolder = mock(Connection.class);
    final FlowConnection mockConnection = mock(FlowConnection.class);
    final OperationResult mockOperationResult = mock(OperationResult.class);
    final ExecutableVersion executableVersion = createExecutableVersion();

    when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    when(mockModelInterpreter.executeTriggerNextPage(any(Connection.class), any(BaseExecutableComponentModel.class), any(NextData.class))).thenReturn(mockOperationResult);

    // WHEN
    final FlowTrigger flowTrigger = new FlowTrigger(mockModelInterpreter, "testTrigger", executableVersion, mockConnection);
    NextData nextData = mock(NextData.class);
    // A non-null NextPoll switches execute to the next-page call.
    final OperationResult<? extends TriggerPage<? extends TriggerItem>> result = flowTrigger.execute(nextData, new NextPoll("1", "0"), "2");

    // THEN
    Assertions.assertEquals(mockOperationResult, result);
    // any(NextData.class) leaves open which NextData instance is forwarded; only the holder is
    // pinned with eq.
    verify(mockModelInterpreter).executeTriggerNextPage(eq(mockConnectionHolder), any(BaseExecutableComponentModel.class), any(NextData.class));
    // Exactly one asHolder call is expected, so the next-page path does no watermark lookup.
    verify(mockConnection).asHolder();
  }

  @Test
  @DisplayName("""
      GIVEN a FlowTrigger
      WHEN getInitialWatermark is called
      THEN modelInterpreter.getInitialWatermark is called with ConnectionHolder, TriggerModel and parameters""")
  void FlowTriggerCallingGetInitialWatermark() {
    // GIVEN
    final ModelInterpreter mockModelInterpreter = mock(ModelInterpreter.class);
    final Connection mockConnectionHolder = mock(Connection.class);
    final FlowConnection mockConnection = mock(FlowConnection.class);
    final Serializable mockWatermark = mock(Serializable.class);
    final ExecutableVersion executableVersion = createExecutableVersion();

    when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    when(mockModelInterpreter.getInitialWatermark(any(Connection.class), any(BaseExecutableComponentModel.class), any())).thenReturn(mockWatermark);

    // WHEN
    final FlowTrigger flowTrigger = new FlowTrigger(mockModelInterpreter, "testTrigger", executableVersion, mockConnection);
    Object parameters = new Object();
    final Serializable result = flowTrigger.getInitialWatermark(parameters);

    // THEN
    Assertions.assertEquals(mockWatermark, result);
    verify(mockModelInterpreter).getInitialWatermark(eq(mockConnectionHolder), any(BaseExecutableComponentModel.class), eq(parameters));
    verify(mockConnection).asHolder();
  }

  /**
   * Builds the mocked version that every test shares. Its model reference and paginated flag feed
   * the model that FlowTrigger passes on, but the tests match that model only with any, so these
   * values are never checked.
   */
  private ExecutableVersion createExecutableVersion() {
    ExecutableVersion executableVersion = mock(ExecutableVersion.class);
    when(executableVersion.getModelReference()).thenReturn("testModel::Reference");
    when(executableVersion.isPaginated()).thenReturn(true);
    return executableVersion;
  }

}
