/**
 * Treats types in this package as non-null unless marked Nullable.
 */
@NullMarked
package com.garletia.connectivity.fixengine.flow.applier;

import org.jspecify.annotations.NullMarked;
