@NullMarked
package com.garletia.connectivity.codegen.internal.tasks;

import org.jspecify.annotations.NullMarked;
