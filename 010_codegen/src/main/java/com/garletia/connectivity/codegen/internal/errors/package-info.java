@NullMarked
package com.garletia.connectivity.codegen.internal.errors;

import org.jspecify.annotations.NullMarked;
