/**
 * Makes JSpecify treat unannotated types in this adjustment package as non-null.
 */
@NullMarked
package com.garletia.connectivity.datacloud.internal.retry.adjustment;

import org.jspecify.annotations.NullMarked;
