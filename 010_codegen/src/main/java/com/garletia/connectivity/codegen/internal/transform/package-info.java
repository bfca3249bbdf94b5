@NullMarked
package com.garletia.connectivity.codegen.internal.transform;

import org.jspecify.annotations.NullMarked;
