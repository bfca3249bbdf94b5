/**
 * Trigger check types are non-null by default, so TriggerRemoved annotates nullable visit
 * arguments.
 */
@NullMarked
package com.garletia.connectivity.flow.api.analyzer.check.trigger;

import org.jspecify.annotations.NullMarked;
