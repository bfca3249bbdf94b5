/**
 * Applies JSpecify null-marking, so unannotated types in this package are non-null.
 */
@NullMarked
package com.garletia.connectivity.datacloud.internal.retry.jitter;

import org.jspecify.annotations.NullMarked;
