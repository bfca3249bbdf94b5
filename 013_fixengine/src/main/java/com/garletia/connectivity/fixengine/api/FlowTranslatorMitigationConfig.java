/*
 * Combines flow translator configuration and fix strategy configuration in one type.
 */
package com.garletia.connectivity.fixengine.api;

import com.garletia.connectivity.codegen.api.flow.config.FlowTranslatorConfig;

public interface FlowTranslatorMitigationConfig extends FlowTranslatorConfig, PlatformFixConfig {
}
