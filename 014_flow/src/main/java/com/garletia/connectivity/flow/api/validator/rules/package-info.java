/**
 * Makes every type use in this package non-null by default under JSpecify.
 */
@NullMarked
package com.garletia.connectivity.flow.api.validator.rules;

import org.jspecify.annotations.NullMarked;
