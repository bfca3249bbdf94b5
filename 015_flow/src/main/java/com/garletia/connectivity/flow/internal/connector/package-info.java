/**
 * Makes every type in this package non-null by default through JSpecify.
 */
@NullMarked
package com.garletia.connectivity.flow.internal.connector;

import org.jspecify.annotations.NullMarked;
