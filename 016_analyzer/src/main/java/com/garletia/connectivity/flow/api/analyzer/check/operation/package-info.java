/**
 * Types in this package are non-null by default; OperationRemoved marks its nullable visit
 * arguments explicitly.
 */
@NullMarked
package com.garletia.connectivity.flow.api.analyzer.check.operation;

import org.jspecify.annotations.NullMarked;
