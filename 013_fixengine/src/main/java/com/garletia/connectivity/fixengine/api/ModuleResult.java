/*
 * Carries the result of mitigating modules. On success it holds the mitigated modules and their
 * messages. On failure it holds the original modules and the exception that stopped mitigation.
 * Lombok generates fluent getters.
 */
package com.garletia.connectivity.fixengine.api;

import com.garletia.connectivity.fixengine.api.report.MitigationMessage;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.module.ModuleNode;

@Getter
@Accessors(fluent = true)
public final class ModuleResult {

  private final Map<String, ModuleNode> modules;
  private final Set<MitigationMessage<?, ?>> mitigationMessages;
  private final @Nullable Exception mitigationException;

  public ModuleResult(Map<String, ModuleNode> modules,
                      Set<MitigationMessage<?, ?>> mitigationMessages) {
    this.modules = modules;
    this.mitigationMessages = mitigationMessages;
    this.mitigationException = null;
  }

  /**
   * This is the failure form: messages are empty and the exception is kept.
   */
  public ModuleResult(Map<String, ModuleNode> originalModules, Exception exception) {
    this.modules = originalModules;
    this.mitigationMessages = Collections.emptySet();
    this.mitigationException = exception;
  }

  /**
   * True when no exception was recorded, which is always so for the success constructor.
   */
  public Boolean mitigationAppliedSuccessfully(){
    return mitigationException == null;
  }


}
