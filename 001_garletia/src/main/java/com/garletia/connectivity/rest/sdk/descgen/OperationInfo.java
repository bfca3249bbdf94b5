package com.garletia.connectivity.rest.sdk.descgen;

import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder: every field is final and set only in the constructor.
 */
public class OperationInfo {
  private final String operationId;
  private final AMFOperationModel baseOperation;
  private final boolean providesItems;
  private final boolean exported;

  /**
   * Create a new instance of this data class.
   *
   * @param operationId The operation's id
   * @param baseOperation The underlying API definition's operation
   * @param providesItems Whether the operation provides items to its responses
   * @param exported Whether the operation is exported
   */
  public OperationInfo(@NotNull String operationId, @NotNull AMFOperationModel baseOperation,
      boolean providesItems, boolean exported) {
    // The @NotNull parameters are not checked here; callers must not pass null, since the getters
    // promise non-null values.
    this.operationId = operationId;
    this.baseOperation = baseOperation;
    this.providesItems = providesItems;
    this.exported = exported;
  }

  @NotNull
  public String getOperationId() {
    return operationId;
  }

  @NotNull
  public AMFOperationModel getBaseOperation() {
    return baseOperation;
  }

  public boolean providesItems() {
    return providesItems;
  }

  public boolean isExported() {
    return exported;
  }

  @Override
  public String toString() {
    // Output embeds baseOperation's own toString, so its length depends on that model.
    return "OperationInfo{" +
            "operationId='" + operationId + '\'' +
            ", baseOperation=" + baseOperation +
            ", providesItems=" + providesItems +
            ", exported=" + exported +
            '}';
  }
}
