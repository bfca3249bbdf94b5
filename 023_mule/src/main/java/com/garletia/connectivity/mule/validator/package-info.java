/**
 * Declares this package null-marked, so its unannotated types are non-null by default.
 */
@NullMarked
package com.garletia.connectivity.mule.validator;

import org.jspecify.annotations.NullMarked;
