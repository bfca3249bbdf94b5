/*
 * Executes one version of a named operation through the model interpreter on behalf of a
 * FlowConnection. The caller's isQueryingNextPage flag chooses between the first-page and
 * next-page interpreter calls. Both calls receive a freshly built component model and a connection
 * holder resolved at call time.
 */
package com.garletia.connectivity.flow.internal.connector;

import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.linkweave.api.connector.Operation;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Result;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.TreeMap;

class FlowOperation implements Operation {

  private final ModelInterpreter modelInterpreter;
  private final String name;
  private final ExecutableVersion executableVersion;
  private final FlowConnection connection;

  FlowOperation(String name, ModelInterpreter modelInterpreter, ExecutableVersion executableVersion,
                FlowConnection connection) {
    this.modelInterpreter = modelInterpreter;
    this.name = name;
    this.executableVersion = executableVersion;
    this.connection = connection;
  }

  @Override
  public OperationResult<? extends Result> execute(Object parameters,
                                                   boolean isQueryingNextPage) {
    // Only the flag selects the call. Parameters pass unchanged in either case, and asHolder()
    // runs once, in whichever branch is taken.
    return isQueryingNextPage
        ? modelInterpreter.executeOperationNextPage(connection.asHolder(), createOperationModel(), parameters)
        : modelInterpreter.executeOperation(connection.asHolder(), createOperationModel(), parameters);
  }

  /**
   * The model reference and the paginated flag come from the executable version, and the name
   * comes from the lookup key. Two versions of one operation therefore differ only in these
   * version values.
   */
  private BaseExecutableComponentModel createOperationModel() {
    return new BaseExecutableComponentModel(
                                            executableVersion.getModelReference(),
                                            name,
                                            new TreeMap<>(),
                                            true,
                                            executableVersion.isPaginated());
  }

}
