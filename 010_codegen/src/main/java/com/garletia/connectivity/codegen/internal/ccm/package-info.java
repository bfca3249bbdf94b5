/**
 * Applies JSpecify null-marking to the ccm package, so unannotated types there are non-null.
 */
@NullMarked
package com.garletia.connectivity.codegen.internal.ccm;

import org.jspecify.annotations.NullMarked;
