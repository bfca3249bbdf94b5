/**
 * Makes unannotated types in this package non-null by default, per JSpecify.
 */
@NullMarked
package com.garletia.connectivity.weave.analyzer.element;

import org.jspecify.annotations.NullMarked;
