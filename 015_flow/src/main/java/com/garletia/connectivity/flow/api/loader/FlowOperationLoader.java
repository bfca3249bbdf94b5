/*
 * Loads flow operation models from DataWeave objects and adds optional batch settings to what the
 * base OperationLoader configures. configureImplementation runs the inherited configuration and
 * then configureBatch, which does nothing unless the object declares totalBatchSize. When it does,
 * the batch size, the inputRecords strategy and the correlation strategy are read into a
 * BatchModel. That model is checked by BatchFieldsValidator against the input and output types of
 * the object's executor function, and is put on the builder only after the check.
 */
package com.garletia.connectivity.flow.api.loader;

import com.garletia.connectivity.flow.api.model.FlowOperationModel;
import com.garletia.connectivity.flow.api.model.batch.BatchModel;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationKind;
import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsKind;
import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.OperationLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;

public class FlowOperationLoader
    extends OperationLoader<FlowOperationModel, FlowOperationModel.Builder> {

  /**
   * Property names read from the operation's DataWeave object; totalBatchSize acts as the switch
   * that turns batch loading on.
   */
  private static final String BATCH_SIZE = "totalBatchSize";

  private static final String INPUT_RECORDS = "inputRecords";

  private static final String CORRELATION = "correlation";

  /**
   * One validator instance is used by every configureBatch call on this loader.
   */
  private BatchFieldsValidator batchFieldsValidator = new BatchFieldsValidator();

  @Override
  public FlowOperationModel.Builder createBuilder() {
    return new FlowOperationModel.Builder();
  }

  @SuppressWarnings("DuplicatedCode")
  @Override
  protected void configureImplementation(FlowOperationModel.Builder builder,
                                         DataWeaveObjectReference dwObject) {
    // Base configuration runs first, and batch settings are then added to the same builder.
    super.configureImplementation(builder, dwObject);
    configureBatch(builder, dwObject);
  }

  @SuppressWarnings("unchecked")
  private void configureBatch(FlowOperationModel.Builder builder,
                              DataWeaveObjectReference dwObject) {
    // getProperty yields an Optional. Without totalBatchSize the builder gets no batch, and
    // inputRecords and correlation are never read.
    if (dwObject.getProperty(BATCH_SIZE).isEmpty()) {
      return;
    }

    // Once totalBatchSize is present, inputRecords must be too, because Optional.get throws when
    // it is absent. The casts expect an Integer size and a map-valued correlation.
    int batchSize = (Integer) dwObject.requireProperty(BATCH_SIZE).getValue();
    DataWeaveObjectReference input =
        dwObject.getObjectProperty(INPUT_RECORDS).get();
    BatchRecordsStrategy recordsStrategy = configureInputStrategy(input);
    CorrelationStrategy correlation =
        configureCorrelation((Map<String, Object>) dwObject.requireProperty(CORRELATION).getValue());
    BatchModel batch = new BatchModel(batchSize, recordsStrategy, correlation);

    DWType executorType =
        TypeUtils.requireObjectPropertyType(dwObject.getType(), "executor");
    FunctionType functionType = TypeUtils.resolveFunctionType(executorType);
    // The executor's first parameter type is taken as the batch input type, and the data type of
    // its success result as the output type. withBatch runs only after validate has returned for
    // these types.
    DWType inputType = functionType.getParameters()[0].getType();
    DWType outputType =
        TypeUtils.getOperationResult(functionType).getSuccessOperationExecutorReturnType().getDataType();
    batchFieldsValidator.validate(batch, inputType, outputType);

    builder.withBatch(batch);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private BatchRecordsStrategy configureInputStrategy(DataWeaveObjectReference input) {
    // The 'by' value is upper-cased before lookup, so 'abc' is looked up as 'ABC'. The whole
    // inputRecords map, 'by' included, is then handed to the chosen kind to deserialize.
    BatchRecordsKind kind = BatchRecordsKind
        .fromString(((String) (((DataWeaveReference) input.getProperty("by")
            .get()).getValue())).toUpperCase());
    return kind.deserialize((Map) input.getValue());
  }

  private CorrelationStrategy configureCorrelation(Map<String, Object> partitioning) {
    // This follows the same pattern as configureInputStrategy, over a plain map: the upper-cased
    // 'by' entry picks the kind, and that kind deserializes the full map, 'by' included.
    CorrelationKind by = CorrelationKind.fromString(((String) partitioning.get("by")).toUpperCase());
    return by.deserialize(partitioning);
  }
}
