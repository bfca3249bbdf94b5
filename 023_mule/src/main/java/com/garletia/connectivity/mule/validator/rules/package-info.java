/**
 * Marks this package null-marked, so its unannotated types default to non-null.
 */
@NullMarked
package com.garletia.connectivity.mule.validator.rules;

import org.jspecify.annotations.NullMarked;
