/**
 * Everything in this package is non-null by default.
 */
@NullMarked
package com.garletia.connectivity.cds.impl.repository;

import org.jspecify.annotations.NullMarked;
