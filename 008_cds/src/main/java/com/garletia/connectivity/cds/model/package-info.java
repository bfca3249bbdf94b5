/**
 * Unannotated types in the model package are treated as non-null by default.
 */
@NullMarked
package com.garletia.connectivity.cds.model;

import org.jspecify.annotations.NullMarked;
