/**
 * Unannotated types in this package are treated as non-null by JSpecify.
 */
@NullMarked
package com.garletia.connectivity.flow.api.analyzer;

import org.jspecify.annotations.NullMarked;
