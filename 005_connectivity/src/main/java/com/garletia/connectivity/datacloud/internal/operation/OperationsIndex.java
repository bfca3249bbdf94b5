/*
 * Maps each object and external callout name in a connector model to an EntityCollectionProvider
 * that runs the chain of operations resolving it. The constructor builds the whole index at once.
 * Every dependency conditional is therefore evaluated against the extract attributes at
 * construction, not when a provider runs. generateSequence follows an object's dependsOn links and
 * returns OperationWrapper entries ordered dependencies first, and getCollectionProvider looks a
 * name up, failing for unknown names.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.CustomHandler;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudObjectModel;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class OperationsIndex {

  /**
   * Keyed by object or callout name; filled once by the constructor and only read afterwards.
   */
  private final Map<String, EntityCollectionProvider> index = new HashMap<>();
  private final RetryConfiguration retryConfiguration;
  private final RateLimitingPolicy rateLimitingPolicy;

  public OperationsIndex(
      DataCloudModelInterpreter modelInterpreter,
      DataCloudConnectorModel connectorModel,
      Map<String, Object> extractAttributes,
      RetryConfiguration retryConfiguration,
      RateLimitingPolicy rateLimitingPolicy) {
    // Assigned before buildIndex, because the providers created there read these fields.
    this.retryConfiguration = retryConfiguration;
    this.rateLimitingPolicy = rateLimitingPolicy;
    buildIndex(modelInterpreter, connectorModel, extractAttributes);
  }

  public EntityCollectionProvider getCollectionProvider(String objectName) {
    var entityCollectionProvider = index.get(objectName);
    if (entityCollectionProvider == null) {
      throw new IllegalStateException("No object found with name " + objectName);
    }
    return entityCollectionProvider;
  }

  private void buildIndex(
      DataCloudModelInterpreter modelInterpreter,
      DataCloudConnectorModel connectorModel,
      Map<String, Object> params) {
    connectorModel
        .getObjects()
        .forEach(
            (key, value) ->
                index.put(
                    key,
                    new EntityCollectionProvider(
                        connectorModel.getName(),
                        connectorModel.getConfig(),
                        modelInterpreter,
                        generateSequence(value, params),
                        retryConfiguration,
                        rateLimitingPolicy)));

    // Callouts are added after objects, so a callout with an object's name replaces that object in
    // the index.
    if (connectorModel.getExternalCallout() != null) {
      connectorModel
          .getExternalCallout()
          .forEach(
              (key, value) ->
                  index.put(
                      key,
                      new EntityCollectionProvider(
                          connectorModel.getName(),
                          connectorModel.getConfig(),
                          modelInterpreter,
                          generateSequence(value, params),
                          retryConfiguration,
                          rateLimitingPolicy)));
    }
  }

  private List<OperationWrapper> generateSequence(
      DataCloudObjectModel objectModel, Map<String, Object> params) {
    // Entries are pushed to the front, so the finished list runs from the deepest dependency to
    // the requested object.
    var sequence = new ArrayDeque<OperationWrapper>();
    var currentObjectModel = objectModel;
    var currentOp = objectModel.getResolvedBy();
    var rateLimiterConfigs =
        currentObjectModel.getResolvedByRateLimiterConfigs();
    var currentBinding =
        (Function<List<Object>, Object>) null;

    sequence.addFirst(
        new OperationWrapper(
            currentObjectModel.getName(),
            currentOp,
            rateLimiterConfigs,
            currentBinding,
            currentObjectModel.getIsContainer(),
            currentObjectModel.getContainerBinding(),
            currentObjectModel.isDoProcessContainer(),
            currentObjectModel.getCustomHandler()));

    while (currentObjectModel.getDependsOn() != null) {
      // The binding comes from the object that depends on the next one and is stored on the
      // dependency's wrapper. Example: A depends on B and B on C gives [C with B's binding, B with
      // A's binding, A with none].
      currentBinding = currentObjectModel.getDependencyBinding();
      var runDependencyFun = currentObjectModel.getDependencyConditional();
      currentOp = currentObjectModel.getDependsOn().getResolvedBy();
      rateLimiterConfigs = currentObjectModel.getDependsOn().getResolvedByRateLimiterConfigs();
      currentObjectModel = currentObjectModel.getDependsOn();

      // Always run dependency if run dependency function not present.
      var shouldRunDependency = true;
      if (runDependencyFun != null) {
        // The conditional receives the extract attributes as the only list element.
        shouldRunDependency = runDependencyFun.apply(List.of(params));
      }

      // A skipped dependency is left out, but the walk still continues to its own dependencies: in
      // the example, with A's conditional false, the list is [C with B's binding, A with none].
      if (shouldRunDependency) {
        sequence.addFirst(
            new OperationWrapper(
                currentObjectModel.getName(),
                currentOp,
                rateLimiterConfigs,
                currentBinding,
                currentObjectModel.getIsContainer(),
                currentObjectModel.getContainerBinding(),
                currentObjectModel.isDoProcessContainer(),
                currentObjectModel.getCustomHandler()));
      }
    }

    // Stream.toList returns an unmodifiable list in the same front-to-back order.
    return sequence.stream().toList();
  }

  /**
   * One step of a chain: the operation to run and its rate limits, the binding from the dependent
   * object, and the container settings and handler of the step's own object.
   */
  public record OperationWrapper(
      String objectName,
      ExecutableComponentModel<?> operation,
      @Nullable Map<String, RateLimitConfigurationModel> rateLimitConfigurations,
      @Nullable Function<List<Object>, Object> dependencyBinding,
      @Nullable Function<List<Object>, Object> isContainer,
      @Nullable Function<List<Object>, Object> containerBinding,
      boolean doProcessContainer,
      @Nullable CustomHandler customHandler) {}
}
