/**
 * Makes type usages in this package non-null unless explicitly annotated nullable.
 */
@NullMarked
package com.garletia.connectivity.codegen.internal.transform.tasks;

import org.jspecify.annotations.NullMarked;
