/**
 * Unannotated types in this root package, including the registration class, count as non-null.
 */
@NullMarked
package com.garletia.connectivity.cds;

import org.jspecify.annotations.NullMarked;
