/*
 * Polls one version of a named trigger through the model interpreter in one of three ways. It
 * either starts from the initial watermark, starts a new poll from the previous poll's greatest
 * watermark, or continues a paged poll. The state carried between calls is the NextPoll and the
 * next-page token that the caller passes back; this class keeps none of its own. Each call builds
 * a new component model and resolves the connection holder.
 */
package com.garletia.connectivity.flow.internal.connector;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.flow.internal.executables.ExecutableVersion;
import com.garletia.connectivity.linkweave.api.connector.Trigger;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

class FlowTrigger implements Trigger {

  private final ModelInterpreter modelInterpreter;
  private final String name;
  private final ExecutableVersion executableVersion;
  private final FlowConnection connection;

  FlowTrigger(ModelInterpreter modelInterpreter, String name, ExecutableVersion executableVersion, FlowConnection connection) {
    this.modelInterpreter = modelInterpreter;
    this.name = name;
    this.executableVersion = executableVersion;
    this.connection = connection;
  }

  @Override
  public OperationResult<? extends TriggerPage<? extends TriggerItem>> execute(Object parameters,
                                                                               @Nullable NextPoll nextPoll,
                                                                               @Nullable Serializable nextPage) {
    OperationResult<? extends TriggerPage<? extends TriggerItem>> res;
    // Order matters: this branch takes the case where both are null, so the next branch, which
    // checks only nextPage, always sees a non-null nextPoll.
    if (isTheVeryFirstCall(nextPoll, nextPage)) {
      // First poll ever: the interpreter supplies the starting watermark, then the trigger runs
      // from it.
      var initialWatermark = getInitialWatermark(parameters);
      res = modelInterpreter.executeTrigger(connection.asHolder(), getTriggerModel(), initialWatermark, parameters);
    } else if (isSubsequentFirstCall(nextPage)) {
      // New poll after a finished one: it resumes from the largest watermark the previous poll
      // saw. A poll with no greatest watermark throws a NullPointerException here.
      res = modelInterpreter.executeTrigger(connection.asHolder(), getTriggerModel(),
                                            requireNonNull(nextPoll.getGreatestWatermark()), parameters);
    } else {
      // Continuing a page means nextPage is non-null. A null nextPoll here, as in (null, token),
      // throws a NullPointerException.
      res = executeNextPage(new NextData(requireNonNull(nextPoll), nextPage));
    }

    return res;
  }

  private static boolean isTheVeryFirstCall(@Nullable NextPoll nextPoll, @Nullable Serializable nextPage) {
    return nextPage == null && nextPoll == null;
  }

  private static boolean isSubsequentFirstCall(@Nullable Serializable nextPage) {
    return nextPage == null;
  }

  private OperationResult<? extends TriggerPage<? extends TriggerItem>> executeNextPage(NextData nextData) {
    return modelInterpreter.executeTriggerNextPage(connection.asHolder(), getTriggerModel(), nextData);
  }

  @Override
  public Serializable getInitialWatermark(Object parameters) {
    return modelInterpreter.getInitialWatermark(connection.asHolder(), getTriggerModel(), parameters);
  }

  private BaseExecutableComponentModel getTriggerModel() {
    return new BaseExecutableComponentModel(
                                            executableVersion.getModelReference(),
                                            name,
                                            new TreeMap<>(),
                                            true,
                                            executableVersion.isPaginated());
  }
}
