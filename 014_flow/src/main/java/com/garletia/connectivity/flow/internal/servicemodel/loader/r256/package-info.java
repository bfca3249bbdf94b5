/**
 * Makes types in this package non-null by default, unless they are marked nullable.
 */
@NullMarked
package com.garletia.connectivity.flow.internal.servicemodel.loader.r256;

import org.jspecify.annotations.NullMarked;
