/**
 * Types in this package are non-null unless marked Nullable.
 */
@NullMarked
package com.garletia.connectivity.cds.impl;

import org.jspecify.annotations.NullMarked;
