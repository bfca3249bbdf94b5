/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.garletia.connectivity.flow.internal.executables;

import org.jspecify.annotations.NullMarked;
