/*
 * Turns each FunctionName into a Function that forwards ExecutionParameters to the matching
 * DataCloudModelInterpreter call, so callers such as ExecutionUtils can run any of the four call
 * kinds through one type. The functions keep no state beyond the interpreter, read their arguments
 * only when applied, and cast trigger results to the caller's generic type.
 */
package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@SuppressWarnings("unchecked")
public class ExecutionFunctionBuilder<T> {
    private final DataCloudModelInterpreter modelInterpreter;

    @RequiredArgsConstructor
    public enum FunctionName {
        OPERATION("operation"),
        OPERATION_NEXT_PAGE("nextPage"),
        TRIGGER("trigger"),
        TRIGGER_NEXT_PAGE("triggerNextPage");

        private final String name;

        @Override
        public String toString() {
            return name;
        }
    }

    private ExecutionFunctionBuilder(DataCloudModelInterpreter modelInterpreter) {
        this.modelInterpreter = modelInterpreter;
    }

    public static <T> ExecutionFunctionBuilder<T> builder(DataCloudModelInterpreter modelInterpreter) {
        return new ExecutionFunctionBuilder<>(modelInterpreter);
    }

    /**
     * The switch covers all four constants, so every FunctionName maps to a function.
     */
    public Function<ExecutionParameters, OperationResult<T>> build(FunctionName functionName) {
        return switch (functionName) {
            case OPERATION -> buildOperationFunction();
            case OPERATION_NEXT_PAGE -> buildNextPageFunction();
            case TRIGGER -> buildTriggerFunction();
            case TRIGGER_NEXT_PAGE -> buildTriggerNextPageFunction();
        };
    }

    private Function<ExecutionParameters, OperationResult<T>> buildOperationFunction() {
        return parameters -> modelInterpreter.executeOperation(
                parameters.getConnection(),
                parameters.getExecutableModel(),
                parameters.getParameters()
        );
    }

    /**
     * The arguments match OPERATION, but the call goes to the interpreter's next-page entry point
     * with the merged next-page parameters.
     */
    private Function<ExecutionParameters, OperationResult<T>> buildNextPageFunction() {
        return parameters -> modelInterpreter.executeOperationNextPage(
                parameters.getConnection(),
                parameters.getExecutableModel(),
                parameters.getParameters()
        );
    }

    /**
     * A null initial watermark fails with a NullPointerException when the function is applied, not
     * when it is built, and the value must be Serializable.
     */
    private Function<ExecutionParameters, OperationResult<T>> buildTriggerFunction() {
        return parameters -> (OperationResult<T>) (OperationResult<?>) modelInterpreter.executeTrigger(
                parameters.getConnection(),
                parameters.getExecutableModel(),
                (Serializable) Objects.requireNonNull(parameters.getInitialWatermark(), "Initial watermark cannot be null"),
                parameters.getParameters()
        );
    }

    private Function<ExecutionParameters, OperationResult<T>> buildTriggerNextPageFunction() {
        // The parameters must hold a NextData; EntityCollectionProvider sets them from
        // TriggerPage.getNextData before switching to this function.
        return parameters -> (OperationResult<T>) (OperationResult<?>) modelInterpreter.executeTriggerNextPage(
                parameters.getConnection(),
                parameters.getExecutableModel(),
                (NextData) parameters.getParameters()
        );
    }
}
