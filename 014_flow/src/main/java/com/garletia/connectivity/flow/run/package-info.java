/**
 * Makes types in this package non-null by default unless marked Nullable, under JSpecify.
 */
@NullMarked
package com.garletia.connectivity.flow.run;

import org.jspecify.annotations.NullMarked;
