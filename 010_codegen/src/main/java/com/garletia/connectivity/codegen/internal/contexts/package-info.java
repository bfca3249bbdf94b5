@NullMarked
package com.garletia.connectivity.codegen.internal.contexts;

import org.jspecify.annotations.NullMarked;
