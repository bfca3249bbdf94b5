@NullMarked
package com.garletia.connectivity.codegen.internal;

import org.jspecify.annotations.NullMarked;
