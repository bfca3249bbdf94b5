/*
 * Tests that FlowValueProvider turns execute(data, flag) into one of two ModelInterpreter calls.
 * With false the data goes to executeValueProvider as first-page parameters; with true it goes to
 * executeValueProviderNextPage as next-page data. In both cases the Connection from
 * FlowConnection.asHolder is passed first and a ValueProviderModel second, and the interpreter's
 * result is returned as the same instance.
 */
package com.garletia.connectivity.flow.internal.connector;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.flow.internal.executables.Provider;
import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Page;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class FlowValueProviderTest {

  @Test
  @DisplayName("""
      GIVEN a FlowValueProvider
      WHEN execute is called
      THEN modelInterpreter.executeValueProvider is called with ConnectionHolder, ValueProviderModel and parameters""")
  void FlowValueProviderCallingExecute() {
    // GIVEN
    final ModelInterpreter mockModelInterpreter = mock(ModelInterpreter.class);
    final Connection mockConnectionHolder = mock(Connection.class);
    final FlowConnection mockConnection = mock(FlowConnection.class);
    final OperationResult mockOperationResult = mock(OperationResult.class);
    final Provider provider = createProvider();

    when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    // The model argument is matched only by type, so the Provider's name and reference are never
    // compared with it.
    when(mockModelInterpreter.executeValueProvider(any(Connection.class), any(ValueProviderModel.class), any())).thenReturn(mockOperationResult);

    // WHEN
    final FlowValueProvider flowValueProvider = new FlowValueProvider(mockModelInterpreter, provider, mockConnection);
    Object parameters = new Object();
    // false selects the first-page path.
    final OperationResult<Page<ProvidedValue>> result = flowValueProvider.execute(parameters, false);

    // THEN
    Assertions.assertEquals(mockOperationResult, result);
    verify(mockModelInterpreter).executeValueProvider(eq(mockConnectionHolder), any(ValueProviderModel.class), eq(parameters));
    // verify without times means exactly one asHolder call, so fetching the holder twice, or not
    // at all, fails the test.
    verify(mockConnection).asHolder();
  }

  @Test
  @DisplayName("""
      GIVEN a FlowValueProvider
      WHEN executeNextPage is called
      THEN modelInterpreter.executeValueProviderNextPage is called with ConnectionHolder, ValueProviderModel and nextPageData""")
  void FlowValueProviderCallingExecuteNextPage() {
    // GIVEN
    final ModelInterpreter mockModelInterpreter = mock(ModelInterpreter.class);
    final Connection mockConnectionHolder = mock(Connection.class);
    final FlowConnection mockConnection = mock(FlowConnection.class);
    final OperationResult mockOperationResult = mock(OperationResult.class);
    final Provider provider = createProvider();

    when(mockConnection.asHolder()).thenReturn(mockConnectionHolder);
    when(mockModelInterpreter.executeValueProviderNextPage(any(Connection.class), any(ValueProviderModel.class), any())).thenReturn(mockOperationResult);

    // WHEN
    final FlowValueProvider flowValueProvider = new FlowValueProvider(mockModelInterpreter, provider, mockConnection);
    Object nextPageData = new Object();
    // true selects the next-page path, and the same kind of object is now forwarded as next-page
    // data instead of as parameters.
    final OperationResult<Page<ProvidedValue>> result = flowValueProvider.execute(nextPageData, true);

    // THEN
    Assertions.assertEquals(mockOperationResult, result);
    verify(mockModelInterpreter).executeValueProviderNextPage(eq(mockConnectionHolder), any(ValueProviderModel.class), eq(nextPageData));
    verify(mockConnection).asHolder();
  }

  /**
   * Only a name and a model reference are set and pagination is left unset; this is enough for
   * FlowValueProvider to build the model it passes on.
   */
  private Provider createProvider() {
    return Provider.builder().name("testProvider").modelReference("testModel::Reference").build();
  }

}
