/**
 * Marks the monitor package as JSpecify null-marked, so unannotated types are non-null.
 */
@NullMarked
package com.garletia.connectivity.datacloud.internal.monitor;

import org.jspecify.annotations.NullMarked;
