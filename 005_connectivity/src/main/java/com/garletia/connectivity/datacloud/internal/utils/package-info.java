/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.garletia.connectivity.datacloud.internal.utils;

import org.jspecify.annotations.NullMarked;
