/*
 * Registers one applier instance per pair of translator class and fix strategy class, and hands it
 * out by looking up the runtime classes of a translator and a strategy. The table is built once in
 * a private constructor, so all callers share these applier instances.
 */
package com.garletia.connectivity.fixengine.appliers;

import com.google.common.collect.ImmutableTable;
import com.garletia.connectivity.fixengine.MitigationPlatformTranslator;
import com.garletia.connectivity.fixengine.api.FixStrategy;
import com.garletia.connectivity.fixengine.api.StrategySettings;
import com.garletia.connectivity.fixengine.api.strategies.ManageConnectionStrategy;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedNonRequiredFieldsStrategy;
import com.garletia.connectivity.fixengine.api.strategies.RemoveUnsupportedOperationStrategy;
import com.garletia.connectivity.fixengine.flow.MitigationFlowTranslator;
import com.garletia.connectivity.fixengine.flow.applier.FlowRemoveUnsupportedNonRequiredFieldsApplier;
import com.garletia.connectivity.fixengine.flow.applier.FlowRemoveUnsupportedOperationStrategyApplier;

import java.util.Objects;

public final class StrategyAppliers {

  private static final StrategyAppliers INSTANCE = new StrategyAppliers();

  /**
   * Rows are translator classes, columns are strategy classes; here the three strategies are
   * registered only for MitigationFlowTranslator.
   */
  private final ImmutableTable<Class<? extends MitigationPlatformTranslator>, Class<? extends FixStrategy<? extends StrategySettings>>, StrategyApplier<? extends StrategySettings>> table;

  private StrategyAppliers() {
    this.table = ImmutableTable.<Class<? extends MitigationPlatformTranslator>, Class<? extends FixStrategy<? extends StrategySettings>>, StrategyApplier<? extends StrategySettings>>builder()
        .put(MitigationFlowTranslator.class, RemoveUnsupportedOperationStrategy.class, new FlowRemoveUnsupportedOperationStrategyApplier())
        .put(MitigationFlowTranslator.class, RemoveUnsupportedNonRequiredFieldsStrategy.class, new FlowRemoveUnsupportedNonRequiredFieldsApplier())
        .put(MitigationFlowTranslator.class, ManageConnectionStrategy.class, new ManageConnectionStrategyApplier()).build();
  }

  public static StrategyApplier<? extends StrategySettings> getApplier(MitigationPlatformTranslator translator,
                                                                       FixStrategy<? extends StrategySettings> strategy) {
    // The lookup uses exact runtime classes, so a subclass of a registered translator or strategy
    // finds nothing; an unregistered pair throws NullPointerException.
    return Objects.requireNonNull(INSTANCE.table.get(translator.getClass(), strategy.getClass()));
  }
}
