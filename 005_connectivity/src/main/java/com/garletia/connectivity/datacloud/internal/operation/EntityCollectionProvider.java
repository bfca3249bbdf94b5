/*
 * Runs a chain of operations and triggers as a depth-first walk. Step 0 runs first, and for each
 * item it yields, the next step runs with parameters bound from that item before the following
 * item is handled. Triggers and paginated operations loop page by page until no next page is
 * reported, and container items re-run the same step with parameters bound from the container.
 * Non-skipped items are flattened into ConnectivityMessages for the consumer, and each call goes
 * through ExecutionUtils with a function from ExecutionFunctionBuilder plus the retry and
 * rate-limit settings held here.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.internal.ConnectivityMessage;
import com.garletia.connectivity.datacloud.internal.ConnectivityMessage.ConnectivityMessageBuilder;
import com.garletia.connectivity.datacloud.internal.connection.DataCloudConnection;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.operation.OperationsIndex.OperationWrapper;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingConfiguration;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.datacloud.internal.utils.FeatureGates;
import com.garletia.connectivity.datacloud.internal.utils.ObjectFlattener;
import com.garletia.connectivity.linkweave.api.interpreter.Content;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Page;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
public class EntityCollectionProvider implements DataProvider<ConnectivityMessage> {
    private final String connectorName;
    private final DataCloudModelInterpreter modelInterpreter;
    /**
     * The list index is the execution step: entry 0 is the root call and the last entry is the
     * leaf that triggers no further steps.
     */
    private final List<OperationWrapper> operations;
    private final RetryConfiguration retryConfiguration;
    private final RateLimitingPolicy rateLimitingPolicy;
    private final ObjectFlattener objectFlattener;

    public EntityCollectionProvider(String connectorName,
                                    @Nullable Map<String, Object> connectorConfiguration,
                                    DataCloudModelInterpreter modelInterpreter,
                                    List<OperationWrapper> operations,
                                    RetryConfiguration retryConfiguration,
                                    RateLimitingPolicy rateLimitingPolicy) {
        this.connectorName = connectorName;
        this.modelInterpreter = modelInterpreter;
        this.operations = operations;
        this.retryConfiguration = retryConfiguration;
        this.rateLimitingPolicy = rateLimitingPolicy;
        // The dateFormats value is read as a string-to-string map; it stays null when no
        // configuration is given or the key is absent, and ObjectFlattener receives it as is.
        Map<String, String> dateFormats = connectorConfiguration != null ? ((Map<String, String>) connectorConfiguration.get("dateFormats")) : null;
        objectFlattener = new ObjectFlattener(dateFormats);
    }

    @Override
    public void execute(DataCloudConnection connection, DataCloudParameters parameters, Consumer<ConnectivityMessage> consumer) {
        // Every run starts at step 0 with the caller's extract parameters, incremental attributes
        // and field list.
        this.execute(0, connection, parameters.getParameters(), parameters.getIncrementalParameters(),
                parameters.getFieldList(), consumer);
    }

    // Internal step to perform the execution in a recursive manner using parent page item as entrypoint
    // for execution and binding in between
    private void execute(int executionStep, DataCloudConnection dataCloudConnection,
                         Map<String, Object> parameters, Map<String, Object> incrementalAttributes,
                         List<String> fieldList, Consumer<ConnectivityMessage> consumer) {

        // The step must be a valid index into operations, and callers only pass 0, the current
        // step, or step + 1 below the list size.
        OperationWrapper current = operations.get(executionStep);

        // Triggers get watermark handling; anything that is not a TriggerModel is cast to
        // OperationModel.
        if (current.operation() instanceof TriggerModel triggerModel) {
            log.debug("Executing trigger {}", current.operation());
            executeTrigger(executionStep, dataCloudConnection, parameters, incrementalAttributes, fieldList, consumer, triggerModel);
        } else {
            log.debug("Executing operation {}", current.operation());
            executeOperation(executionStep, dataCloudConnection,  parameters, fieldList, incrementalAttributes, consumer, (OperationModel) current.operation());
        }
    }

    private void executeTrigger(int executionStep, DataCloudConnection dataCloudConnection, Map<String, Object> parameters,
                                Map<String, Object> incrementalAttributes, List<String> fieldList,
                                Consumer<ConnectivityMessage> consumer, TriggerModel triggerModel) {

        // A greatestWatermark kept from an earlier run wins over the interpreter's initial
        // watermark, so incremental runs resume where the last one stopped.
        Object greatestWatermark = null;
        // Check if we have already the watermark
        if (incrementalAttributes != null) {
            greatestWatermark = incrementalAttributes.get("greatestWatermark");
        }
        Object initialWatermark = greatestWatermark == null
                ? modelInterpreter.getInitialWatermark(dataCloudConnection, triggerModel, parameters)
                : greatestWatermark;

        ExecutionParameters executionParameters = ExecutionParameters.builder()
                .connection(dataCloudConnection)
                .executableModel(triggerModel)
                .parameters(parameters)
                .incrementalAttributes(incrementalAttributes)
                .initialWatermark(initialWatermark)
                .build();

        // The first call uses TRIGGER and later calls use TRIGGER_NEXT_PAGE, whose parameters are
        // replaced whole by the page's next-data value rather than merged.
        ExecutionFunctionBuilder.FunctionName operationType = ExecutionFunctionBuilder.FunctionName.TRIGGER;
        while (true) {
            Optional<Serializable> nextPageParams = executeAndProcessResult(executionStep, dataCloudConnection, operationType,
                    executionParameters, fieldList, consumer);

            if (nextPageParams.isEmpty()) {
                log.info("Trigger execution completed successfully for {}", triggerModel.getName());
                break;
            }

            // Only the parameters change between pages; the connection, model, incremental
            // attributes and initial watermark carry over through toBuilder.
            executionParameters = executionParameters.toBuilder()
                    .parameters(nextPageParams.get()).build();

            operationType = ExecutionFunctionBuilder.FunctionName.TRIGGER_NEXT_PAGE;
        }
    }

    private void executeOperation(int executionStep, DataCloudConnection dataCloudConnection, Map<String, Object> parameters,
                                        List<String> fieldList, Map<String, Object> incrementalAttributes,
                                        Consumer<ConnectivityMessage> consumer, OperationModel operationModel) {
        final OperationWrapper current = operations.get(executionStep);

        ExecutionParameters executionParameters = ExecutionParameters.builder()
                .connection(dataCloudConnection)
                .executableModel(operationModel)
                .incrementalAttributes(incrementalAttributes)
                .parameters(parameters)
                .customHandler(current.customHandler())
                .build();

        // A paginated operation calls OPERATION first, then OPERATION_NEXT_PAGE until
        // processResult returns an empty next-page value.
        if (operationModel.isPaginated()) {
            ExecutionFunctionBuilder.FunctionName operationType = ExecutionFunctionBuilder.FunctionName.OPERATION;
            while (true) {
                Optional<Serializable> nextPageParams = executeAndProcessResult(executionStep, dataCloudConnection,
                        operationType, executionParameters, fieldList, consumer);

                if (nextPageParams.isEmpty()) {
                    break;
                }

                // Operation pages must report their next-page arguments as a map so they can be
                // merged into the call parameters.
                if (!(nextPageParams.get() instanceof Map)) {
                    throw new IllegalArgumentException("Next page parameters must be a map");
                }

                // The merge starts from the step's original parameters, not the previous page's:
                // with {id: 7, page: 1} and next {page: 2} the call gets {id: 7, page: 2}.
                Map<String, Object> nextPageArgs = new HashMap<>(parameters);
                nextPageArgs.putAll((Map<String, Object>) nextPageParams.get());

                executionParameters = executionParameters.toBuilder()
                        .parameters(nextPageArgs)
                        .build();

                operationType = ExecutionFunctionBuilder.FunctionName.OPERATION_NEXT_PAGE;
            }
        } else {
            // A non-paginated operation runs once, and any next-page value from its result is
            // ignored.
            executeAndProcessResult(executionStep, dataCloudConnection,
                    ExecutionFunctionBuilder.FunctionName.OPERATION,
                    executionParameters, fieldList, consumer);
        }
        log.info("Operation execution completed successfully for {}", operationModel.getName());
    }

    private Optional<Serializable> executeAndProcessResult(int executionStep, DataCloudConnection dataCloudConnection,
            ExecutionFunctionBuilder.FunctionName operationType, ExecutionParameters executionParameters,
            List<String> fieldList, Consumer<ConnectivityMessage> consumer) {
        OperationWrapper current = operations.get(executionStep);

        // A fresh function is built for each call because the call kind changes between the first
        // page and later pages.
        Function<ExecutionParameters, OperationResult<Object>> executionFunction = ExecutionFunctionBuilder
                .<Object>builder(modelInterpreter)
                .build(operationType);

        // Rate limits combine this step's operation limits with the connection-wide limits.
        RateLimitingConfiguration rateLimitingConfiguration = RateLimitingConfiguration.builder()
                .operationRateLimitConfigurations(current.rateLimitConfigurations())
                .connectionRateLimitConfigurations(dataCloudConnection.getConnectionModel().getRateLimitConfigurationModels())
                .build();

        // Execute
        OperationResult<Object> result = ExecutionUtils.execute(connectorName, executionFunction,
                executionParameters, dataCloudConnection, retryConfiguration, rateLimitingConfiguration,
                rateLimitingPolicy);

        return processResult(executionStep, dataCloudConnection, executionParameters, result, fieldList, consumer);
    }

    private Optional<Serializable> processResult(int executionStep, DataCloudConnection dataCloudConnection,
            ExecutionParameters executionParameters, OperationResult<?> result, List<String> fieldList,
            Consumer<ConnectivityMessage> consumer) {

        // A failed result is logged and turned into a RuntimeException carrying the error value
        // and description, which stops the whole walk.
        if (!result.isSuccess()) {
            ResultError errorValue = result.getErrorValue();
            log.error("Unsuccessful execution Error: {}{}Cause: {}", errorValue.getValue(),
                    System.lineSeparator(),
                    errorValue.getDescription());
            throw new RuntimeException("Operation execution returned with error: " + errorValue.getValue() +
                    System.lineSeparator() + "Cause: " + errorValue.getDescription().orElse("Unknown") +
                    System.lineSeparator());
        }

        // The success check above has already passed, so this orElseThrow only fires if a
        // successful result holds no value.
        Object value = result.orElseThrow(errorValue -> new RuntimeException(
                "Failed to extract the result of the operation: " + errorValue.getValue() +
                        System.lineSeparator() + "Cause: " + errorValue.getDescription().orElse("Unknown") +
                        System.lineSeparator()));

        // The result value must be AutoCloseable; it is closed only after every item and all
        // nested steps it started have finished.
        try (AutoCloseable resource = (AutoCloseable) value) {
            OperationWrapper current = operations.get(executionStep);

            if (resource instanceof Page<?> page) {
                log.debug("Records present in current page: {}", page.getItems().size());
                for (Object item : page.getItems()) {
                    // A null isContainer function means no item is treated as a container.
                    boolean isContainer = current.isContainer() != null && (boolean) current.isContainer().apply(List.of(item));
                    // A container with a binding re-runs the same step with the bound parameters,
                    // such as a folder listing its own children.
                    if (isContainer && current.containerBinding() != null) {
                        Map<String, Object> newParameters = (Map<String, Object>) current.containerBinding().apply(List.of(item));
                        execute(executionStep, dataCloudConnection, newParameters,
                                executionParameters.getIncrementalAttributes(), fieldList, consumer);
                    }
                    // Container items are emitted and passed down the chain only when
                    // doProcessContainer is set; other items always are.
                    if (!isContainer || current.doProcessContainer()) {
                        processItem(executionStep, item, fieldList, consumer, builder -> {
                            // Each message from a trigger page carries that page's greatest
                            // watermark so consumers can record how far the extraction reached.
                            if (page instanceof TriggerPage triggerPage) {
                                builder.watermark(triggerPage.getNextPoll().getGreatestWatermark());
                            }
                            return builder;
                        });
                        executeNextStep(executionStep, dataCloudConnection, current, executionParameters, item, fieldList, consumer);
                    }
                }
                // The last-page check comes first, so a trigger page with no next page ends the
                // loop even if it carries next data.
                if (isLastPage(page)) {
                    return Optional.empty();
                }
                if (page instanceof TriggerPage triggerPage) {
                    return Optional.of(triggerPage.getNextData());
                }
                return page.getNextPage();
            }

            // It is a Content
            Object content = ((Content) resource).get();
            processItem(executionStep, content, fieldList, consumer, UnaryOperator.identity());
            executeNextStep(executionStep, dataCloudConnection, current, executionParameters, content, fieldList, consumer);

            return Optional.empty();
        } catch (RuntimeException re) {
            throw re;
        }
        catch(Exception e) {
            throw new RuntimeException("Failed to process result content", e);
        }
    }

    private void executeNextStep(int executionStep, DataCloudConnection dataCloudConnection,
            OperationWrapper current, ExecutionParameters executionParameters, Object item,
                         List<String> fieldList, Consumer<ConnectivityMessage> consumer) {
        // The last step has no child step, so for it this method does nothing.
        if (executionStep < operations.size() - 1) {
            // The dependency binding must return a map of child parameters built from the item.
            Map<String, Object> newParameters = (Map<String, Object>) current.dependencyBinding().apply(List.of(item));

            // The child's parameters are the current parameters, when they are a map, overlaid with
            // the binding output. On a key clash the binding's value wins.
            Map<String, Object> params = executionParameters.getParameters() instanceof Map<?, ?> currentParams
                    ? new HashMap<>((Map<String, Object>) currentParams) : new HashMap<>();
            params.putAll(newParameters);

            // This recursion makes the walk depth-first: all of an item's descendants are emitted
            // before the next sibling item.
            execute(executionStep + 1, dataCloudConnection, params,
                    executionParameters.getIncrementalAttributes(), fieldList, consumer);
        }
    }

    private void processItem(int executionStep, Object item, List<String> fieldList,
                             Consumer<ConnectivityMessage> consumer,
                             UnaryOperator<ConnectivityMessageBuilder> watermarkSetter) {
        OperationWrapper current = operations.get(executionStep);
        // Trigger items are unwrapped to their value so only the record data is flattened.
        Object data = item instanceof TriggerItem triggerItem ? triggerItem.getValue() : item;
        // Feature gates are read for every item, so the separator and array handling follow the
        // current ExecutionContext.
        String flattenSeparator = ExecutionContext.getGateValue(FeatureGates.FLATTEN_WITH_UNDERSCORES_ENABLED) ? "_" : ".";
        boolean processArrayAsTextEnabled = ExecutionContext.getGateValue(FeatureGates.PROCESS_ARRAY_AS_TEXT_ENABLED);
        // Flattening can yield several records from one item, and each becomes its own message.
        objectFlattener.flattenObject(data, fieldList, flattenSeparator,
                processArrayAsTextEnabled).forEach(flattenedItem -> {
            ConnectivityMessageBuilder messageBuilder = ConnectivityMessage.builder()
                .type("application/json").content(flattenedItem).type(current.objectName());
            // The setter adds a watermark for trigger pages and is the identity for Content
            // results.
            messageBuilder = watermarkSetter.apply(messageBuilder);
            consumer.accept(messageBuilder.build());
        });
    }

    /**
     * A page counts as last when getNextPage is empty, even for trigger pages.
     */
    private boolean isLastPage(Page<?> page) {
        return page.getNextPage().isEmpty();
    }
}
