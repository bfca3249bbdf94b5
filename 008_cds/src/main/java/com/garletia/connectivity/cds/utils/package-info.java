/**
 * ServiceUtils parameters and return count as non-null here, since none is marked nullable.
 */
@NullMarked
package com.garletia.connectivity.cds.utils;

import org.jspecify.annotations.NullMarked;
