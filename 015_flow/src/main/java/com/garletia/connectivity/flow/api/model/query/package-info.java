/**
 * Marks every type in this query package as non-null by default under JSpecify.
 */
@NullMarked
package com.garletia.connectivity.flow.api.model.query;

import org.jspecify.annotations.NullMarked;
